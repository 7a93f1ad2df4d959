/*
 * Dagger Factory that supplies AppExecutors through AppModule. get() calls provideHelperService,
 * which hands off to checkedHelperService, which calls the module's provider method and rejects a
 * null result. AppModule builds a new AppExecutors on each call, so each get() yields a fresh
 * instance.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.util.AppExecutors;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppHelperFactory implements Factory<AppExecutors> {
	private final AppModule module;

	public AppHelperFactory(AppModule module) {
		this.module = module;
	}

	public static AppExecutors provideHelperService(AppModule module) {
		return checkedHelperService(module);
	}

	public static AppHelperFactory create(AppModule module) {
		return new AppHelperFactory(module);
	}

	public static AppExecutors checkedHelperService(AppModule instance) {
		// Preconditions.checkNotNull throws a NullPointerException carrying this message if the
		// module returns null, so a null never reaches an injection site.
		return Preconditions.checkNotNull(instance.provideHelperService(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public AppExecutors get() {
		return provideHelperService(module);
	}
}
