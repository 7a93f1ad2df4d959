/*
 * Supplies the select presenter contract. It resolves a SelectPresenter from the stored Provider,
 * passes it through FragmentModule.provideSelectPresenter, and null-checks the result. get() calls
 * provideSelectPresenterFromProvider, which calls provideSelectPresenter. The static methods let
 * the binding be resolved from a module plus either a Provider or an already-built presenter.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.features.selectvideo.SelectContract;
import company.brother.reversevideo.features.selectvideo.SelectPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the select presenter binding; holds the module and provider passed to it.
 */
public final class SelectVideoFactory implements Factory<SelectContract.SelectPresenterContract<SelectContract.SelectView>> {
	private final FragmentModule module;
	private final Provider<SelectPresenter<SelectContract.SelectView>> provider;

	public SelectVideoFactory(FragmentModule module, Provider<SelectPresenter<SelectContract.SelectView>> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static SelectContract.SelectPresenterContract<SelectContract.SelectView> provideSelectPresenter(FragmentModule module, SelectPresenter<SelectContract.SelectView> provider) {
		// The module hands back its argument unchanged, so this NullPointerException with its
		// message fires only if the provider produced null.
		return Preconditions.checkNotNull(module.provideSelectPresenter(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static SelectContract.SelectPresenterContract<SelectContract.SelectView> provideSelectPresenterFromProvider(FragmentModule module, Provider<SelectPresenter<SelectContract.SelectView>> provider) {
		// Performs exactly one provider lookup per call, so instance reuse is governed by the
		// provider passed in.
		return provideSelectPresenter(module, provider.get());
	}

	@Override
	public SelectContract.SelectPresenterContract<SelectContract.SelectView> get() {
		return provideSelectPresenterFromProvider(module, provider);
	}
}
