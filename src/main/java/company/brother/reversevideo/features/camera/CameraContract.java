package company.brother.reversevideo.features.camera;

import company.brother.reversevideo.base.BaseView;
import company.brother.reversevideo.task.MediaFile;

/**
 * The record screen: the view drives the camera and the recorder, the presenter decides what to
 * record (file, settings) and what follows a recording.
 */
public interface CameraContract {

  interface View2 extends BaseView {
    /**
     * Starts recording into outputPath with the CamcorderProfile quality level, sound or not, and
     * the limits (maxDuration 0: none); false when the recorder could not start.
     */
    boolean startRecorder(String outputPath, int quality, boolean withAudio, long maxFileSize,
                          int maxDuration);

    /**
     * False when nothing usable was recorded.
     */
    boolean stopRecorder();

    /**
     * True while a recording runs, so the button offers stop instead of record.
     */
    void showRecording(boolean recording);

    /**
     * Covers a failed start, a stop with nothing recorded, and a camera that cannot open.
     */
    void showRecordError();

    /**
     * recording is a finished file on disk; the view moves on to convert it.
     */
    void openConvert(RecordMode mode, MediaFile recording);
  }

  interface Presenter<V extends View2> extends company.brother.reversevideo.base.Presenter<V> {
    /**
     * Null is allowed and records with no length limit.
     */
    void setMode(RecordMode mode);

    /**
     * Starts a recording, or stops the running one and hands it on.
     */
    void onRecordClicked();

    /**
     * The screen leaves the foreground: a running recording is dropped.
     */
    void onScreenPaused();
  }
}
