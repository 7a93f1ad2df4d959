package company.brother.reversevideo.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import company.brother.reversevideo.MainApp;
import company.brother.reversevideo.R;
import company.brother.reversevideo.di.provider.ActivityModule;
import company.brother.reversevideo.injection.ActivityInjector;
import company.brother.reversevideo.injection.ActivityInjectorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen base: sets the layout, lets the subclass bind its views, then adds the subclass's
 * fragment into R.id.fragment_container (only on a fresh start; after a restore the fragment
 * manager brings the fragment back itself).
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Used for every request from checkAndRequestPermissions; results with any other code are
     * ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * Holds one pending request only; a second call before the answer replaces the first callback.
     */
    private PermissionCallback permissionCallback;
    private BackPressListener backPressListener;

    /**
     * Answer to checkAndRequestPermissions.
     */
    public interface PermissionCallback {

        void onPermissionsGranted();

        void onPermissionsDenied(String message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Runs after the layout is set, so views can be found, and before the action bar check, so
        // a toolbar set here gets the up arrow.
        setupViews();

        ActionBar actionBar = getSupportActionBar();
        if (showBackButton() && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On a restore the fragment manager brings back the old fragment; adding here too would
        // stack a second one.
        if (savedInstanceState == null && shouldAddFragment()) {
            Fragment fragment = createFragment();
            // A screen that draws its own views returns null and gets no fragment.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment)
                        .commit();
            }
        }
    }

    /**
     * A plain fragment container unless the screen has its own layout, which then needs a
     * R.id.fragment_container view when it adds a fragment.
     */
    protected int getLayoutResId() {
        return R.layout.activity_fragment_container;
    }

    protected abstract void setupViews();

    protected abstract Fragment createFragment();

    protected boolean shouldAddFragment() {
        return true;
    }

    /**
     * Whether the action bar, when the screen has one, shows the up arrow (which acts as back).
     */
    protected boolean showBackButton() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so a BackPressListener receives it too.
        if (item.getItemId() == android.R.id.home && showBackButton()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new injector on each call, tied to this activity and the application's component.
     */
    public ActivityInjector getActivityComponent() {
        return ActivityInjectorImpl.builder()
                .module(new ActivityModule(this))
                .dependencies(((MainApp) getApplication()).getAppComponent())
                .build();
    }

    /**
     * True for an empty list; one missing permission makes it false.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls back at once when every permission is held; otherwise asks for the missing ones and
     * calls back from onRequestPermissionsResult.
     */
    public void checkAndRequestPermissions(PermissionCallback callback, String... permissions) {
        // Only the missing permissions are requested, so the result lists those alone.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermissions(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionsGranted();
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]),
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        // Cleared before the call back, so the callback may start a new request without losing it.
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;

        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result counts as denied.
            if (i >= grantResults.length
                    || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result means the request was interrupted: nothing was granted.
        if (denied.isEmpty() && permissions.length > 0) {
            callback.onPermissionsGranted();
        } else {
            // After an interrupted request the list is empty and the message ends after the colon.
            callback.onPermissionsDenied("Permissions denied: " + TextUtils.join(", ", denied));
        }
    }

    /**
     * While set, the back key goes to the listener instead of closing the screen.
     */
    public void setBackPressListener(BackPressListener listener) {
        backPressListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (backPressListener != null) {
            backPressListener.handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastResource(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
