/*
 * Supplies the Context bound in ServiceModule. get() goes through provideContext and
 * checkedContext to the module and null-checks the result, so injected code receives the service
 * object as its Context.
 */
package company.brother.reversevideo.di.provider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the service context; holds the module passed to it.
 */
public final class ServiceContextFactory implements Factory<Context> {
	private final ServiceModule module;

	public ServiceContextFactory(ServiceModule module) {
		this.module = module;
	}

	public static Context provideContext(ServiceModule module) {
		return checkedContext(module);
	}

	public static Context checkedContext(ServiceModule instance) {
		// Throws a NullPointerException with this message if the module has no service to return.
		return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public Context get() {
		return provideContext(module);
	}
}
