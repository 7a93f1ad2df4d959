package company.brother.reversevideo.features.camera;

import company.brother.reversevideo.base.BasePresenter;
import company.brother.reversevideo.settings.SettingStore;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records into the output folder under a new name, within the record settings: the quality, the
 * capacity (MB) as the largest file, the sound setting, and in loop mode the loop duration
 * (seconds) as the longest recording. A finished recording goes on to the convert screen in the
 * screen's mode.
 */
public class CameraPresenter<V extends CameraContract.View2> extends BasePresenter<V>
    implements CameraContract.Presenter<V> {
  private final SettingStore settings;
  private RecordMode mode;
  // Set only while recording.
  private MediaFile recording;

  public CameraPresenter(SettingStore settings) {
    this.settings = settings;
  }

  @Override
  public void setMode(RecordMode mode) {
    this.mode = mode;
  }

  @Override
  public void onRecordClicked() {
    // recording doubles as the running flag.
    if (recording == null) {
      startRecording();
    } else {
      stopRecording();
    }
  }

  @Override
  public void onScreenPaused() {
    if (recording != null) {
      // The result is ignored: a recording cut short by a pause is deleted either way.
      view.stopRecorder();
      FileUtils.deleteFile(new File(recording.getPath()));
      recording = null;
      view.showRecording(false);
    }
  }

  private void startRecording() {
    // Locale.US keeps the digits ASCII whatever the device language.
    String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    MediaFile file = new MediaFile(settings.getPath(), name, "mp4");
    // Capacity 100 MB gives 104857600 bytes; the long factor keeps the product out of int
    // overflow.
    long maxFileSize = settings.getCapacity() * 1024L * 1024L;
    // 0 leaves the length open; only a loop is cut to its duration.
    int maxDuration = mode == RecordMode.VIDEO_LOOP_MODE ? settings.getLoopDuration() * 1000 : 0;
    // A loop duration of 30 seconds goes in as 30000 ms.
    if (view.startRecorder(file.getPath(), settings.getQuality(), settings.isAudioEnabled(),
        maxFileSize, maxDuration)) {
      // Set only once the recorder really started, so the next click after a failed start tries
      // again.
      recording = file;
      view.showRecording(true);
    } else {
      // Removes whatever partial file the failed start left.
      FileUtils.deleteFile(new File(file.getPath()));
      view.showRecordError();
    }
  }

  private void stopRecording() {
    MediaFile file = recording;
    // Cleared before stopping, so the next click starts anew even when the stop fails.
    recording = null;
    if (view.stopRecorder()) {
      view.openConvert(mode, file);
    } else {
      FileUtils.deleteFile(new File(file.getPath()));
      view.showRecording(false);
      view.showRecordError();
    }
  }
}
