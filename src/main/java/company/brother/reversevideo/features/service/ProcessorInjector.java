/*
 * Writes a presenter into ProcessorService's package-visible field, the same field its @Inject
 * annotation targets.
 */
package company.brother.reversevideo.features.service;

public final class ProcessorInjector {

    public static void bindPresenter(ProcessorService service,
                                     ProcessorContract.ProcessorPresenter<ProcessorContract.ProcessorView> presenter)
    {
        service.presenter = presenter;
    }
}
