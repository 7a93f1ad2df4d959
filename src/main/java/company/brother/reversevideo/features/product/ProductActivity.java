/*
 * Shows the result of a conversion: the output video's thumbnail, duration, size and path, the
 * input's size, and a progress bar set from their size ratio. Both videos arrive as serialized
 * MediaFile extras and are handed to ProductPresenter in setupViews. The presenter then pushes
 * them back through the View2 callbacks. Open and share call the presenter directly, while each
 * delete first goes through a confirmation dialog and ends by returning to MainActivity.
 */
package company.brother.reversevideo.features.product;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseActivity;
import company.brother.reversevideo.features.main.MainActivity;
import company.brother.reversevideo.features.showvideo.ShowVideoActivity;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.util.FileUtils;

import java.io.File;
import java.util.Locale;

import javax.inject.Inject;

public class ProductActivity extends BaseActivity
    implements View.OnClickListener, ProductContract.View2 {
  @Inject
  ProductPresenter<ProductContract.View2> presenter;
  private Toolbar toolbar;
  private ImageView thumbnailView;
  private View videoInfoContainer;
  private TextView timeSizeText;
  private TextView pathText;
  private View shareButton;
  private View deleteButton;
  private TextView inVideoSizeText;
  private TextView outVideoSizeText;
  private ProgressBar exportProgressBar;
  private ImageView oldDeleteButton;
  private AdView adView;

  /**
   * Packs both videos under the keys setupViews reads back; either may be null, which loadVideos
   * handles.
   */
  public static Intent createIntent(Context context, MediaFile input, MediaFile output) {
    Intent intent = new Intent(context, ProductActivity.class);
    intent.putExtra(INPUT_VIDEO_KEY, input);
    intent.putExtra(OUTPUT_VIDEO_KEY, output);
    return intent;
  }

  private static void dismissWarningDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Runs from the warning dialog's OK button; the presenter deletes the output file and sends the
   * view back to main.
   */
  private void onDeleteOutputConfirmed(DialogInterface dialog, int which) {
    presenter.deleteOutputVideo();
  }

  private static void dismissConfirmDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Runs from the confirm dialog's OK button and removes the input file, not the output.
   */
  private void onDeleteInputConfirmed(DialogInterface dialog, int which) {
    presenter.deleteInputVideo();
  }

  private void loadAds() {
    AdRequest adRequest =
        new AdRequest.Builder().
            addTestDevice(getString(R.string.device_test_id)).
            build();
    adView.loadAd(adRequest);
  }

  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    thumbnailView = findViewById(R.id.im_video_thumbnail);
    videoInfoContainer = findViewById(R.id.fl_video_info_container);
    timeSizeText = findViewById(R.id.tv_video_time_size);
    pathText = findViewById(R.id.tv_video_path);
    shareButton = findViewById(R.id.ll_share);
    deleteButton = findViewById(R.id.ll_delete);
    inVideoSizeText = findViewById(R.id.tv_in_video_size);
    outVideoSizeText = findViewById(R.id.tv_out_video_size);
    exportProgressBar = findViewById(R.id.bar_video_export_size);
    oldDeleteButton = findViewById(R.id.img_video_old_delete);
    adView = findViewById(R.id.product_ads_view);
    setupToolbar();

    videoInfoContainer.setOnClickListener(this);
    shareButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
    oldDeleteButton.setOnClickListener(this);
  }

  private void setupToolbar() {
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      ActionBar actionBar = getSupportActionBar();
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_home);
      actionBar.setTitle(R.string.product);
    }
  }

  /**
   * Asks before deleting the input video; setCancelable(false) means only OK or Cancel closes it.
   */
  private void showDeleteConfirmDialog() {
    new AlertDialog.Builder(this).
        setTitle(R.string.confirm_delete).
        setMessage(getString(R.string.confirm_delete_video)).
        setCancelable(false).
        setPositiveButton(R.string.ok, ((DialogInterface dialog, int which) ->
            onDeleteInputConfirmed(dialog, which))).
        setNegativeButton(R.string.cancel, ((DialogInterface dialog, int which) ->
            dismissConfirmDialog(dialog, which))).
        show();
  }

  /**
   * Same message as the confirm dialog but titled as a warning, and its OK deletes the output
   * video instead.
   */
  private void showDeleteWarningDialog() {
    new AlertDialog.Builder(this).
        setTitle(R.string.warning).
        setMessage(getString(R.string.confirm_delete_video)).
        setCancelable(false).
        setPositiveButton(R.string.ok, ((DialogInterface dialog, int which) ->
            onDeleteOutputConfirmed(dialog, which))).
        setNegativeButton(R.string.cancel, ((DialogInterface dialog, int which) ->
            dismissWarningDialog(dialog, which))).
        show();
  }

  /**
   * Shows the input size in megabytes, for example "12.5M".
   */
  @Override
  public void showInputSize(MediaFile inVideo) {
    String inSize = inVideo.getMegabytesText();
    inVideoSizeText.
        setText(String.format(Locale.getDefault(), "%sM", inSize));
  }

  @Override
  public void shareVideo(File file) {
    // Shares through the same provider authority that onDestroy uses to revoke the grant, so the
    // two strings must stay equal.
    FileUtils.shareFile(file, "video/*", "company.brother.reversevideo.utils.provider",
        "Share video", this);
  }

  @Override
  public void showVideoInfo(MediaFile outVideo) {
    // The thumbnail is loaded by Glide straight from the file path, tied to this activity's
    // lifecycle.
    Glide.with(this).load(outVideo.getPath()).into(thumbnailView);
    String duration = outVideo.getDurationText();
    String mbSize = outVideo.getMegabytesText();
    // The output size is shown twice: with the duration (duration text D and size 3.4 give "D
    // (3.4M)") and alone as "3.4M" next to the input size.
    timeSizeText.
        setText(String.
            format(Locale.getDefault(), "%s (%sM)", duration, mbSize));
    pathText.setText(outVideo.getPath());
    outVideoSizeText.
        setText(String.format(Locale.getDefault(), "%sM", mbSize));
  }

  @Override
  public void openVideo(MediaFile outVideo) {
    startActivity(ShowVideoActivity.createIntent(this, outVideo));
  }

  @Override
  public void showExportProgress(int progress) {
    exportProgressBar.setProgress(progress);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_product;
  }

  @Override
  protected void setupViews() {
    // Order matters: the presenter is injected and attached first, and initViews must precede
    // loadVideos because the presenter only pushes to an attached view, and its callbacks write
    // into the looked-up widgets.
    getActivityComponent().inject(this);
    presenter.attach(this);
    initViews();
    MediaFile inVideo =
        (MediaFile) getIntent().
            getSerializableExtra(INPUT_VIDEO_KEY);
    MediaFile outVideo =
        (MediaFile) getIntent().
            getSerializableExtra(OUTPUT_VIDEO_KEY);
    // Null extras are passed through as they are; a missing input shows the load-error toast.
    presenter.loadVideos(inVideo, outVideo);
    loadAds();
  }

  @Override
  protected Fragment createFragment() {
    // No fragment is hosted; together with shouldAddFragment returning false, the activity's own
    // layout forms the whole screen.
    return null;
  }

  @Override
  protected boolean shouldAddFragment() {
    return false;
  }

  @Override
  public void showLoadError() {
    showToast("Can not load video! Please try it later!");
  }

  @Override
  public void returnToMain() {
    // Starts a fresh MainActivity and finishes this one after either delete.
    startActivity(MainActivity.newIntent(this));
    finish();
  }

  @Override
  public void onBackPressed() {
    // Back navigates up to MainActivity rather than to whichever screen launched this one.
    NavUtils.navigateUpTo(this, MainActivity.newIntent(this));
  }

  @Override
  public void onClick(View v) {
    // The info panel opens the output and ll_share shares it; img_video_old_delete opens the
    // dialog that deletes the input, and ll_delete the one that deletes the output.
    switch (v.getId()) {
      case R.id.fl_video_info_container: {
        presenter.onVideoClicked();
        break;
      }
      case R.id.img_video_old_delete: {
        showDeleteConfirmDialog();
        break;
      }
      case R.id.ll_delete: {
        showDeleteWarningDialog();
        break;
      }
      case R.id.ll_share: {
        presenter.shareOutputVideo();
        break;
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Read before detach, while the presenter still holds the video; null when no output was
    // passed in.
    MediaFile videoFile = presenter.getOutputVideo();
    // Share access to the output file, if one was passed in, through the same provider authority
    // is revoked when the screen ends.
    if (videoFile != null) FileUtils.revokeSharePermission(new File(videoFile.getPath()),
        "company.brother.reversevideo.utils.provider", this);
    presenter.detach();
  }

  /**
   * Extra keys shared by createIntent and setupViews.
   */
  private static String INPUT_VIDEO_KEY = "in_video";
  private static String OUTPUT_VIDEO_KEY = "out_video";
}
