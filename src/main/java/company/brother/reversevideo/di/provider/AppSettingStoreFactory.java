/*
 * Dagger Factory for the SettingStore binding. get() pulls a SharedPrefSettings from the stored
 * Provider, hands it to AppModule.provideSettings, and null-checks what comes back. create and the
 * static methods give the same result with or without a factory instance.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.settings.SettingStore;
import company.brother.reversevideo.settings.SharedPrefSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppSettingStoreFactory implements Factory<SettingStore> {
	private final AppModule module;
	private final Provider<SharedPrefSettings> provider;

	public AppSettingStoreFactory(AppModule module, Provider<SharedPrefSettings> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static SettingStore provideSettings(AppModule module, SharedPrefSettings provider) {
		// A null from the module method raises a NullPointerException with this message, so no
		// null SettingStore is handed out.
		return Preconditions.checkNotNull(module.provideSettings(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static SettingStore provideSettingsFromProvider(AppModule module, Provider<SharedPrefSettings> provider) {
		// Resolves the provider on every call, so any caching depends on the provider passed in,
		// not on this method.
		return provideSettings(module, provider.get());
	}

	public static AppSettingStoreFactory create(AppModule module, Provider<SharedPrefSettings> provider) {
		return new AppSettingStoreFactory(module, provider);
	}

	@Override
	public SettingStore get() {
		return provideSettingsFromProvider(module, provider);
	}
}
