/*
 * Supplies the convert-video presenter contract. It resolves a ConvertVideoPresenter from the
 * stored Provider, passes it through ActivityModule.provideConvertVideoPresenter, and null-checks
 * the result. get() calls provideConvertVideoFromProvider, which calls provideConvertVideo. The
 * static pair also serves callers that hold only a module and a provider or an already-built
 * presenter.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.features.convertvideo.ConvertVideoContract;
import company.brother.reversevideo.features.convertvideo.ConvertVideoPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the convert-video presenter binding; holds the module and provider passed to it.
 */
public final class ConvertVideoFactory implements Factory<ConvertVideoContract.Presenter<ConvertVideoContract.View2>> {
	private final ActivityModule module;
	private final Provider<ConvertVideoPresenter<ConvertVideoContract.View2>> provider;

	public ConvertVideoFactory(ActivityModule module, Provider<ConvertVideoPresenter<ConvertVideoContract.View2>> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static ConvertVideoContract.Presenter<ConvertVideoContract.View2> provideConvertVideo(ActivityModule module, ConvertVideoPresenter<ConvertVideoContract.View2> provider) {
		// The module method returns its argument unchanged, so a null here can only come from the
		// provider; the check then throws a NullPointerException carrying this message.
		return Preconditions.checkNotNull(module.provideConvertVideoPresenter(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static ConvertVideoContract.Presenter<ConvertVideoContract.View2> provideConvertVideoFromProvider(ActivityModule module, Provider<ConvertVideoPresenter<ConvertVideoContract.View2>> provider) {
		// The provider is asked once per call, so whether presenters are shared or fresh is
		// decided by that provider, not here.
		return provideConvertVideo(module, provider.get());
	}

	@Override
	public ConvertVideoContract.Presenter<ConvertVideoContract.View2> get() {
		return provideConvertVideoFromProvider(module, provider);
	}
}
