/*
 * Puts the presenter into CameraActivity's package-private field, which setupViews uses right
 * after injecting.
 */
package company.brother.reversevideo.features.camera;

public final class CameraPresenterInjector {
  public static void injectPresenter(CameraActivity activity,
                                     CameraContract.Presenter<CameraContract.View2> presenter) {
    activity.presenter = presenter;
  }
}
