/*
 * Dagger-style factory that builds an OpenSourceLoaderImpl from a Context and an AppExecutors,
 * each taken from its own provider.
 */
package company.brother.reversevideo.settings;

import android.content.Context;

import company.brother.reversevideo.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenSourceLoaderFactory implements Factory<OpenSourceLoaderImpl> {

    private final Provider<Context> contextProvider;
    private final Provider<AppExecutors> dependencyProvider;


    public OpenSourceLoaderFactory(Provider<Context> contextProvider, Provider<AppExecutors> dependencyProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static OpenSourceLoaderImpl create(Provider<Context> contextProvider, Provider<AppExecutors> dependencyProvider) {
        // Each call reads both providers and constructs a new instance, so nothing is cached here;
        // whether the Context or executors are shared depends on what the providers return.
        return new OpenSourceLoaderImpl(contextProvider.get(),  dependencyProvider.get());
    }

    /**
     * Only stores the providers; they are read later, when get or create runs.
     */
    public static OpenSourceLoaderFactory newFactory(Provider<Context> contextProvider, Provider<AppExecutors> dependencyProvider) {
        return new OpenSourceLoaderFactory( contextProvider,  dependencyProvider);
    }

    @Override
    public OpenSourceLoaderImpl get() {
        return create(contextProvider, dependencyProvider);
    }
}
