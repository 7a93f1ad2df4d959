/*
 * Holds the input and output videos of one conversion and tells the view what to show and do with
 * them. loadVideos must run first, since the other methods use the stored videos.
 */
package company.brother.reversevideo.features.product;

import company.brother.reversevideo.base.BasePresenter;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.util.FileUtils;

import java.io.File;

public class ProductPresenter<V extends ProductContract.View2> extends BasePresenter<V>
    implements ProductContract.Presenter<V> {
  private MediaFile inVideo;
  private MediaFile outVideo;

  public void loadVideos(MediaFile inVideo, MediaFile outVideo) {
    this.outVideo = outVideo;
    this.inVideo = inVideo;
    // Videos are stored even when detached, but only an attached view receives the display calls.
    if (isAttached()) {
      if (outVideo != null) {
        view.showVideoInfo(outVideo);
      }
      if (inVideo != null) {
        view.showInputSize(inVideo);
      } else {
        view.showLoadError();
      }
      if (inVideo != null && outVideo != null) {
        // Input size as a truncated percentage of output size: 5,000,000 input bytes over
        // 20,000,000 output bytes gives 25. A zero-length output with a nonzero input makes the
        // ratio infinite, which the int cast turns into Integer.MAX_VALUE.
        int progress =
            (int) (inVideo.getByteLength() / (double) outVideo.getByteLength() * 100);
        view.showExportProgress(progress);
      }
    }
  }

  public void deleteOutputVideo() {
    FileUtils.deleteFile(new File(outVideo.getPath()));
    view.returnToMain();
  }

  public void deleteInputVideo() {
    FileUtils.deleteFile(new File(inVideo.getPath()));
    view.returnToMain();
  }

  public void onVideoClicked() {
    view.openVideo(outVideo);
  }

  public void shareOutputVideo() {
    view.shareVideo(new File(outVideo.getPath()));
  }

  public MediaFile getOutputVideo() {
    return outVideo;
  }
}
