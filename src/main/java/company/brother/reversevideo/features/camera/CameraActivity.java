/*
 * Drives the camera and the recorder for CameraPresenter, which decides when to start and stop.
 * setupViews injects and attaches the presenter, then asks for camera, audio and storage
 * permissions. The camera opens after the grant and on each resume, and the preview starts only
 * once both the camera and the surface exist. onPause lets the presenter drop a running recording
 * before the camera is freed. While recording, the recorder borrows the unlocked camera, and
 * releaseRecorder locks it again.
 */
package company.brother.reversevideo.features.camera;

import android.Manifest;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseActivity;
import company.brother.reversevideo.features.convertvideo.ConvertVideoActivity;
import company.brother.reversevideo.task.MediaFile;

import java.io.IOException;

/**
 * Record screen: the camera preview and one record/stop button. Opened with "record_mode"; a
 * finished recording opens the convert screen in that mode and closes this one.
 */
public class CameraActivity extends BaseActivity implements CameraContract.View2,
    SurfaceHolder.Callback, MediaRecorder.OnInfoListener, View.OnClickListener {
  /**
   * The same index feeds Camera.open, CamcorderProfile and getCameraInfo, so the preview, the
   * profile and the angles all refer to one camera.
   */
  private static final int CAMERA_ID = 0;

  CameraContract.Presenter<CameraContract.View2> presenter;
  private SurfaceHolder surfaceHolder;
  private Button recordButton;
  private Camera camera;
  private MediaRecorder recorder;
  /**
   * Set only by the permission callback; it keeps onResume from opening the camera before the
   * permissions are granted.
   */
  private boolean permissionsGranted;
  private boolean surfaceReady;

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_camera;
  }

  @Override
  protected void setupViews() {
    getActivityComponent().inject(this);
    presenter.attach(this);
    presenter.setMode((RecordMode) getIntent().getSerializableExtra("record_mode"));

    SurfaceView preview = findViewById(R.id.camera_preview);
    surfaceHolder = preview.getHolder();
    surfaceHolder.addCallback(this);
    recordButton = findViewById(R.id.camera_record_btn);
    recordButton.setOnClickListener(this);

    // When all three are already held, the callback runs at once, opening the camera before
    // onResume; otherwise the camera waits for the answer, and a refusal closes the screen.
    checkAndRequestPermissions(new PermissionCallback() {
      @Override
      public void onPermissionsGranted() {
        permissionsGranted = true;
        openCamera();
      }

      @Override
      public void onPermissionsDenied(String message) {
        showToastResource(R.string.camera_permissions_denied);
        finish();
      }
    }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @Override
  protected Fragment createFragment() {
    return null;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This returns at once when the camera is already open or permissions are not granted yet, so
    // the first resume after an immediate grant does nothing.
    openCamera();
  }

  @Override
  protected void onPause() {
    // The presenter stops and deletes a running recording first, which locks the camera again,
    // before releaseCamera frees it.
    presenter.onScreenPaused();
    releaseCamera();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    presenter.detach();
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    presenter.onRecordClicked();
  }

  @Override
  public void onInfo(MediaRecorder mr, int what, int extra) {
    // A recording is running whenever these arrive, so onRecordClicked takes its stop branch and
    // the file goes to the convert screen.
    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
        || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
      // The recording stops there as with the button.
      presenter.onRecordClicked();
    }
  }

  @Override
  public void surfaceCreated(@NonNull SurfaceHolder holder) {
    surfaceReady = true;
    startPreview();
  }

  @Override
  public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
    surfaceReady = false;
  }

  @Override
  public boolean startRecorder(String outputPath, int quality, boolean withAudio,
                               long maxFileSize, int maxDuration) {
    // A level this camera lacks falls back to its best one.
    CamcorderProfile profile = CamcorderProfile.hasProfile(CAMERA_ID, quality)
        ? CamcorderProfile.get(CAMERA_ID, quality)
        : CamcorderProfile.get(CAMERA_ID, CamcorderProfile.QUALITY_HIGH);
    recorder = new MediaRecorder();
    try {
      // The camera must be unlocked before setCamera hands it to the recorder; releaseRecorder
      // locks it again.
      camera.unlock();
      recorder.setCamera(camera);
      if (withAudio) {
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
      }
      recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      recorder.setVideoFrameRate(profile.videoFrameRate);
      recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
      recorder.setVideoEncodingBitRate(profile.videoBitRate);
      recorder.setVideoEncoder(profile.videoCodec);
      if (withAudio) {
        recorder.setAudioEncodingBitRate(profile.audioBitRate);
        recorder.setAudioChannels(profile.audioChannels);
        recorder.setAudioSamplingRate(profile.audioSampleRate);
        recorder.setAudioEncoder(profile.audioCodec);
      }
      // The file only carries this rotation as a hint for players; the frames themselves are
      // stored as the sensor delivers them.
      recorder.setOrientationHint(orientation(false));
      recorder.setOutputFile(outputPath);
      recorder.setMaxFileSize(maxFileSize);
      recorder.setMaxDuration(maxDuration);
      recorder.setOnInfoListener(this);
      recorder.prepare();
      recorder.start();
      return true;
    } catch (IOException | RuntimeException e) {
      // A failure anywhere from unlock to start frees the recorder and relocks the camera, and the
      // presenter then deletes the output file.
      releaseRecorder();
      return false;
    }
  }

  @Override
  public boolean stopRecorder() {
    boolean recorded = true;
    try {
      recorder.stop();
    } catch (RuntimeException e) {
      // Thrown when no frame was recorded yet.
      recorded = false;
    }
    // The recorder is released in either case, which also gives the camera back to this activity
    // for the preview.
    releaseRecorder();
    return recorded;
  }

  @Override
  public void showRecording(boolean recording) {
    recordButton.setText(recording ? R.string.camera_stop : R.string.camera_record);
  }

  @Override
  public void showRecordError() {
    showToastResource(R.string.camera_error);
  }

  @Override
  public void openConvert(RecordMode mode, MediaFile recording) {
    ConvertVideoActivity.start(this, mode, recording);
    finish();
  }

  private void openCamera() {
    if (camera != null || !permissionsGranted) {
      return;
    }
    try {
      camera = Camera.open(CAMERA_ID);
      camera.setDisplayOrientation(orientation(true));
    } catch (RuntimeException e) {
      // No camera, or another app holds it.
      camera = null;
      showRecordError();
      finish();
      return;
    }
    startPreview();
  }

  private void startPreview() {
    if (camera == null || !surfaceReady) {
      return;
    }
    try {
      camera.setPreviewDisplay(surfaceHolder);
      camera.startPreview();
    } catch (IOException e) {
      showRecordError();
    }
  }

  private void releaseRecorder() {
    recorder.release();
    recorder = null;
    camera.lock();
  }

  private void releaseCamera() {
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  /**
   * Degrees to turn the camera's picture upright on the screen as it is held now: for the preview
   * (a front camera's preview is mirrored) or for the recording.
   */
  private int orientation(boolean preview) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(CAMERA_ID, info);
    // getRotation gives 0 to 3, so multiplying by 90 yields 0, 90, 180 or 270 degrees.
    int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // Example: a front camera mounted at 270 with the display at 90 gives (270+90)%360 = 0, and
      // the mirrored preview gets (360-0)%360 = 0.
      int hint = (info.orientation + degrees) % 360;
      return preview ? (360 - hint) % 360 : hint;
    }
    // Example: a back camera at 90 with the display at 0 gives (90-0+360)%360 = 90; adding 360
    // keeps the result positive when degrees exceeds the mount angle.
    return (info.orientation - degrees + 360) % 360;
  }
}
