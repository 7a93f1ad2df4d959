/*
 * Dagger-style factory producing a new SharedPrefSettings each time get or create is called, using
 * the Context from its provider, which is read only at that moment and not when the factory is
 * built.
 */
package company.brother.reversevideo.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsFactory implements Factory<SharedPrefSettings> {

    private final Provider<Context> contextProvider;

    public SettingsFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SharedPrefSettings create(Provider<Context> contextProvider) {
        return new SharedPrefSettings(contextProvider.get());
    }

    public static SettingsFactory newFactory(Provider<Context> contextProvider) {
        return new SettingsFactory(contextProvider);
    }

    @Override
    public SharedPrefSettings get() {
        return create(contextProvider);
    }
}
