/*
 * Hosts the main screen: it shows MainFragment as its content, wires the settings button to
 * SettingActivity and sets up a rate-this-app prompt from the RateThisApp library. The prompt is
 * configured once in setupViews and shown later from onBackPressed when the library reports it is
 * due. Because of that, a back press can open the dialog instead of leaving the screen.
 */
package company.brother.reversevideo.features.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.kobakei.ratethisapp.RateThisApp;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseActivity;
import company.brother.reversevideo.features.setting.SettingActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = "MainActivity";
  private ImageButton settingButton;

  public static Intent newIntent(Context context) {
    return new Intent(context, MainActivity.class);
  }

  private void showRateDialog() {
    RateThisApp.onCreate(this);
    RateThisApp.Config builder = new RateThisApp.Config(3, 3);
    builder.setTitle(R.string.rate_title);
    builder.setMessage(R.string.rate_message);
    // Points the rating button at this app's store listing, built from the runtime package name.
    builder.setUrl("http://play.google.com/store/apps/details?id=" + getPackageName());
    // Non-cancelable, so the prompt closes only through its buttons and the callbacks set below.
    builder.setCancelable(false);
    RateThisApp.setCallback(new RateThisApp.Callback() {
      @Override
      public void onYesClicked() {
      }

      @Override
      public void onNoClicked() {
        // Declining the rating closes this activity, which completes the back press the dialog
        // intercepted.
        finish();
      }

      @Override
      public void onCancelClicked() {
      }
    });
    RateThisApp.init(builder);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_main;
  }

  @Override
  protected void setupViews() {
    settingButton = findViewById(R.id.setting_btn);
    settingButton.setOnClickListener(this);
    showRateDialog();
  }

  @Override
  protected Fragment createFragment() {
    return new MainFragment();
  }

  @Override
  public void onBackPressed() {
    // When the prompt is due, this back press only shows it; declining in the dialog then finishes
    // the activity through onNoClicked.
    if (RateThisApp.shouldShowRateDialog()) {
      RateThisApp.showRateDialog(this);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.setting_btn) {
      openSettings();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  public void openSettings() {
    startActivity(SettingActivity.createIntent(this));
  }
}
