/*
 * Exposes the app-wide FileManager, SettingStore and OpenSourceLoader that the injector
 * implementations read from.
 */
package company.brother.reversevideo.injection;

import company.brother.reversevideo.files.FileManager;
import company.brother.reversevideo.settings.OpenSourceLoader;
import company.brother.reversevideo.settings.SettingStore;

public interface AppComponent {

  FileManager fileManager();

  SettingStore settingStore();

  OpenSourceLoader openSourceLoader();
}
