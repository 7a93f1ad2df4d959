/*
 * Dagger module for application-wide bindings, built from the Application. Three methods map an
 * interface (SettingStore, OpenSourceLoader, FileManager) to the implementation the graph passes
 * in, returned unchanged. provideContext exposes the application context, and provideHelperService
 * constructs AppExecutors directly.
 */
package company.brother.reversevideo.di.provider;

import android.app.Application;
import android.content.Context;

import company.brother.reversevideo.files.FileManager;
import company.brother.reversevideo.files.FileManagerImpl;
import company.brother.reversevideo.settings.OpenSourceLoader;
import company.brother.reversevideo.settings.OpenSourceLoaderImpl;
import company.brother.reversevideo.settings.SettingStore;
import company.brother.reversevideo.settings.SharedPrefSettings;
import company.brother.reversevideo.util.AppExecutors;
import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    Context provideContext() {
        // Hands out the application-level context rather than the Application reference itself;
        // holders of this Context are not tied to any activity.
        return application.getApplicationContext();
    }

    @Provides
    SettingStore provideSettings(SharedPrefSettings settings) {
        return settings;
    }

    @Provides
    OpenSourceLoader provideRepository(OpenSourceLoaderImpl repository) {
        return repository;
    }

    @Provides
    FileManager provideFileManager(FileManagerImpl fileManager) {
        return fileManager;
    }

    /**
     * Neither this method nor the module carries a scope annotation, so a new AppExecutors is
     * created on every call.
     */
    @Provides
    AppExecutors provideHelperService() {
        return new AppExecutors();
    }
}
