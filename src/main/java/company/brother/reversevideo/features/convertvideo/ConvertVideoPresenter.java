/*
 * Holds the mode, source and output video for the convert screen and steps the view through
 * preparing the output, confirming a replace, choosing a quality and starting the task.
 * prepareOutput is the only place outputVideo is set, so onResolutionChosen, discardOutput and
 * openProduct rely on it having run first.
 */
package company.brother.reversevideo.features.convertvideo;

import company.brother.reversevideo.base.BasePresenter;
import company.brother.reversevideo.settings.SettingStore;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.features.camera.RecordMode;
import company.brother.reversevideo.util.FileUtils;

import java.io.File;

public class ConvertVideoPresenter<V extends ConvertVideoContract.View2> extends BasePresenter<V>
    implements ConvertVideoContract.Presenter<V> {

  private RecordMode mode;
  private MediaFile sourceVideo;
  private MediaFile outputVideo;

  private SettingStore repository;

  public ConvertVideoPresenter(SettingStore repository) {
    this.repository = repository;
  }

  private MediaFile createOutputVideo(String suffix) {
    // A source named "clip" in reverse mode gives "clip_reverse", placed in the stored output
    // folder with extension "mp4".
    String outputName = sourceVideo.getName() + suffix;
    return new MediaFile(repository.getPath(), outputName, "mp4");
  }

  @Override
  public void setSource(RecordMode mode, MediaFile sourceVideo) {
    this.mode = mode;
    this.sourceVideo = sourceVideo;
    view.showVideoInfo(this.sourceVideo);
    switch (this.mode) {
      case VIDEO_REVERSE_MODE:
        view.showReverseMode();
        break;

      case VIDEO_LOOP_MODE:
        view.showLoopMode();
        break;

      default:
        break;
    }
  }

  @Override
  public void onResolutionChosen(String resolution) {
    repository.setResolution(resolution);
    String path = null;
    switch (mode) {
      case VIDEO_REVERSE_MODE:
        path = view.startReverse(sourceVideo, outputVideo);
        break;

      case VIDEO_LOOP_MODE:
        path = view.startLoop(sourceVideo, outputVideo);
        break;

      default:
        break;
    }
    // With background processing set, the returned path is not used and the view leaves the screen
    // instead of showing progress.
    if (repository.isProcessOnBackground()) {
      view.onProcessingStarted();
    } else {
      // path stays null for any mode other than reverse or loop, so then no dialog is shown.
      if(path != null) view.startProcessing(path, sourceVideo, outputVideo);
    }
  }

  @Override
  public void discardOutput(String path) {
    FileUtils.deleteFile(new File(outputVideo.getPath()));
    view.deleteVideo(path);
  }

  @Override
  public void prepareOutput() {
    switch (mode) {
      case VIDEO_REVERSE_MODE:
        outputVideo = createOutputVideo("_reverse");
        break;

      case VIDEO_LOOP_MODE:
        outputVideo = createOutputVideo("_loop");
        break;

      default:
        break;
    }
    File file = new File(outputVideo.getPath());
    // An existing output first goes through the replace dialog; only a free name leads straight to
    // the quality picker.
    if (file.exists()) {
      view.showReplaceDialog(mode);
      return;
    }
    view.showQualityPicker();
  }

  @Override
  public void onReplaceConfirmed() {
    // If deletion fails the flow stops with an error; otherwise prepareOutput runs again, now
    // finds no file and shows the quality picker.
    if (!FileUtils.deleteFile(new File(outputVideo.getPath()))) {
      view.showDeleteError();
      return;
    }
    prepareOutput();
  }

  @Override
  public void openProduct() {
    view.openProduct(sourceVideo, outputVideo);
  }

  @Override
  public void openVideo() {
    view.openVideo(sourceVideo);
  }

  @Override
  public void shareVideo() {
    view.shareVideo(new File(sourceVideo.getPath()));
  }

  @Override
  public MediaFile getSourceVideo() {
    return sourceVideo;
  }
}
