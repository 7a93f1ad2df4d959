/*
 * A splash activity that builds no views itself and hosts a SplashFragment, which runs the splash
 * screen.
 */
package company.brother.reversevideo.features.splash;

import androidx.fragment.app.Fragment;

import company.brother.reversevideo.base.BaseActivity;

public class SplashActivity extends BaseActivity {
    @Override
    protected void setupViews() {

    }

    @Override
    protected Fragment createFragment() {
        return new SplashFragment();
    }
}
