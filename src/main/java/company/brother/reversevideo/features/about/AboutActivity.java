/*
 * Opens the about screen through createIntent. BaseActivity inflates activity_about, runs
 * setupViews to install the toolbar, then adds an AboutFragment into the layout's fragment
 * container.
 */
package company.brother.reversevideo.features.about;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseActivity;

/**
 * About screen: hosts AboutFragment under a toolbar whose up arrow goes back.
 */
public class AboutActivity extends BaseActivity {

  public static Intent createIntent(Context context) {
    return new Intent(context, AboutActivity.class);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_about;
  }

  @Override
  protected void setupViews() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.about_title);
    // This must run in setupViews, which BaseActivity calls before it reads the support action
    // bar, or the up arrow would not be shown.
    setSupportActionBar(toolbar);
  }

  @Override
  protected Fragment createFragment() {
    return new AboutFragment();
  }
}
