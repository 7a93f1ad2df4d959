package company.brother.reversevideo.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Preference screen base: keeps the context from onAttach; subclasses add their preferences in
 * onCreatePreferences after calling super.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set here and never cleared.
        this.context = context;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
