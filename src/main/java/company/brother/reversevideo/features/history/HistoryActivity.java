/*
 * Screen that hosts HistoryFragment and registers it as the back-press listener, so the fragment
 * receives back presses; there are no views of its own to set up.
 */
package company.brother.reversevideo.features.history;

import company.brother.reversevideo.base.BaseActivity;

public class HistoryActivity extends BaseActivity {
    @Override
    protected void setupViews() {

    }

    @Override
    protected androidx.fragment.app.Fragment createFragment() {
        HistoryFragment fragment = new HistoryFragment();
        setBackPressListener(fragment);
        return fragment;
    }
}
