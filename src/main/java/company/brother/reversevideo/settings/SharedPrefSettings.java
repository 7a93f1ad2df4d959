/*
 * Stores the app's recording and output options in the default SharedPreferences. The constructor
 * resolves every preference key and every fallback value from string, integer and boolean
 * resources once, and each getter then reads its key with that fallback, so an option the user
 * never set yields the resource default. Each setter writes one key through apply, which updates
 * the in-memory preferences at once and persists to disk in the background. getPath is the one
 * getter with a side effect: it creates the directory it returns when that directory is missing.
 */
package company.brother.reversevideo.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import company.brother.reversevideo.R;

import java.io.File;

// app setting backed by a shared preference
public class SharedPrefSettings implements SettingStore{

    private static final String TAG = "Sample.Studio." + SharedPrefSettings.class.getSimpleName();
    // default value
    private String defaultPath = null;
    /**
     * Fallbacks used when a key has no stored value; filled by loadDefaults and not changed
     * afterwards.
     */
    private int defaultCapacity, defaultQuality;
    private int defaultLoopDuration, defaultLoopCount;
    private int defaultAudioBitrate, defaultVideoBitrate;
    private boolean defaultAudioEnabled, defaultBackground;
    private String defaultResolution;

    /**
     * This is the same preferences file other code gets from getDefaultSharedPreferences, so a
     * value written elsewhere under one of these keys is what the getters read.
     */
    private SharedPreferences preferences;

    // keys
    private String pathKey = null;
    /**
     * Preference key names read from string resources in loadKeys; the getter and setter of each
     * option use the same key.
     */
    private String capacityKey, qualityKey;
    private String loopDurationKey, loopCountKey, audioEnabledKey;
    private String audioBitrateKey, videoBitrateKey, backgroundKey;
    private String resolutionKey;

    public SharedPrefSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The accessors read both the keys and the defaults, so both are loaded here before the
        // object is returned to callers.
        loadKeys(context);
        loadDefaults(context);
    }

    // load default settings values
    private void loadDefaults(Context context) {
        // The default path is the resource-named folder under the external storage root, joined
        // with File so the separator is inserted between the two parts.
        defaultPath = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.setting_path_default)).getPath();
        defaultCapacity = context.getResources().getInteger(R.integer.setting_video_capacity_default);
        defaultQuality = context.getResources().getInteger(R.integer.setting_video_quality_default);
        defaultLoopDuration = context.getResources().getInteger(R.integer.setting_video_loop_duration_default);
        defaultLoopCount = context.getResources().getInteger(R.integer.setting_video_loop_count_default);
        defaultAudioEnabled = context.getResources().getBoolean(R.bool.setting_enable_output_audio_default);

        defaultAudioBitrate = context.getResources().getInteger(R.integer.setting_audio_bitrate_default);
        defaultVideoBitrate = context.getResources().getInteger(R.integer.setting_video_bitrate_default);
        // get the default value
        defaultBackground = context.getResources().getBoolean(R.bool.setting_processing_on_background_default);

        defaultResolution = context.getResources().getString(R.string.setting_out_video_resolution_default);
    }

    // load setting's keys from the resources
    private void loadKeys(Context context) {
        pathKey = context.getString(R.string.setting_path_key);
        capacityKey = context.getString(R.string.setting_record_capacity_key);
        qualityKey = context.getString(R.string.setting_record_quality_key);

        loopDurationKey = context.getString(R.string.setting_record_loop_duration_key);
        loopCountKey = context.getString(R.string.setting_video_loop_count_key);
        audioEnabledKey = context.getString(R.string.setting_enable_output_audio_key);

        audioBitrateKey = context.getString(R.string.setting_output_audio_bitrate_key);
        videoBitrateKey = context.getString(R.string.setting_video_bitrate_key);
        backgroundKey = context.getString(R.string.setting_processing_on_background_key);
        resolutionKey = context.getString(R.string.setting_out_video_resolution_key);
    }

    @Override
    public String getPath() {
        // Falls back to the external-storage default when no path has been stored.
        String path = preferences.getString(pathKey, defaultPath);
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            // mkdirs also creates missing parent directories; the path is returned either way.
            dirFile.mkdirs();
        }
        return path;
    }

    @Override
    public void setCapacity(int capacity) {
        // apply returns before the disk write finishes, but a getter called right after already
        // sees the new value.
        preferences.edit().putInt(capacityKey, capacity).apply();
    }

    @Override
    public void setPath(String path) {
        preferences.edit().putString(pathKey, path).apply();
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        preferences.edit().putBoolean(audioEnabledKey, enabled).apply();
    }

    @Override
    public int getCapacity() {
        // getInt throws ClassCastException if the key holds a value of another type, so every
        // writer of this key has to store an int.
        return preferences.getInt(capacityKey, defaultCapacity);
    }

    @Override
    public void setLoopDuration(int duration) {
        preferences.edit().putInt(loopDurationKey, duration).apply();
    }

    @Override
    public void setResolution(String resolution) {
        preferences.edit().putString(resolutionKey, resolution).apply();
    }

    @Override
    public void setProcessOnBackground(boolean enabled) {
        preferences.edit().putBoolean(backgroundKey, enabled).apply();
    }

    @Override
    public int getLoopDuration() {
        return preferences.getInt(loopDurationKey, defaultLoopDuration);
    }

    @Override
    public void setLoopCount(int count) {
        preferences.edit().putInt(loopCountKey, count).apply();
    }

    @Override
    public int getLoopCount() {
        return preferences.getInt(loopCountKey, defaultLoopCount);
    }

    @Override
    public void setQuality(int quality) {
        preferences.edit().putInt(qualityKey, quality).apply();
    }

    @Override
    public int getQuality() {
        return preferences.getInt(qualityKey, defaultQuality);
    }

    @Override
    public void setAudioBitrate(int bitrate) {
        preferences.edit().putInt(audioBitrateKey, bitrate).apply();
    }


    @Override
    public void setVideoBitrate(int bitrate) {
        preferences.edit().putInt(videoBitrateKey, bitrate).apply();
    }

    @Override
    public boolean isAudioEnabled() {
        return preferences.getBoolean(audioEnabledKey, defaultAudioEnabled);
    }

    @Override
    public int getAudioBitrate() {
        return preferences.getInt(audioBitrateKey, defaultAudioBitrate);
    }

    @Override
    public int getVideoBitrate() {
        return preferences.getInt(videoBitrateKey, defaultVideoBitrate);
    }

    @Override
    public boolean isProcessOnBackground() {
        return preferences.getBoolean(backgroundKey, defaultBackground);
    }

    @Override
    public String getResolution() {
        // The resolution is kept as a plain string; no parsing or validation happens here.
        return preferences.getString(resolutionKey, defaultResolution);
    }

}
