/*
 * Declares the injection entry points for three activities. Each overload fills the given
 * activity's dependencies in place and returns nothing.
 */
package company.brother.reversevideo.injection;

import company.brother.reversevideo.features.camera.CameraActivity;
import company.brother.reversevideo.features.convertvideo.ConvertVideoActivity;
import company.brother.reversevideo.features.product.ProductActivity;

public interface ActivityInjector {

  void inject(CameraActivity activity);

  void inject(ConvertVideoActivity activity);

  void inject(ProductActivity activity);
}
