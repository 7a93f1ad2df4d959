package company.brother.reversevideo.features.about;

import company.brother.reversevideo.base.BaseView;

/**
 * The about screen shows the open-source notices that its presenter loads.
 */
public interface AboutContract {

  interface View extends BaseView {
    /**
     * html is turned into styled text with working links.
     */
    void showOpenSource(String html);
  }
}
