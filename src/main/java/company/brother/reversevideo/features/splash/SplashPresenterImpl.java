/*
 * Splash presenter that takes all its behaviour from BasePresenter and only declares its own log
 * tag.
 */
package company.brother.reversevideo.features.splash;

import company.brother.reversevideo.base.BasePresenter;

public class SplashPresenterImpl<V extends SplashView>
        extends BasePresenter<V>
        implements SplashPresenter<V> {

    private static final String TAG = "Brother.Company." + SplashPresenterImpl.class.getSimpleName();
}
