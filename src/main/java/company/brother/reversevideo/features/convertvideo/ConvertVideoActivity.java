/*
 * Shows one source video with its thumbnail, duration, size and path, and lets the user view,
 * share, reverse or loop it. The mode and source arrive as intent extras written by start and read
 * in setupViews. They go to the presenter, which picks the output file, may ask to replace an
 * existing one and then shows the quality picker. The chosen resolution comes back through the
 * presenter to startReverse or startLoop, which hand the work to the ProcessorService bound in
 * onStart and unbound in onStop. Progress arrives as local broadcasts, which ProgressReceiver
 * matches against videoPath to drive the processing dialog.
 */
package company.brother.reversevideo.features.convertvideo;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseActivity;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.externallib.processvideo.task.base.ProcessMessage;
import company.brother.reversevideo.features.camera.RecordMode;
import company.brother.reversevideo.features.customview.dialog.ChoiceDialogFragment;
import company.brother.reversevideo.features.customview.dialog.OnChoiceListener;
import company.brother.reversevideo.features.customview.dialog.ProcessingDialogFragment;
import company.brother.reversevideo.features.main.MainActivity;
import company.brother.reversevideo.features.product.ProductActivity;
import company.brother.reversevideo.features.service.ProcessorService;
import company.brother.reversevideo.features.showvideo.ShowVideoActivity;
import company.brother.reversevideo.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class ConvertVideoActivity extends BaseActivity
    implements View.OnClickListener, ConvertVideoContract.View2, OnChoiceListener,
    ProcessingDialogFragment.OnProcessingListener {

  /**
   * Package-private so PresenterInjector, in the same package, can assign it; it must be set
   * before setupViews calls attach.
   */
  ConvertVideoContract.Presenter<ConvertVideoContract.View2> presenter;

  private RecordMode recordMode;
  /**
   * Stays null until startProcessing creates it; ProgressReceiver, onClick and onStop all read it.
   */
  private ProcessingDialogFragment progressDialog;

  private Toolbar toolbar;
  private ImageButton convertButton;
  private ImageView thumbnailView;
  private View videoInfoContainer;
  private TextView timeSizeText;
  private TextView pathText;
  private View shareContainer;
  private View convertContainer;
  private TextView convertText;
  private AdView adView;
  private ProgressReceiver progressReceiver;
  /**
   * Task path returned by the service and stored in startProcessing; ProgressReceiver drops every
   * broadcast for another path, and every broadcast while this is still null.
   */
  private String videoPath;
  /**
   * True only from onServiceConnected until onStop or a disconnect, so onStop touches
   * processorService only while a connection has arrived.
   */
  private boolean serviceBound = false;
  private ServiceConnection serviceConnection;
  /**
   * Set from the binder in onServiceConnected; startReverse, startLoop, deleteVideo and
   * onBackgroundRequested call into it and rely on that connection having arrived.
   */
  private ProcessorService processorService;

  /**
   * The mode and source travel as Serializable extras under "record_mode" and "video_key", the
   * same keys setupViews reads back.
   */
  public static void start(Context context, RecordMode mode, MediaFile sourceVideo) {
    Intent intent = new Intent(context, ConvertVideoActivity.class);
    intent.putExtra("record_mode", mode);
    intent.putExtra("video_key", sourceVideo);
    context.startActivity(intent);
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Positive button of the replace dialog; the presenter deletes the existing output and then runs
   * prepareOutput again.
   */
  private void onReplaceConfirmed(DialogInterface dialog, int which) {
    presenter.onReplaceConfirmed();
  }

  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    thumbnailView = findViewById(R.id.im_video_thumbnail);
    videoInfoContainer = findViewById(R.id.fl_video_info_container);
    timeSizeText = findViewById(R.id.tv_video_time_size);
    pathText = findViewById(R.id.tv_video_path);
    shareContainer = findViewById(R.id.ll_share);
    convertContainer = findViewById(R.id.ll_converse);
    convertText = findViewById(R.id.tv_converse);
    convertButton = findViewById(R.id.covert_iv);

    setupToolbar();

    // Only these three containers route taps to onClick; the convert button gets no listener of
    // its own here.
    videoInfoContainer.setOnClickListener(this);
    shareContainer.setOnClickListener(this);
    convertContainer.setOnClickListener(this);

    initAds();
  }

  private void initAds() {
    adView = findViewById(R.id.convert_ads_view);
    // The test device id is read from resources, so ad requests from that device are served as
    // test ads.
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_test_id)).build();
    adView.loadAd(adRequest);
  }

  private void setupToolbar() {
    toolbar.setTitle(R.string.convert_video);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }
  }

  @Override
  public String startReverse(MediaFile sourceVideo, MediaFile outputVideo) {
    // Returns the path the service keys the task by; the presenter passes it on to
    // startProcessing.
    return processorService.processVideo(sourceVideo, outputVideo);
  }

  @Override
  public void showVideoInfo(MediaFile video) {
    Glide.with(this).load(video.getPath()).into(thumbnailView);
    String videoDuration = video.getDurationText();
    String videoSize = video.getMegabytesText();
    // The "M" unit is appended here, so a duration text of "00:12" and a size text of "3.4" show
    // as "00:12 (3.4M)".
    timeSizeText.setText(
        String.format(
            Locale.getDefault(),
            "%s (%sM)",
            videoDuration,
            videoSize));

    pathText.setText(video.getPath());
  }

  @Override
  public void showReplaceDialog(RecordMode mode) {
    // Any mode other than reverse is worded as looped back.
    String type =
        mode == RecordMode.VIDEO_REVERSE_MODE
            ? getString(R.string.reversed)
            : getString(R.string.looped_back);
    String alertMessage =
        String.format(Locale.getDefault(), getString(R.string.this_video_is_s), type)
            + " "
            + getString(R.string.would_you_like_to_replace_it);
    // Not cancelable, so the dialog closes only through OK, which replaces the file, or Cancel,
    // which only dismisses it.
    new AlertDialog.Builder(this)
        .setTitle(R.string.replace_existed_video)
        .setMessage(alertMessage)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, this::onReplaceConfirmed)
        .setNegativeButton(R.string.cancel, ConvertVideoActivity::dismissDialog)
        .show();
  }

  @Override
  public void shareVideo(File file) {
    // Shared through this provider authority, the same string onDestroy passes to
    // revokeSharePermission.
    FileUtils.shareFile(
        file,
        "video/*",
        "company.brother.reversevideo.utils.provider",
        "Share video",
        this);
  }

  @Override
  public void startProcessing(String path, MediaFile sourceVideo, MediaFile outputVideo) {
    // Stored before the dialog is shown so ProgressReceiver can match incoming broadcasts to this
    // task.
    videoPath = path;
    progressDialog = ProcessingDialogFragment.newInstance(path, outputVideo);
    progressDialog.show(getSupportFragmentManager(), "dialog");
  }

  @Override
  public String startLoop(MediaFile sourceVideo, MediaFile outputVideo) {
    return processorService.loopVideo(sourceVideo, outputVideo);
  }

  @Override
  public void openProduct(MediaFile sourceVideo, MediaFile outputVideo) {
    startActivity(ProductActivity.createIntent(this, sourceVideo, outputVideo));
    // Finishing keeps this screen out of the back stack once the result is opened.
    finish();
  }

  @Override
  public void openVideo(MediaFile video) {
    startActivity(ShowVideoActivity.createIntent(this, video));
  }

  /**
   * Moves the task to the background by path (the service makes it silent) and closes the dialog
   * before leaving the screen.
   */
  @Override
  public void onBackgroundRequested(String path) {
    processorService.moveTaskToBackground(path);

    if (FileUtils.isDialogShowing(progressDialog)) progressDialog.dismiss();

    finish();
  }

  @Override
  public void onCancelRequested(String path) {
    // The presenter deletes the output file and then calls deleteVideo with this path, which
    // cleans up the task in the service.
    presenter.discardOutput(path);
  }

  @Override
  public void deleteVideo(String path) {
    processorService.cleanupTask(path);
  }

  @Override
  public void onShowRequested(String path) {
    // The presenter passes the source and output back to openProduct, which opens the result and
    // finishes this screen.
    presenter.openProduct();
  }

  @Override
  public void onChoiceSelected(int choice) {
    // The picker shows output_video_resolution labels, and the chosen index picks the value at the
    // same position in this parallel array, so choice 1 sends resolutionValues[1]; both arrays
    // must keep the same order and length.
    String[] resolutionValues = getResources().getStringArray(R.array.output_video_resolution_value);
    String resolutionSelected = resolutionValues[choice];
    presenter.onResolutionChosen(resolutionSelected);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_convert_video;
  }

  @Override
  protected void setupViews() {
    initViews();

    // Injection comes before attach so the presenter field is set by the time it is used.
    getActivityComponent().inject(this);
    presenter.attach(this);

    // A missing mode extra falls back to reverse, so a plain start without it still shows the
    // reverse screen.
    recordMode = getIntent().getSerializableExtra("record_mode") == null
        ? RecordMode.VIDEO_REVERSE_MODE
        : (RecordMode) getIntent().getSerializableExtra("record_mode");

    MediaFile sourceVideo = (MediaFile) getIntent().getSerializableExtra("video_key");

    // setSource at once calls back into showVideoInfo and showReverseMode or showLoopMode, so
    // initViews must already have found the views.
    presenter.setSource(recordMode, sourceVideo);

    // Only created here; onStart binds with it and onStop unbinds it, so it must exist before the
    // first onStart.
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        serviceBound = true;
        ProcessorService.LocalBinder binder = (ProcessorService.LocalBinder) service;
        processorService = binder.getService();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        serviceBound = false;
      }
    };

    // Registered here and unregistered only in onDestroy, so progress still reaches the dialog
    // while the screen is stopped.
    progressReceiver = new ProgressReceiver(this);
    LocalBroadcastManager.getInstance(this)
      .registerReceiver(progressReceiver, new IntentFilter("update_progressing_ui"));
  }

  @Override
  protected Fragment createFragment() {
    return null;
  }

  @Override
  public void onBackPressed() {
    // Back navigates up to MainActivity rather than just popping this screen.
    NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fl_video_info_container:
        presenter.openVideo();
        break;

      case R.id.ll_share:
        presenter.shareVideo();
        break;

      case R.id.ll_converse:
        // While the processing dialog is up, further taps are ignored so a second task is not
        // prepared.
        if (FileUtils.isDialogShowing(progressDialog)) return;
        presenter.prepareOutput();
        break;

      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    MediaFile sourceVideo = presenter.getSourceVideo();
    // Removes the share permission for the source file that shareVideo may have granted through
    // the same authority.
    FileUtils.revokeSharePermission(new File(sourceVideo.getPath()),
        "company.brother.reversevideo.utils.provider", this);
    presenter.detach();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Attaches only when the presenter is not already attached, so the attach in setupViews is not
    // repeated.
    if (!presenter.isAttached()) presenter.attach(this);

    Intent intent = new Intent(this, ProcessorService.class);
    // BIND_AUTO_CREATE starts the service if needed, but the connection arrives asynchronously, so
    // processorService stays null until onServiceConnected runs.
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (serviceBound) {
      // A task still shown in its dialog is cleaned up when the screen stops.
      // onBackgroundRequested dismisses the dialog before finishing, so a task moved to the
      // background skips this branch.
      if (processorService.hasTask(videoPath) && FileUtils.isDialogShowing(progressDialog)) {
        processorService.cleanupTask(videoPath);
        progressDialog.dismiss();
      }
      // Cleared here because a normal unbind does not call onServiceDisconnected.
      serviceBound = false;
    }
    // Unbinds even before onServiceConnected has come, so every bind in onStart is matched.
    unbindService(serviceConnection);
  }

  @Override
  protected boolean shouldAddFragment() {
    return false;
  }

  @Override
  public void showLoopMode() {
    convertText.setText(R.string.loop);
    // Loop mode changes the text, icon and tint, while reverse mode changes only the text and
    // keeps the layout's icon and colour.
    convertButton.setImageDrawable(getDrawable(R.drawable.ic_loop));
    convertButton.setBackgroundTintList(
        ContextCompat.getColorStateList(getApplicationContext(), R.color.amber_500));
  }

  @Override
  public void showReverseMode() {
    convertText.setText(R.string.reverse);
  }

  @Override
  public void showQualityPicker() {
    // The selected index comes back through onChoiceSelected.
    ChoiceDialogFragment.newInstance(
        -1,
        Arrays.asList(getResources().getStringArray(R.array.output_video_resolution)),
        R.string.video_quality)
        .show(getSupportFragmentManager(), null);
  }

  @Override
  public void onProcessingStarted() {
    // Used when processing runs in the background: the user goes back to the main screen and this
    // screen finishes.
    startActivity(MainActivity.newIntent(this));
    showToastResource(R.string.the_video_is_being_processed);
    finish();
  }

  @Override
  public void showDeleteError() {
    showToastResource(R.string.error_delete_message);
  }

  /**
   * Static so it holds no implicit outer reference; the field keeps the activity it is given.
   */
  private static class ProgressReceiver extends BroadcastReceiver {
    /**
     * Keeps the activity until onDestroy unregisters the receiver.
     */
    private ConvertVideoActivity activity;

    public ProgressReceiver(ConvertVideoActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      ProcessMessage message = (ProcessMessage) intent.getSerializableExtra("message_command");
      // Broadcasts without a message are ignored.
      if (message == null) return;
      String path = message.getPath();
      int status = message.getStatus();
      int progress = message.getProgress();
      // videoPath is set only in startProcessing together with progressDialog, so once the path
      // matches, the dialog used below exists.
      if (activity.videoPath == null || !activity.videoPath.equals(path)) return;
      // -1: failed, 0: progress update, 1: finished
      switch (status) {
        case -1:
          activity.progressDialog.showFailure();
          break;

        case 0:
          activity.progressDialog.updatePercent(progress);
          break;

        case 1:
          activity.progressDialog.showSuccess();
          break;

        default:
          break;
      }
    }
  }
}
