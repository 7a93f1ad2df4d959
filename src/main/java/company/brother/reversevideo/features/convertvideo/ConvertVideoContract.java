/*
 * Defines the two-way contract for the convert screen: the presenter takes user actions and
 * decides the flow, and the view renders it and starts the work. startReverse and startLoop return
 * a task path that later names the task in startProcessing and deleteVideo.
 */
package company.brother.reversevideo.features.convertvideo;

import company.brother.reversevideo.base.BaseView;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.features.camera.RecordMode;

import java.io.File;

public interface ConvertVideoContract {

  interface Presenter<V extends View2> extends company.brother.reversevideo.base.Presenter<V> {
    void setSource(RecordMode recordMode, MediaFile sourceVideo);

    void onResolutionChosen(String resolution);

    void discardOutput(String path);

    void prepareOutput();

    void onReplaceConfirmed();

    void openProduct();

    void openVideo();

    void shareVideo();

    MediaFile getSourceVideo();
  }

  interface View2 extends BaseView {
    String startReverse(MediaFile sourceVideo, MediaFile outputVideo);

    void showVideoInfo(MediaFile sourceVideo);

    void showReplaceDialog(RecordMode recordMode);

    void shareVideo(File videoFile);

    /**
     * The path is the one returned by startReverse or startLoop for the same source and output.
     */
    void startProcessing(String path, MediaFile sourceVideo, MediaFile outputVideo);

    /**
     * Loop counterpart of startReverse, returning the task path.
     */
    String startLoop(MediaFile sourceVideo, MediaFile outputVideo);

    void openVideo(MediaFile video);

    void openProduct(MediaFile sourceVideo, MediaFile outputVideo);

    /**
     * Takes a task path, not a file path; the output file is deleted by the presenter beforehand.
     */
    void deleteVideo(String path);

    void showLoopMode();

    void showReverseMode();

    void showQualityPicker();

    void onProcessingStarted();

    void showDeleteError();
  }
}
