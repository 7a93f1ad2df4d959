package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.features.main.MainContract;
import company.brother.reversevideo.features.main.MainPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the main presenter binding. Its fields have no assignment here; an unset field makes
 * get() throw NullPointerException.
 */
public final class MainFactory implements Factory<MainContract.Presenter<MainContract.View2>> {
	private FragmentModule module;
	private Provider<MainPresenter<MainContract.View2>> provider;

	/**
	 * Routes the concrete presenter through the module and rejects a null result.
	 */
	public static MainContract.Presenter<MainContract.View2> provideMainPresenter(FragmentModule module, MainPresenter<MainContract.View2> provider) {
		return Preconditions.checkNotNull(module.provideMainPresenter(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static MainContract.Presenter<MainContract.View2> provideMainPresenterFromProvider(FragmentModule module, Provider<MainPresenter<MainContract.View2>> provider) {
		return provideMainPresenter(module, provider.get());
	}

	@Override
	public MainContract.Presenter<MainContract.View2> get() {
		return provideMainPresenterFromProvider(module, provider);
	}
}
