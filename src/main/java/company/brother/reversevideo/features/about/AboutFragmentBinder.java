/*
 * Puts the presenter into AboutFragment's package-private field; this must happen before
 * onViewCreated attaches it.
 */
package company.brother.reversevideo.features.about;

public final class AboutFragmentBinder {
  public static void injectPresenter(AboutFragment fragment,
                                     AboutPresenter<AboutContract.View> presenter) {
    fragment.presenter = presenter;
  }
}
