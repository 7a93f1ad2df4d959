/*
 * Sets the settings field of a SettingFragment to the given store; every setting read and write in
 * that fragment goes through it.
 */
package company.brother.reversevideo.features.setting;

import company.brother.reversevideo.settings.SettingStore;

public final class SettingFragmentInjector {
    public static void injectSettings(SettingFragment instance, SettingStore settings) {
        instance.settings = settings;
    }
}
