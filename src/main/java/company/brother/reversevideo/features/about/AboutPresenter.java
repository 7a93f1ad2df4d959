package company.brother.reversevideo.features.about;

import company.brother.reversevideo.base.BasePresenter;
import company.brother.reversevideo.settings.OpenSourceLoader;

/**
 * Loads the notices off the main thread; the loader answers on the main thread, by when the view
 * may be gone.
 */
public class AboutPresenter<V extends AboutContract.View> extends BasePresenter<V> {
  private final OpenSourceLoader loader;

  public AboutPresenter(OpenSourceLoader loader) {
    this.loader = loader;
  }

  public void loadOpenSource() {
    loader.load(html -> {
      // A load that ends after detach is dropped, not kept for a later view.
      if (isAttached()) {
        view.showOpenSource(html);
      }
    });
  }
}
