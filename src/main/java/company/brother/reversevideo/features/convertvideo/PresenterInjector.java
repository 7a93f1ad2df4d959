/*
 * Assigns the given presenter to the activity's package-private presenter field.
 */
package company.brother.reversevideo.features.convertvideo;

public final class PresenterInjector {
  public static void injectPresenter(ConvertVideoActivity target,
      ConvertVideoContract.Presenter<ConvertVideoContract.View2> presenter) {
    target.presenter = presenter;
  }
}
