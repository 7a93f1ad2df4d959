package company.brother.reversevideo.features.history;

/**
 * Sets the presenter into HistoryFragment from outside it.
 */
public final class HistoryPresenterBinder {
  // Injects the presenter into the fragment's package-private field.
  public static void bindPresenter(HistoryFragment fragment, HistoryContract.Presenter<HistoryContract.HistoryView> presenter) {
    fragment.presenter = presenter;
  }
}
