package company.brother.reversevideo.features.about;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseFragment;

/**
 * Shows assets/open_src.html, the notices of the libraries the app uses, as styled text with
 * working links.
 */
public class AboutFragment extends BaseFragment implements AboutContract.View {
  /**
   * Set by AboutFragmentBinder during onCreate; null before that.
   */
  AboutPresenter<AboutContract.View> presenter;
  private TextView openSourceText;

  @Override
  protected int getLayoutId() {
    return R.layout.frag_about;
  }

  @Override
  protected void setupViews() {
    openSourceText = rootView.findViewById(R.id.about_open_source);
    // Without this the links in the HTML do not respond to taps.
    openSourceText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Here rather than in the constructor: getComponent needs the activity from onAttach.
    getComponent().inject(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Attach before loading: an answer that finds no view attached is dropped.
    presenter.attach(this);
    presenter.loadOpenSource();
  }

  @Override
  public void onDestroyView() {
    // Detached with the views, so a load that ends later does not touch them.
    presenter.detach();
    super.onDestroyView();
  }

  @Override
  public void showOpenSource(String html) {
    openSourceText.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
  }
}
