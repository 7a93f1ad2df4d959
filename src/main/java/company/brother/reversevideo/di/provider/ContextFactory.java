/*
 * Dagger Factory for the Context binding of AppModule. get() goes through provideContext and
 * checkedContext to the module's provideContext and null-checks the result, so each call yields
 * the application context.
 */
package company.brother.reversevideo.di.provider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
	private final AppModule module;

	public ContextFactory(AppModule module) {
		this.module = module;
	}

	public static Context provideContext(AppModule module) {
		return checkedContext(module);
	}

	public static ContextFactory create(AppModule module) {
		return new ContextFactory(module);
	}

	public static Context checkedContext(AppModule instance) {
		// A null context throws a NullPointerException with this message rather than being
		// injected.
		return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public Context get() {
		return provideContext(module);
	}
}
