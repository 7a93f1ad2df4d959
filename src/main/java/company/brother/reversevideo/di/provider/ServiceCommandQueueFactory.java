/*
 * Supplies CommandQueue for the service graph. It pulls a CommandQueueImpl from the stored
 * Provider, passes it through ServiceModule.provideCommandQueue, and null-checks the result. get()
 * calls provideCommandQueueFromProvider, which calls provideCommandQueue.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.task.command.CommandQueue;
import company.brother.reversevideo.task.command.CommandQueueImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory binding the command queue interface to its implementation.
 */
public final class ServiceCommandQueueFactory implements Factory<CommandQueue> {
	private final ServiceModule module;
	private final Provider<CommandQueueImpl> provider;

	public ServiceCommandQueueFactory(ServiceModule module, Provider<CommandQueueImpl> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static CommandQueue provideCommandQueue(ServiceModule module, CommandQueueImpl provider) {
		// A null queue throws a NullPointerException with this message instead of being injected.
		return Preconditions.checkNotNull(module.provideCommandQueue(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static CommandQueue provideCommandQueueFromProvider(ServiceModule module, Provider<CommandQueueImpl> provider) {
		// One provider lookup per call; whether the queue is shared depends on that provider.
		return provideCommandQueue(module, provider.get());
	}

	@Override
	public CommandQueue get() {
		return provideCommandQueueFromProvider(module, provider);
	}
}
