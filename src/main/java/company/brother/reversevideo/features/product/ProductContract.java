/*
 * Contract for the result screen: the presenter interface adds nothing to the base presenter,
 * while the view exposes the display, share, open, error and navigation callbacks that
 * ProductPresenter drives.
 */
package company.brother.reversevideo.features.product;

import company.brother.reversevideo.base.BaseView;
import company.brother.reversevideo.task.MediaFile;

import java.io.File;

public interface ProductContract {

  interface Presenter<V extends View2> extends company.brother.reversevideo.base.Presenter<V> {
  }

  interface View2 extends BaseView {
    void showInputSize(MediaFile inVideo);

    void shareVideo(File file);

    void showVideoInfo(MediaFile outVideo);

    void openVideo(MediaFile outVideo);

    void showExportProgress(int progress);

    void showLoadError();

    void returnToMain();
  }
}
