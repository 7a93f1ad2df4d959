package company.brother.reversevideo.injection;

import company.brother.reversevideo.di.provider.AppHelperFactory;
import company.brother.reversevideo.di.provider.AppModule;
import company.brother.reversevideo.di.provider.AppRepositoryFactory;
import company.brother.reversevideo.di.provider.AppServiceFactory;
import company.brother.reversevideo.di.provider.AppSettingsFactory;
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

/**
 * Wraps each app-wide object in DoubleCheck, so every getter returns the same instance for the
 * life of this component.
 */
public final class AppComponentImpl implements AppComponent {
  private AppModule appModule;

  private ContextFactory contextModule;

  private Provider<SharedPrefSettings> settingsProvider;

  private Provider<SettingStore> storeProvider;

  private FileManagerFactory storeFactory;

  private Provider<FileManager> coreProvider;

  private AppHelperFactory mediaModule;

  private Provider<OpenSourceLoaderImpl> mediaProvider;

  private Provider<OpenSourceLoader> engineProvider;

  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is created from the ones before it, so settingsProvider must
   * exist before storeProvider, and storeProvider before storeFactory and coreProvider.
   */
  private void initialize(final Builder builder) {
    this.contextModule = ContextFactory.create(builder.appModule);
    this.settingsProvider =
        DoubleCheck.provider(SettingsFactory.newFactory(contextModule));
    this.storeProvider =
        DoubleCheck.provider(
            AppServiceFactory.create(builder.appModule, settingsProvider));
    // Not wrapped in DoubleCheck; coreProvider, which is, keeps FileManager a single instance
    // anyway.
    this.storeFactory = FileManagerFactory.create(storeProvider);
    this.coreProvider =
        DoubleCheck.provider(
            AppSettingsFactory.create(builder.appModule, storeFactory));
    this.mediaModule = AppHelperFactory.create(builder.appModule);
    // Built from contextModule and mediaModule, then passed into engineProvider, so both
    // OpenSourceLoader providers share one OpenSourceLoaderImpl.
    this.mediaProvider =
        DoubleCheck.provider(
            OpenSourceLoaderFactory.newFactory(contextModule, mediaModule));
    this.engineProvider =
        DoubleCheck.provider(
            AppRepositoryFactory.create(builder.appModule, mediaProvider));
    this.appModule = builder.appModule;
  }

  /**
   * The first call builds FileManager and, through it, the SettingStore; later calls return the
   * cached objects.
   */
  @Override
  public FileManager coreComponent() {
    return coreProvider.get();
  }

  @Override
  public SettingStore storeComponent() {
    return storeProvider.get();
  }

  @Override
  public OpenSourceLoader engineComponent() {
    return engineProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * appModule is the only required input; without it this throws IllegalStateException.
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
