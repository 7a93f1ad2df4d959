/*
 * Dagger module that binds the camera and convert-video presenter contracts, each typed to its
 * View2, to the concrete presenter classes. Consumers can then ask the graph for the contract
 * type. Each provider method returns its argument unchanged, and the graph builds that argument.
 */
package company.brother.reversevideo.di.provider;

import android.app.Activity;

import company.brother.reversevideo.features.camera.CameraContract;
import company.brother.reversevideo.features.camera.CameraPresenter;
import company.brother.reversevideo.features.convertvideo.ConvertVideoContract;
import company.brother.reversevideo.features.convertvideo.ConvertVideoPresenter;
import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {
    Activity activity;

    /**
     * The module has a constructor argument, so Dagger cannot create it itself; a caller has to
     * supply the instance when building the graph.
     */
    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    CameraContract.Presenter<CameraContract.View2> provideCameraPresenter(CameraPresenter<CameraContract.View2> cameraPresenter) {
        return cameraPresenter;
    }

    @Provides
    ConvertVideoContract.Presenter<ConvertVideoContract.View2> provideConvertVideoPresenter(ConvertVideoPresenter<ConvertVideoContract.View2> convertVideoPresenter) {
        return convertVideoPresenter;
    }

}
