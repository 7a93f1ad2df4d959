/*
 * Presenter for the main screen: it keeps the FileManager it is built with and turns reverse and
 * loop clicks into camera launches on the attached view.
 */
package company.brother.reversevideo.features.main;

import company.brother.reversevideo.base.BasePresenter;
import company.brother.reversevideo.files.FileManager;

public class MainPresenter<V extends MainContract.View2> extends BasePresenter<V> implements
    MainContract.Presenter<V> {
  private static final String TAG = "Sample.Studio." + MainPresenter.class.getSimpleName();
  private FileManager dataManager;

  public MainPresenter(FileManager dataSource) {
    dataManager = dataSource;
  }

  @Override
  public void onReverseClicked() {
    view.startReverseCamera();
  }

  @Override
  public void onLoopClicked() {
    view.startLoopCamera();
  }
}
