/*
 * Supplies CommandProcessor for the service graph. It resolves a VideoTaskManager from the stored
 * Provider, passes it to ServiceModule.provideCommandProcessor, and null-checks the returned
 * value. get() calls provideCommandProcessorFromProvider, which calls provideCommandProcessor.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.task.command.CommandProcessor;
import company.brother.reversevideo.externallib.VideoTaskManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory binding the command processor to the video task manager; holds the module and
 * provider passed to it.
 */
public final class ServiceCommandProcessorFactory implements Factory<CommandProcessor> {
	private final ServiceModule module;
	private final Provider<VideoTaskManager> provider;

	public ServiceCommandProcessorFactory(ServiceModule module, Provider<VideoTaskManager> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static CommandProcessor provideCommandProcessor(ServiceModule module, VideoTaskManager provider) {
		// The module returns the VideoTaskManager itself as the CommandProcessor; a null from it
		// throws a NullPointerException with this message.
		return Preconditions.checkNotNull(module.provideCommandProcessor(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static CommandProcessor provideCommandProcessorFromProvider(ServiceModule module, Provider<VideoTaskManager> provider) {
		// The task manager is fetched from the provider on each call, before the module method
		// runs.
		return provideCommandProcessor(module, provider.get());
	}

	@Override
	public CommandProcessor get() {
		return provideCommandProcessorFromProvider(module, provider);
	}
}
