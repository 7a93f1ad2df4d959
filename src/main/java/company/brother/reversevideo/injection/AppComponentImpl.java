/*
 * Builds the app-wide object graph from one AppModule and hands out the FileManager, SettingStore
 * and OpenSourceLoader. All providers are wired once in initialize, and the objects themselves are
 * created when a provider's get is first called. Each provider behind the three accessors is
 * wrapped in DoubleCheck, which creates its object once and returns that same instance afterwards.
 * As a result, repeated accessor calls return one shared instance per component. The Builder
 * refuses to build without an AppModule.
 */
package company.brother.reversevideo.injection;

import company.brother.reversevideo.di.provider.AppHelperFactory;
import company.brother.reversevideo.di.provider.AppModule;
import company.brother.reversevideo.di.provider.AppRepositoryFactory;
import company.brother.reversevideo.di.provider.AppSettingStoreFactory;
import company.brother.reversevideo.di.provider.AppFileManagerFactory;
import company.brother.reversevideo.di.provider.ContextFactory;
import company.brother.reversevideo.files.FileManager;
import company.brother.reversevideo.files.FileManagerFactory;
import company.brother.reversevideo.settings.OpenSourceLoader;
import company.brother.reversevideo.settings.OpenSourceLoaderFactory;
import company.brother.reversevideo.settings.OpenSourceLoaderImpl;
import company.brother.reversevideo.settings.SettingStore;
import company.brother.reversevideo.settings.SettingsFactory;
import company.brother.reversevideo.settings.SharedPrefSettings;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {
  /**
   * Assigned at the end of initialize. The providers already received builder.appModule directly.
   */
  private AppModule appModule;

  private ContextFactory contextProvider;

  /**
   * Wrapped in DoubleCheck, so the first get() creates the SharedPrefSettings and later calls
   * reuse it. AppSettingStoreFactory turns it into the SettingStore.
   */
  private Provider<SharedPrefSettings> settingsProvider;

  private Provider<SettingStore> storeProvider;

  private FileManagerFactory fileManagerImplFactory;

  /**
   * Holds a single FileManager per component, produced from fileManagerImplFactory, which itself
   * reads the cached storeProvider.
   */
  private Provider<FileManager> fileManagerProvider;

  private AppHelperFactory executorsFactory;

  private Provider<OpenSourceLoaderImpl> openSourceLoaderImplProvider;

  private Provider<OpenSourceLoader> openSourceLoaderProvider;

  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is created from the ones before it, so settingsProvider must
   * exist before storeProvider, and storeProvider before fileManagerImplFactory and
   * fileManagerProvider.
   */
  private void initialize(final Builder builder) {
    this.contextProvider = ContextFactory.create(builder.appModule);
    this.settingsProvider =
        DoubleCheck.provider(SettingsFactory.newFactory(contextProvider));
    this.storeProvider =
        DoubleCheck.provider(
            AppSettingStoreFactory.create(builder.appModule, settingsProvider));
    // Not wrapped in DoubleCheck; fileManagerProvider, which is, keeps FileManager a single instance
    // anyway.
    this.fileManagerImplFactory = FileManagerFactory.create(storeProvider);
    this.fileManagerProvider =
        DoubleCheck.provider(
            AppFileManagerFactory.create(builder.appModule, fileManagerImplFactory));
    // Not wrapped in DoubleCheck. In this class it is read only through
    // openSourceLoaderImplProvider, which caches its own result.
    this.executorsFactory = AppHelperFactory.create(builder.appModule);
    // Built from contextProvider and executorsFactory, then passed into openSourceLoaderProvider,
    // so both OpenSourceLoader providers share one OpenSourceLoaderImpl.
    this.openSourceLoaderImplProvider =
        DoubleCheck.provider(
            OpenSourceLoaderFactory.newFactory(contextProvider, executorsFactory));
    this.openSourceLoaderProvider =
        DoubleCheck.provider(
            AppRepositoryFactory.create(builder.appModule, openSourceLoaderImplProvider));
    this.appModule = builder.appModule;
  }

  @Override
  public FileManager fileManager() {
    // Returns the same FileManager on every call after the first, because the provider is
    // DoubleCheck-wrapped.
    return fileManagerProvider.get();
  }

  @Override
  public SettingStore settingStore() {
    // Each call returns the cached store, so callers that invoke this repeatedly still share one
    // SettingStore.
    return storeProvider.get();
  }

  @Override
  public OpenSourceLoader openSourceLoader() {
    return openSourceLoaderProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * appModule is the only required input. Without it, build() throws IllegalStateException
     * naming AppModule.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
