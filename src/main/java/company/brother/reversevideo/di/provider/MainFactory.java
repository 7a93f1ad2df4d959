/*
 * Supplies the main presenter contract. It resolves a MainPresenter from the stored Provider, runs
 * it through FragmentModule.provideMainPresenter, and null-checks the result. get() calls
 * provideMainPresenterFromProvider, which calls provideMainPresenter, so a bad binding fails in
 * the same place whichever entry is used.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.features.main.MainContract;
import company.brother.reversevideo.features.main.MainPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the main presenter binding; holds the module and provider passed to it.
 */
public final class MainFactory implements Factory<MainContract.Presenter<MainContract.View2>> {
	private final FragmentModule module;
	private final Provider<MainPresenter<MainContract.View2>> provider;

	public MainFactory(FragmentModule module, Provider<MainPresenter<MainContract.View2>> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static MainContract.Presenter<MainContract.View2> provideMainPresenter(FragmentModule module, MainPresenter<MainContract.View2> provider) {
		// A null result throws a NullPointerException with this message; since the module returns
		// its argument unchanged, that null would have come from the provider.
		return Preconditions.checkNotNull(module.provideMainPresenter(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static MainContract.Presenter<MainContract.View2> provideMainPresenterFromProvider(FragmentModule module, Provider<MainPresenter<MainContract.View2>> provider) {
		// Asks the provider once per call; sharing of presenter instances is decided by that
		// provider.
		return provideMainPresenter(module, provider.get());
	}

	@Override
	public MainContract.Presenter<MainContract.View2> get() {
		return provideMainPresenterFromProvider(module, provider);
	}
}
