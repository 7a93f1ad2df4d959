/*
 * Supplies the history presenter contract. It resolves a HistoryPresenter from the stored
 * Provider, passes it through FragmentModule.provideHistoryPresenter, and null-checks the result.
 * get() calls provideHistoryPresenterFromProvider, which calls provideHistoryPresenter, so all
 * three entry points share the same check.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.features.history.HistoryContract;
import company.brother.reversevideo.features.history.HistoryPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the history presenter binding; holds the module and provider passed to it.
 */
public final class HistoryFactory implements Factory<HistoryContract.Presenter<HistoryContract.HistoryView>> {
	private final FragmentModule module;
	private final Provider<HistoryPresenter<HistoryContract.HistoryView>> provider;

	public HistoryFactory(FragmentModule module, Provider<HistoryPresenter<HistoryContract.HistoryView>> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static HistoryContract.Presenter<HistoryContract.HistoryView> provideHistoryPresenter(FragmentModule module, HistoryPresenter<HistoryContract.HistoryView> provider) {
		// The module returns its argument unchanged, so this throws a NullPointerException with
		// this message only when the provider handed back null.
		return Preconditions.checkNotNull(module.provideHistoryPresenter(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static HistoryContract.Presenter<HistoryContract.HistoryView> provideHistoryPresenterFromProvider(FragmentModule module, Provider<HistoryPresenter<HistoryContract.HistoryView>> provider) {
		// One provider lookup per call; whether each get() returns a new or a shared presenter
		// depends entirely on the provider.
		return provideHistoryPresenter(module, provider.get());
	}

	@Override
	public HistoryContract.Presenter<HistoryContract.HistoryView> get() {
		return provideHistoryPresenterFromProvider(module, provider);
	}
}
