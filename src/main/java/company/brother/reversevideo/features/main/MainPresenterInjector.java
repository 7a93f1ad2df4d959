/*
 * Sets MainFragment's package-visible presenter field directly, the same field @Inject fills.
 */
package company.brother.reversevideo.features.main;

public final class MainPresenterInjector {
  public static void injectPresenter(MainFragment fragment,
                                     MainContract.Presenter<MainContract.View2> presenter) {
    fragment.presenter = presenter;
  }
}
