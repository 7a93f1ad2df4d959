/*
 * Pairs the main screen's view, which opens the reverse or loop camera, with a presenter that
 * receives those two button clicks.
 */
package company.brother.reversevideo.features.main;

import company.brother.reversevideo.base.BaseView;

public interface MainContract {
  interface View2 extends BaseView {
    void startReverseCamera();

    void startLoopCamera();
  }

  interface Presenter<V extends View2> extends company.brother.reversevideo.base.Presenter<V> {
    void onReverseClicked();

    void onLoopClicked();
  }
}
