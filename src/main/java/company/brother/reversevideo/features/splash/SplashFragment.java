/*
 * A splash fragment that plays the splash_anim animation on its splash_content view. When the
 * animation ends, it opens MainActivity and finishes the hosting activity. The presenter is
 * injected in onCreate through getComponent(), attached to this view, and detached in onDestroy;
 * the fragment calls nothing else on it.
 */
package company.brother.reversevideo.features.splash;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseFragment;
import company.brother.reversevideo.features.main.MainActivity;

public class SplashFragment extends BaseFragment implements SplashView {
    private static final String TAG = "Brother.Company." + SplashFragment.class.getSimpleName();

    SplashPresenterImpl<SplashView> presenter;
    private boolean animate = true;
    private boolean animationEnded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_splash;
    }

    @Override
    public void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    @Override
    protected void setupViews() {

    }

    /**
     * Finishing the activity removes the splash from the back stack, so Back from the main screen
     * does not return here.
     */
    public void navigateToMain() {
        startActivity(MainActivity.newIntent(context));
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before attach, because presenter is only set by injection.
        getComponent().inject(this);
        presenter.attach(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.splash_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnded = true;

                navigateToMain();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d(TAG, "onAnimationRepeat: ");
            }
        });

        View content = rootView.findViewById(R.id.splash_content);

        content.startAnimation(animation);
    }
}
