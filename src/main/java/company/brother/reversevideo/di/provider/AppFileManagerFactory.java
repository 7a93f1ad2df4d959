/*
 * Supplies the FileManager binding. get() takes a FileManagerImpl from the provider, passes it to
 * AppModule.provideFileManager and returns the module's result unchanged.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.files.FileManager;
import company.brother.reversevideo.files.FileManagerImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory binding the file manager interface to its implementation.
 */
public final class AppFileManagerFactory implements Factory<FileManager> {
	private final AppModule module;
	private final Provider<FileManagerImpl> provider;

	public AppFileManagerFactory(AppModule module, Provider<FileManagerImpl> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static FileManager provideFileManager(AppModule module, FileManagerImpl provider) {
		// A null from the module throws here at once with this message, instead of reaching a
		// caller later.
		return Preconditions.checkNotNull(module.provideFileManager(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static FileManager provideFileManagerFromProvider(AppModule module, Provider<FileManagerImpl> provider) {
		return provideFileManager(module, provider.get());
	}

	public static AppFileManagerFactory create(AppModule module, Provider<FileManagerImpl> provider) {
		return new AppFileManagerFactory(module, provider);
	}

	@Override
	public FileManager get() {
		// Nothing is kept here: each get() asks the provider again, so whether callers share one
		// manager depends on that provider.
		return provideFileManagerFromProvider(module, provider);
	}
}
