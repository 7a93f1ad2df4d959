/*
 * Drives the main menu: four buttons lead to the video library, reverse recording, loop recording
 * and history, and a banner ad is loaded beneath them. Camera clicks go through the injected
 * presenter, which calls back startReverseCamera or startLoopCamera. The library path is a
 * two-step round trip through onActivityResult. SelectActivity returns a video under request 300,
 * which is kept in selectedVideo and offered in a choice dialog. The dialog answers under request
 * 400 with an action index that startConvertVideo turns into a ConvertVideoActivity launch.
 */
package company.brother.reversevideo.features.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseFragment;
import company.brother.reversevideo.features.camera.CameraActivity;
import company.brother.reversevideo.features.camera.RecordMode;
import company.brother.reversevideo.features.convertvideo.ConvertVideoActivity;
import company.brother.reversevideo.features.customview.dialog.ChoiceDialogFragment;
import company.brother.reversevideo.features.history.HistoryActivity;
import company.brother.reversevideo.features.selectvideo.SelectActivity;
import company.brother.reversevideo.task.MediaFile;

import java.util.Arrays;

import javax.inject.Inject;

public class MainFragment extends BaseFragment implements View.OnClickListener, MainContract.View2 {
  private static final String TAG = "Sample.Studio." + MainFragment.class.getSimpleName();
  @Inject
  MainContract.Presenter<MainContract.View2> presenter;
  private MediaFile selectedVideo;
  private View libraryButton;
  private View reverseButton;
  private View loopButton;
  private View historyButton;
  private AdView adView;

  /**
   * Does nothing for a null video, so a result without the expected extra opens no dialog.
   */
  private void showChooseDialog(MediaFile video) {
    if (video != null) {
      ChoiceDialogFragment fragment = ChoiceDialogFragment.newInstance(-1,
          Arrays.asList(getResources().getStringArray(R.array.main_library_action)),
          R.string.main_library_action_choose);
      // From Android O on, the dialog is shown through the hosting activity's fragment manager; on
      // older releases it goes through this fragment's child manager.
      fragment.show(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
          activity.getSupportFragmentManager() : getChildFragmentManager(), null);
      // 400: request code of the chosen action
      fragment.setTargetFragment(this, 400);
    }
  }

  private void setupAds() {
    adView = rootView.findViewById(R.id.main_ads_view);
    AdRequest adRequest =
        new AdRequest.Builder().
            addTestDevice(getString(R.string.device_test_id)).
            build();
    // The ad view is made visible only in onAdLoaded; the other callbacks just log, so a failed
    // load leaves whatever visibility the layout gives it.
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        adView.setVisibility(View.VISIBLE);
        Log.d(TAG, "onAdLoaded: ");
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        Log.d(TAG, "onAdFailedToLoad: " + i);
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
        Log.d(TAG, "onAdOpened: ");
      }

      @Override
      public void onAdClosed() {
        super.onAdClosed();
        Log.d(TAG, "onAdClosed: ");
      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
        Log.d(TAG, "onAdLeftApplication: ");
      }
    });
    adView.loadAd(adRequest);
  }

  /**
   * Needs both a chosen action and a stored video, so -1, the default when the dialog result lacks
   * "data_extra", starts nothing. Action 0 sends reverse mode and 1 sends loop mode to
   * ConvertVideoActivity, along with the picked video.
   */
  private void startConvertVideo(int action) {
    if (action != -1 && selectedVideo != null) {
      Intent intent = new Intent(context, ConvertVideoActivity.class);
      switch (action) {
        // reverse
        case 0: {
          intent.putExtra("record_mode", RecordMode.VIDEO_REVERSE_MODE);
          break;
        }
        // loop
        case 1: {
          intent.putExtra("record_mode", RecordMode.VIDEO_LOOP_MODE);
          break;
        }
      }
      intent.putExtra("video_key", selectedVideo);
      startActivity(intent);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    // Detaches only if injection set a presenter, balancing the attach in onCreate.
    if (presenter != null) {
      presenter.detach();
    }
    super.onDestroy();
  }

  @Override
  public void startReverseCamera() {
    Intent intent = new Intent(context, CameraActivity.class);
    intent.putExtra("record_mode", RecordMode.VIDEO_REVERSE_MODE);
    startActivity(intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only successful results are handled, and both cases then read extras from data, so a
    // RESULT_OK reply is expected to carry an Intent.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        // action chosen in the dialog
        case 400:
          int action =
              data.getIntExtra("data_extra", -1);
          startConvertVideo(action);
          break;
        // video picked from the library
        case 300:
          // Overwrites any earlier pick, so the next chosen action applies to the most recent
          // video.
          selectedVideo = (MediaFile) data.getSerializableExtra("video_extra");
          showChooseDialog(selectedVideo);
          break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Injection has to run before attach, otherwise presenter is still null at this point.
    getComponent().inject(this);
    presenter.attach(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  public void openLibrary() {
    Intent intent = new Intent(context, SelectActivity.class);
    // 300 is the request code that onActivityResult matches to read the picked video.
    startActivityForResult(intent, 300);
  }

  public void openHistory() {
    startActivity(new Intent(context, HistoryActivity.class));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.frag_main;
  }

  @Override
  protected void setupViews() {
    libraryButton = rootView.findViewById(R.id.main_library);
    reverseButton = rootView.findViewById(R.id.main_reverse);
    loopButton = rootView.findViewById(R.id.main_loop);
    historyButton = rootView.findViewById(R.id.main_history);
    libraryButton.setOnClickListener(this);
    reverseButton.setOnClickListener(this);
    loopButton.setOnClickListener(this);
    historyButton.setOnClickListener(this);
    // Ads are requested only after the buttons are bound, using the same rootView.
    setupAds();
  }

  @Override
  public void startLoopCamera() {
    Intent intent = new Intent(context, CameraActivity.class);
    intent.putExtra("record_mode", RecordMode.VIDEO_LOOP_MODE);
    startActivity(intent);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.main_library:
        openLibrary();
        break;
      case R.id.main_reverse:
        // Reverse and loop go through the presenter, which calls back startReverseCamera or
        // startLoopCamera; library and history are opened directly.
        presenter.onReverseClicked();
        break;
      case R.id.main_loop:
        presenter.onLoopClicked();
        break;
      case R.id.main_history:
        openHistory();
        break;
    }
  }
}
