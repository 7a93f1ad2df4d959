/*
 * Supplies the processor presenter for the service. It resolves a ProcessorPresenterImpl typed to
 * ProcessorView from the stored Provider, passes it through
 * ServiceModule.provideProcessorPresenter, and null-checks the result. get() calls
 * provideProcessorPresenterFromProvider, which calls provideProcessorPresenter, so every entry
 * point applies the same check.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.features.service.ProcessorContract.ProcessorPresenter;
import company.brother.reversevideo.features.service.ProcessorContract.ProcessorView;
import company.brother.reversevideo.features.service.ProcessorPresenterImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the processor presenter used by the service; holds the module and provider
 * passed to it.
 */
public final class ServiceFactory implements Factory<ProcessorPresenter<ProcessorView>> {
	private final ServiceModule module;
	private final Provider<ProcessorPresenterImpl<ProcessorView>> provider;

	public ServiceFactory(ServiceModule module, Provider<ProcessorPresenterImpl<ProcessorView>> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static ProcessorPresenter<ProcessorView> provideProcessorPresenter(ServiceModule module, ProcessorPresenterImpl<ProcessorView> provider) {
		// The module returns its argument unchanged, so this throws a NullPointerException with
		// its message only when the provider yields null.
		return Preconditions.checkNotNull(module.provideProcessorPresenter(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static ProcessorPresenter<ProcessorView> provideProcessorPresenterFromProvider(ServiceModule module, Provider<ProcessorPresenterImpl<ProcessorView>> provider) {
		// The provider is asked once per call, and it decides whether presenters are fresh or
		// reused.
		return provideProcessorPresenter(module, provider.get());
	}

	@Override
	public ProcessorPresenter<ProcessorView> get() {
		return provideProcessorPresenterFromProvider(module, provider);
	}
}
