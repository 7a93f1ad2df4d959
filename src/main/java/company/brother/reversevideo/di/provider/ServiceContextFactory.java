package company.brother.reversevideo.di.provider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the service context. Its module field is never assigned here, so get() depends on it
 * being set elsewhere.
 */
public final class ServiceContextFactory implements Factory<Context> {
	private ServiceModule module;

	public static Context provideContext(ServiceModule module) {
		return checkedContext(module);
	}

	/**
	 * Throws if the module yields a null context, which would happen if the service was passed as
	 * null.
	 */
	public static Context checkedContext(ServiceModule instance) {
		return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public Context get() {
		return provideContext(module);
	}
}
