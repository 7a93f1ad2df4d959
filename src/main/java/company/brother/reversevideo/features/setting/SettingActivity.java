/*
 * Hosts the settings screen. It gives the base activity its layout and a SettingFragment, installs
 * the layout's toolbar as the action bar with an Up arrow, and makes that arrow act as a back
 * press.
 */
package company.brother.reversevideo.features.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseActivity;

public class SettingActivity extends BaseActivity {

    private static final String TAG = "Acme.Studio." + SettingActivity.class.getSimpleName();

    private Toolbar   toolbar;

    /**
     * Builds an explicit intent for this screen; callers pass it to startActivity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setupViews() {
        // The toolbar must be found before initToolbar installs it as the action bar.
        toolbar = findViewById(R.id.toolbar);

        initToolbar();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar is read after setSupportActionBar, so it wraps this toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected Fragment createFragment() {
        return new SettingFragment();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up is handled like Back and returns true to consume the click; any other item goes
            // to the superclass.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
