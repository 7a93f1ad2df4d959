/*
 * Presenter contract for splash views; it adds nothing to the base Presenter.
 */
package company.brother.reversevideo.features.splash;

import company.brother.reversevideo.base.Presenter;

public interface SplashPresenter<V extends SplashView> extends Presenter<V> {

}
