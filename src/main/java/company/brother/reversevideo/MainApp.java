package company.brother.reversevideo;

import android.app.Application;

import company.brother.reversevideo.di.provider.AppModule;
import company.brother.reversevideo.injection.AppComponent;
import company.brother.reversevideo.injection.AppComponentImpl;

/**
 * Builds the app-wide component once; every injector takes its shared objects from it.
 */
public class MainApp extends Application {

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this runs; activities and fragments read it when they build their injectors.
        appComponent = AppComponentImpl.builder()
                .appModule(new AppModule(this))
                .build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
