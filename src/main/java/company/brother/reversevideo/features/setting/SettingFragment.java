/*
 * Shows the app's settings as one preference screen merged from four XML resources, backed by an
 * injected SettingStore. A click on a choice preference opens a dialog or the system folder
 * picker, with this fragment as its target and a request code from 200 to 206. The result comes
 * back in onActivityResult. There a chosen index is mapped through an integer array from resources
 * to the value stored in SettingStore. A SharedPreferences listener then rewrites the matching
 * summary. The two switches write to the store directly through onPreferenceChange.
 */
package company.brother.reversevideo.features.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import company.brother.reversevideo.MainApp;
import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BasePreferenceFragment;
import company.brother.reversevideo.di.provider.FragmentModule;
import company.brother.reversevideo.features.about.AboutActivity;
import company.brother.reversevideo.features.customview.dialog.ChoiceDialogFragment;
import company.brother.reversevideo.features.setting.customview.VideoCapacityDialogFragment;
import company.brother.reversevideo.injection.ScreenInjectorImpl;
import company.brother.reversevideo.settings.SettingStore;
import company.brother.reversevideo.util.FileUtils;
import company.brother.reversevideo.util.PathUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SettingFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener , Preference.OnPreferenceClickListener , SettingView {

    private static final String TAG = "Acme.Studio." + SettingFragment.class.getSimpleName();

    /**
     * Bound by bindPreferences from the keys below, so they stay null until onCreatePreferences
     * has run it.
     */
    private Preference      capacityPreference;
    private Preference      pathPreference;
    private Preference      qualityPreference;
    private SwitchPreference enableAudioPreference;
    private Preference      loopDurationPreference;
    private Preference loopCountPreference;
    private SwitchPreference backgroundPreference;
    private Preference audioBitratePreference;
    private Preference videoBitratePreference;
    private Preference aboutPreference;


    // loaded from preferences
    private String          pathKey;
    private String          qualityKey;
    private String          qualityEntryKey;
    private String          enableAudioKey;
    private String          loopDurationKey;
    private String          capacityKey;
    private String          loopCountKey;
    private String          backgroundKey;
    private String          audioBitrateKey;
    private String          videoBitrateKey;
    private String aboutKey;

    // loaded from resources file
    private List<String>    qualityNames;
    private List<String>    videoSizeNames;
    private List<String>    loopDurationNames;
    private List<String>    loopCountNames;
    private List<String>    audioBitrateNames;
    private List<String>    videoBitrateNames;

    /**
     * Each list pairs with the name list of the same topic by position: the value at index i is
     * shown as the name at index i. Each pair must therefore line up entry for entry, because
     * lookups run indexOf on one list and get on the other.
     */
    private List<Integer>   qualityValues;
    private List<Integer>   loopDurationValues;
    private List<Integer>   loopCountValues;
    private List<Integer>   audioBitrateValues;
    private List<Integer>   videoBitrateValues;
    /**
     * Fallback capacity, used when the capacity dialog's result has no extra and when the capacity
     * key is missing from the preferences.
     */
    private int             minCapacity;

    private SharedPreferences preferences;


    /**
     * Package-private so SettingFragmentInjector can assign it; every method that reads a setting
     * depends on it being set.
     */
    SettingStore settings;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        // Injection has to come before updateSummaries below, which reads settings on its first
        // line.
        ScreenInjectorImpl.builder()
                .dependencies(((MainApp) getActivity().getApplication()).getAppComponent())
                .screenModule(new FragmentModule(getFragmentManager()))
                .build()
                .inject(this);

        // The listener keeps summaries current whenever a value is written to these preferences,
        // including writes from the dialogs, until onDestroy removes it.
        preferences = getPreferenceManager().getSharedPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Order matters: bindPreferences looks preferences up by the keys, and updateSummaries
        // indexes into the option lists, so keys come first and lists before summaries.
        loadPreferenceKeys();
        bindPreferences();
        loadOptionLists();
        updateSummaries();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreatePreferences, so writes made after the fragment is
        // gone no longer reach its preference views.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled pickers and dialogs are ignored. Each request code here matches the one passed
        // to setTargetFragment or startActivityForResult below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    onFolderPicked(data.getData());
                    break;

                case 202:
                    // The fallback is the index of the current value, so a result without the
                    // extra stores the same value again.
                    applyLoopDuration(data.getIntExtra("data_extra",
                            loopDurationValues.indexOf(settings.getLoopDuration())));
                    break;

                case 203:
                    applyQuality(data.getIntExtra("data_extra",
                            qualityValues.indexOf(settings.getQuality())));
                    break;

                case 201:
                    // The capacity dialog returns the capacity itself under its own extra, not an
                    // index into a list.
                    applyCapacity(data.getIntExtra("video_cap_result", minCapacity));
                    break;

                case 204:
                    applyLoopCount(data.getIntExtra("data_extra",
                            loopCountValues.indexOf(settings.getLoopCount())));
                    break;

                case 205:
                    applyAudioBitrate(data.getIntExtra("data_extra",
                            audioBitrateValues.indexOf(settings.getAudioBitrate())));
                    break;

                case 206:
                    applyVideoBitrate(data.getIntExtra("data_extra",
                            videoBitrateValues.indexOf(settings.getVideoBitrate())));
                    break;
            }
        }
    }

    @Override
    public void setDivider(Drawable d) {
        super.setDivider(d);
    }

    private void loadPreferenceKeys() {
        pathKey = getString(R.string.setting_path_key);
        capacityKey = getString(R.string.setting_record_capacity_key);
        loopDurationKey = getString(R.string.setting_record_loop_duration_key);
        loopCountKey = getString(R.string.setting_video_loop_count_key);
        qualityKey = getString(R.string.setting_record_quality_key);
        qualityEntryKey = getString(R.string.setting_record_quality_entry_key);
        enableAudioKey = getString(R.string.setting_enable_output_audio_key);
        backgroundKey = getString(R.string.setting_processing_on_background_key);
        audioBitrateKey = getString(R.string.setting_output_audio_bitrate_key);
        videoBitrateKey = getString(R.string.setting_video_bitrate_key);
        aboutKey = getString(R.string.about_key);

        // Read with the keys so it is ready before any dialog result or preference change arrives.
        minCapacity = getResources().getInteger(R.integer.video_capacity_min);
    }

    private void loadOptionLists() {
        qualityNames = Arrays.asList(getResources().getStringArray(R.array.record_quality));
        videoSizeNames = Arrays.asList(getResources().getStringArray(R.array.video_size));
        qualityValues = FileUtils.toIntegerList(getResources().getIntArray(R.array.record_quality_values));

        loopDurationNames = Arrays.asList(getResources().getStringArray(R.array.video_loop_duration));
        loopDurationValues = FileUtils.toIntegerList(getResources().getIntArray(R.array.video_loop_duration_value));

        loopCountNames = Arrays.asList(getResources().getStringArray(R.array.loop_count));
        loopCountValues = FileUtils.toIntegerList(getResources().getIntArray(R.array.loop_count_values));

        audioBitrateNames = Arrays.asList(getResources().getStringArray(R.array.audio_bitrate));
        audioBitrateValues = FileUtils.toIntegerList(getResources().getIntArray(R.array.audio_bitrate_value));

        videoBitrateNames = Arrays.asList(getResources().getStringArray(R.array.video_bitrate));
        videoBitrateValues = FileUtils.toIntegerList(getResources().getIntArray(R.array.video_bitrate_value));
    }

    private void bindPreferences() {
        // All four resources are added to one screen before any findPreference call, which can
        // only find preferences already added.
        addPreferencesFromResource(R.xml.record_setting);
        addPreferencesFromResource(R.xml.converter_settings);
        addPreferencesFromResource(R.xml.advance_setting);
        addPreferencesFromResource(R.xml.about);

        pathPreference = findPreference(pathKey);
        qualityPreference = findPreference(qualityKey);
        capacityPreference = findPreference(capacityKey);
        loopDurationPreference = findPreference(loopDurationKey);
        loopCountPreference = findPreference(loopCountKey);
        enableAudioPreference = findPreference(enableAudioKey);
        backgroundPreference = findPreference(backgroundKey);
        audioBitratePreference = findPreference(audioBitrateKey);
        videoBitratePreference = findPreference(videoBitrateKey);
        aboutPreference = findPreference(aboutKey);


        // register on preference listener for preference having click action
        pathPreference.setOnPreferenceClickListener(this);
        qualityPreference.setOnPreferenceClickListener(this);
        capacityPreference.setOnPreferenceClickListener(this);
        loopDurationPreference.setOnPreferenceClickListener(this);
        loopCountPreference.setOnPreferenceClickListener(this);
        audioBitratePreference.setOnPreferenceClickListener(this);
        videoBitratePreference.setOnPreferenceClickListener(this);
        aboutPreference.setOnPreferenceClickListener(this);


        // register on preference change listener for preference having change action
        enableAudioPreference.setOnPreferenceChangeListener(this);
        backgroundPreference.setOnPreferenceChangeListener(this);

        // Runs after the lookups above, since it calls methods on the bound preferences.
        removeIconSpace();
    }

    private void removeIconSpace() {
        pathPreference.setIconSpaceReserved(false);
        qualityPreference.setIconSpaceReserved(false);
        loopCountPreference.setIconSpaceReserved(false);
        enableAudioPreference.setIconSpaceReserved(false);
        capacityPreference.setIconSpaceReserved(false);
        videoBitratePreference.setIconSpaceReserved(false);
        loopDurationPreference.setIconSpaceReserved(false);
        audioBitratePreference.setIconSpaceReserved(false);
        aboutPreference.setIconSpaceReserved(false);
    }

    /**
     * Dispatches on the preference key. Each click returns true, which marks it handled even for a
     * key that none of the branches match.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals(pathKey)) {
            openFolderPicker();
        } else if (key.equals(qualityKey)) {
            showQualityDialog();
        } else if (key.equals(capacityKey)) {
            showCapacityDialog();
        } else if (key.equals(loopDurationKey)) {
            showLoopDurationDialog();
        } else if (key.equals(loopCountKey)) {
            showLoopCountDialog();
        } else if (key.equals(audioBitrateKey)) {
            showAudioBitrateDialog();
        } else if (key.equals(videoBitrateKey)) {
            showVideoBitrateDialog();
        } else if (key.equals(aboutKey)) {
            openAbout();
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the two switches register this listener, so newValue is the switch's Boolean state.
        // Returning true lets the switch accept and keep the new state as well.
        if (preference.getKey().equals(enableAudioKey)) {
            settings.setAudioEnabled((boolean) newValue);
        } else if (backgroundKey.equals(preference.getKey())) {
            settings.setProcessOnBackground((boolean)newValue);
        }
        return true;
    }

    /**
     * Fills every summary and both switch states from the store in one pass. Each choice summary
     * needs its stored value to appear in the matching values array; otherwise indexOf gives -1
     * and get throws.
     */
    public void updateSummaries() {
        pathPreference.setSummary(settings.getPath());
        capacityPreference.setSummary(String.format(Locale.getDefault(),
                getResources().getString(R.string.record_quality_value), settings.getCapacity()));
        updateQualitySummary(settings.getQuality());
        updateLoopDurationSummary(settings.getLoopDuration());
        loopCountPreference.setSummary(String.valueOf(settings.getLoopCount()));
        enableAudioPreference.setChecked(settings.isAudioEnabled());
        backgroundPreference.setChecked(settings.isProcessOnBackground());
        updateAudioBitrateSummary(settings.getAudioBitrate());
        updateVideoBitrateSummary(settings.getVideoBitrate());
    }

    public void openFolderPicker() {
        // Opens the system tree picker; the chosen tree URI returns through onActivityResult under
        // request code 200.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 200);
    }

    public void openAbout() {
        startActivity(AboutActivity.createIntent(context));
    }

    // resolves the picked document tree to a path and stores it
    private void onFolderPicked(Uri uri) {
        // A null URI, or a URI that PathUtils cannot turn into a path, leaves the stored path
        // unchanged.
        if(uri != null) {
            // The picker returns a tree URI. Building the document URI of the tree's root gives
            // PathUtils a document URI to resolve.
            Uri treeUri = DocumentsContract.buildDocumentUriUsingTree(
                    uri, DocumentsContract.getTreeDocumentId(uri));
            String path = PathUtils.getPath(getContext(), treeUri);
            if(path != null){
                settings.setPath(path);
            }
        }
    }

    private void showQualityDialog() {
        // The dialog opens with the current quality's position preselected and shows the names in
        // the same order as the values.
        ChoiceDialogFragment d = ChoiceDialogFragment.newInstance(
                qualityValues.indexOf(settings.getQuality()),
                qualityNames,
                R.string.video_quality);
        // Routes the dialog's result to this fragment's onActivityResult under code 203, which
        // calls applyQuality.
        d.setTargetFragment(this, 203);
        d.show(getFragmentManager(), null);
    }

    private void applyQuality(int index) {
        // Maps the picked position back to a stored value. For example, index 2 stores the third
        // entry of record_quality_values.
        settings.setQuality(qualityValues.get(index));
    }

    private void showCapacityDialog() {
        // Unlike the choice dialogs, this one receives the capacity value itself rather than a
        // list position.
        DialogFragment d = VideoCapacityDialogFragment.newInstance(settings.getCapacity());
        d.setTargetFragment(this, 201);
        d.show(getFragmentManager(), null);
    }

    private void applyCapacity(int capacity) {
        // No summary is set here; onSharedPreferenceChanged updates it when the capacity key
        // changes in these preferences.
        settings.setCapacity(capacity);
    }

    private void showLoopDurationDialog() {
        // Same pattern as the quality dialog, using the loop duration lists and request code 202.
        ChoiceDialogFragment d = ChoiceDialogFragment.newInstance(
                loopDurationValues.indexOf(settings.getLoopDuration()),
                loopDurationNames,
                R.string.setting_record_loop_duration_title);
        d.setTargetFragment(this, 202);
        d.show(getFragmentManager(), null);
    }

    private void applyLoopDuration(int index) {
        settings.setLoopDuration(loopDurationValues.get(index));
    }

    private void showLoopCountDialog() {
        // Same pattern, using the loop count lists and request code 204.
        ChoiceDialogFragment d = ChoiceDialogFragment.newInstance(
                loopCountValues.indexOf(settings.getLoopCount()),
                loopCountNames,
                R.string.setting_video_loop_count_title);
        d.setTargetFragment(this, 204);
        d.show(getFragmentManager(), null);
    }

    private void applyLoopCount(int index) {
        settings.setLoopCount(loopCountValues.get(index));
    }

    private void showAudioBitrateDialog() {
        // Same pattern, using the audio bitrate lists and request code 205.
        ChoiceDialogFragment d = ChoiceDialogFragment.newInstance(
                audioBitrateValues.indexOf(settings.getAudioBitrate()),
                audioBitrateNames,
                R.string.setting_output_audio_bitrate_title);
        d.setTargetFragment(this, 205);
        d.show(getFragmentManager(), null);
    }

    private void applyAudioBitrate(int index) {
        settings.setAudioBitrate(audioBitrateValues.get(index));
    }

    private void showVideoBitrateDialog() {
        // Same pattern, using the video bitrate lists and request code 206.
        ChoiceDialogFragment d = ChoiceDialogFragment.newInstance(
                videoBitrateValues.indexOf(settings.getVideoBitrate()),
                videoBitrateNames,
                R.string.setting_video_bitrate_title);
        d.setTargetFragment(this, 206);
        d.show(getFragmentManager(), null);
    }

    private void applyVideoBitrate(int index) {
        settings.setVideoBitrate(videoBitrateValues.get(index));
    }



    private void updateQualitySummary(int currentQuality) {
        // Reverse lookup: the stored value's position in the values list picks the name. For
        // example, a value at index 1 shows the second name of record_quality.
        int index = qualityValues.indexOf(currentQuality);
        qualityPreference.setSummary(qualityNames.get(index));
    }

    private void updateLoopDurationSummary(int currentLoopDuration) {
        // Loop duration uses the same value-to-name lookup as quality.
        int index = loopDurationValues.indexOf(currentLoopDuration);
        loopDurationPreference.setSummary(loopDurationNames.get(index));
    }

    private void updateAudioBitrateSummary(int currentAudioBitrate) {
        // Audio bitrate uses the same value-to-name lookup.
        int index = audioBitrateValues.indexOf(currentAudioBitrate);
        audioBitratePreference.setSummary(audioBitrateNames.get(index));
    }

    private void updateVideoBitrateSummary(int currentVideoBitrate) {
        // Video bitrate uses the same value-to-name lookup.
        int index = videoBitrateValues.indexOf(currentVideoBitrate);
        videoBitratePreference.setSummary(videoBitrateNames.get(index));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Refreshes only the summary whose key changed. The two switch keys have no branch,
        // because the switches show their own state.
        if (pathKey.equals(key)) {
            pathPreference.setSummary(settings.getPath());

        } else if (qualityKey.equals(key)) {
            updateQualitySummary(settings.getQuality());

        } else if (capacityKey.equals(key)) {
            // Capacity is read straight from the changed SharedPreferences, with minCapacity as
            // the fallback, and shown with an " MB" suffix instead of the resource format used in
            // updateSummaries.
            capacityPreference.setSummary(sharedPreferences.getInt(key, minCapacity) + " MB");

        } else if (loopDurationKey.equals(key)) {
            updateLoopDurationSummary(settings.getLoopDuration());

        } else if (loopCountKey.equals(key)) {
            // The loop count summary shows the raw number, not a name from loopCountNames.
            int loopCount = settings.getLoopCount();
            loopCountPreference.setSummary(String.valueOf(loopCount));

        } else if (audioBitrateKey.equals(key)) {
            updateAudioBitrateSummary(settings.getAudioBitrate());

        } else if (videoBitrateKey.equals(key)) {
            updateVideoBitrateSummary(settings.getVideoBitrate());
        }
    }
}
