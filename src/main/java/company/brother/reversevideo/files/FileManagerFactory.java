package company.brother.reversevideo.files;

import company.brother.reversevideo.settings.SettingStore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new FileManagerImpl on every get(), reading the SettingStore from the provider each
 * time.
 */
public final class FileManagerFactory implements Factory<FileManagerImpl> {

    private final Provider<SettingStore> settingsProvider;

    public FileManagerFactory(Provider<SettingStore> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    public static FileManagerFactory create(Provider<SettingStore> settingsProvider) {
        return new FileManagerFactory(settingsProvider);
    }

    /**
     * Nothing is kept between calls: two get() calls give two managers, each with its own cache
     * and its own AppExecutors.
     */
    @Override
    public FileManagerImpl get() {
        return new FileManagerImpl(settingsProvider.get());
    }
}
