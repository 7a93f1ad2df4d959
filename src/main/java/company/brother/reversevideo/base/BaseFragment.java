package company.brother.reversevideo.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import company.brother.reversevideo.MainApp;
import company.brother.reversevideo.di.provider.FragmentModule;
import company.brother.reversevideo.injection.ScreenInjector;
import company.brother.reversevideo.injection.ScreenInjectorImpl;

/**
 * Fragment base: inflates getLayoutId() into rootView and binds the views in setupViews() before
 * onViewCreated runs. context and activity are set from onAttach; the host is always a
 * BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Context context;
    protected BaseActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException when the host is not a BaseActivity.
        this.activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // rootView is already set, so subclasses look up their views through it.
        setupViews();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected void setupViews() {
    }

    /**
     * A new injector on each call; call it from onCreate or later, once the fragment is attached.
     */
    protected ScreenInjector getComponent() {
        // activity is only set in onAttach, so calling earlier fails.
        return ScreenInjectorImpl.builder()
                .screenModule(new FragmentModule(getParentFragmentManager()))
                .dependencies(((MainApp) activity.getApplication()).getAppComponent())
                .build();
    }

    protected void showToast(int resId) {
        // context is only set in onAttach and never cleared, so this needs the fragment attached
        // once.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
