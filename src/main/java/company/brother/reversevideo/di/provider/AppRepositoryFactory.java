/*
 * Dagger Factory for the OpenSourceLoader binding. get() asks the stored Provider for an
 * OpenSourceLoaderImpl, passes it to AppModule.provideRepository, and null-checks the result. The
 * static methods let the same path run without a factory instance, either from a Provider or from
 * an implementation that is already built.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.settings.OpenSourceLoader;
import company.brother.reversevideo.settings.OpenSourceLoaderImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppRepositoryFactory implements Factory<OpenSourceLoader> {
	private final AppModule module;
	private final Provider<OpenSourceLoaderImpl> provider;

	public AppRepositoryFactory(AppModule module, Provider<OpenSourceLoaderImpl> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static OpenSourceLoader provideRepository(AppModule module, OpenSourceLoaderImpl provider) {
		// A null from the module method triggers a NullPointerException with this message instead
		// of a null binding.
		return Preconditions.checkNotNull(module.provideRepository(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static OpenSourceLoader provideRepositoryFromProvider(AppModule module, Provider<OpenSourceLoaderImpl> provider) {
		// provider.get() runs first, so the implementation is fully built before the module sees
		// it.
		return provideRepository(module, provider.get());
	}

	public static AppRepositoryFactory create(AppModule module, Provider<OpenSourceLoaderImpl> provider) {
		return new AppRepositoryFactory(module, provider);
	}

	@Override
	public OpenSourceLoader get() {
		return provideRepositoryFromProvider(module, provider);
	}
}
