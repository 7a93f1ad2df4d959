/*
 * Sets a splash fragment's package-private presenter field from outside the fragment, during
 * injection.
 */
package company.brother.reversevideo.features.splash;

public final class SplashFragmentBinder {
    public static void injectPresenter(SplashFragment fragment,
                                       SplashPresenterImpl<SplashView> presenter) {
        fragment.presenter = presenter;
    }

}
