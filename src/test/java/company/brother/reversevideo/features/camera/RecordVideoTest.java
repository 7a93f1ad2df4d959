/*
 * Checks the record flow from the main screen through the camera screen to the convert screen.
 * setUp points the output-folder preference at a temporary folder, grants the camera, audio and
 * storage permissions, and registers one back camera whose only profile is 720p. Each test loops
 * over every RecordMode, clicks CameraActivity's record button, and reads the MediaRecorder it
 * built through its "recorder" field. It then checks that the ConvertVideoActivity intent that
 * follows carries the same mode and the recorded MediaFile.
 */
package company.brother.reversevideo.features.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import company.brother.reversevideo.R;
import company.brother.reversevideo.features.convertvideo.ConvertVideoActivity;
import company.brother.reversevideo.features.main.MainActivity;
import company.brother.reversevideo.task.MediaFile;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Recording a video with the camera to reverse or loop it: the main screen's buttons, the record
 * screen on a phone's camera (Robolectric's camera shadows), the convert screen it hands on to.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {
  /**
   * The temporary folder sits under the app's cache dir, so the recordings land inside the app's
   * own storage and are deleted after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder(RuntimeEnvironment.getApplication().getCacheDir());
  private Application app;
  private String output;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    output = tmp.newFolder("ReverseVideo").getPath();
    // commit, not apply, so the folder preference is on disk before any activity reads it.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(app.getString(R.string.setting_path_key), output).commit();
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // A back camera mounted at 90 degrees whose best level is 720p.
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    info.orientation = 90;
    ShadowCamera.addCameraInfo(0, info);
    CamcorderProfile hd = ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_720P,
        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 12000000, 30, 1280,
        720, MediaRecorder.AudioEncoder.AAC, 128000, 2, 48000);
    ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, hd);
    // Registering the same 720p profile as QUALITY_HIGH means a request for the best level also
    // resolves to 1280x720.
    ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, hd);
  }

  @Test
  public void recordFromMainScreenOpensConvertScreen() {
    // Activities are rebuilt on each pass, but the app's queue of started intents is shared. Each
    // pass must therefore consume every intent it causes.
    for (RecordMode mode : RecordMode.values()) {
      Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      // Loop mode is reached through the loop button and every other mode through the reverse
      // button.
      main.findViewById(mode == RecordMode.VIDEO_LOOP_MODE ? R.id.main_loop : R.id.main_reverse)
          .performClick();
      Intent next = shadowOf(app).getNextStartedActivity();
      assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());

      CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
      // The first click starts recording. The shadow is read while the recorder is running, and
      // the second click stops it.
      camera.findViewById(R.id.camera_record_btn).performClick();
      ShadowMediaRecorder recorder = recorder(camera);
      assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
      camera.findViewById(R.id.camera_record_btn).performClick();

      MediaFile recording = assertConvertOpened(mode);
      assertEquals(recorder.getOutputPath(), recording.getPath());
      // The recording goes straight into the folder named by the path preference, with a name made
      // of "record_", eight digits, an underscore, six digits and ".mp4".
      assertEquals(output, new File(recording.getPath()).getParent());
      assertTrue(recording.getPath(),
          new File(recording.getPath()).getName().matches("record_\\d{8}_\\d{6}\\.mp4"));
      // Stopping both opens the convert screen and finishes the camera screen.
      assertTrue(camera.isFinishing());
    }
  }

  /**
   * Reverse records 20 MB with sound at a level the camera lacks (1080p); loop records 50 MB, 5 s,
   * no sound at 720p. Each stops at its own maximum.
   */
  @Test
  public void recorderGetsTheRecordSettings() {
    for (RecordMode mode : RecordMode.values()) {
      boolean loop = mode == RecordMode.VIDEO_LOOP_MODE;
      PreferenceManager.getDefaultSharedPreferences(app).edit()
          .putInt(app.getString(R.string.setting_record_capacity_key), loop ? 50 : 20)
          .putInt(app.getString(R.string.setting_record_loop_duration_key), 5)
          .putBoolean(app.getString(R.string.setting_enable_output_audio_key), !loop)
          .putInt(app.getString(R.string.setting_record_quality_key),
              loop ? CamcorderProfile.QUALITY_720P : CamcorderProfile.QUALITY_1080P)
          .commit();
      Intent intent = new Intent(app, CameraActivity.class).putExtra("record_mode", mode);
      CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
      camera.findViewById(R.id.camera_record_btn).performClick();

      ShadowMediaRecorder recorder = recorder(camera);
      // Capacity is stored in megabytes. For example, 50 becomes 50 * 1024 * 1024 = 52428800 bytes
      // and 20 becomes 20971520.
      assertEquals((loop ? 50 : 20) * 1024L * 1024L, recorder.getMaxFileSize());
      // The 5-second loop duration becomes 5000 ms in loop mode only. Reverse mode gets 0, meaning
      // no time limit.
      assertEquals(loop ? 5000 : 0, recorder.getMaxDuration());
      // With output audio on, the recorder uses the CAMCORDER source; with it off, the source
      // stays DEFAULT.
      assertEquals(loop ? MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.CAMCORDER,
          recorder.getAudioSource());
      // Reverse asked for 1080p, which the camera lacks, and still records at 1280x720, the level
      // that is registered.
      assertEquals(1280, recorder.getVideoWidth());
      assertEquals(720, recorder.getVideoHeight());

      // Calling the info listener directly simulates the recorder reaching its limit. Either the
      // duration code or the file-size code must stop recording and open the convert screen.
      recorder.getInfoListener().onInfo(null, loop
          ? MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
          : MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
      assertConvertOpened(mode);
    }
  }

  /**
   * Takes the next started intent off the app's queue, so it is called exactly once per recording.
   * It returns the MediaFile serialized under "video_key".
   */
  private MediaFile assertConvertOpened(RecordMode mode) {
    Intent convert = shadowOf(app).getNextStartedActivity();
    assertEquals(ConvertVideoActivity.class.getName(), convert.getComponent().getClassName());
    assertEquals(mode, convert.getSerializableExtra("record_mode"));
    return (MediaFile) convert.getSerializableExtra("video_key");
  }

  private static ShadowMediaRecorder recorder(CameraActivity camera) {
    // The private recorder field is read by reflection, so renaming that field in CameraActivity
    // breaks these tests.
    return shadowOf((MediaRecorder) ReflectionHelpers.getField(camera, "recorder"));
  }
}
