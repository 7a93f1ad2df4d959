/*
 * Declares the single injection entry point for ProcessorService, filling its dependencies in
 * place.
 */
package company.brother.reversevideo.injection;

import company.brother.reversevideo.features.service.ProcessorService;

public interface ServiceInjector {

  void inject(ProcessorService service);
}
