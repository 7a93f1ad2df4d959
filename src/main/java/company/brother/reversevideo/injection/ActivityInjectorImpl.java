/*
 * Gives each of three activities a newly built presenter by calling that activity's static
 * injector helper. The Builder must receive both an ActivityModule and an AppComponent before
 * build() succeeds, and the instance then only reads them. The camera and convert-video presenters
 * get the AppComponent's SettingStore and then go through the module's factory methods, while the
 * product presenter is created with no arguments. Nothing is cached, so every inject call creates
 * new presenters.
 */
package company.brother.reversevideo.injection;

import company.brother.reversevideo.di.provider.ActivityModule;
import company.brother.reversevideo.di.provider.CameraFactory;
import company.brother.reversevideo.di.provider.ConvertVideoFactory;
import company.brother.reversevideo.features.camera.CameraActivity;
import company.brother.reversevideo.features.camera.CameraContract;
import company.brother.reversevideo.features.camera.CameraPresenter;
import company.brother.reversevideo.features.camera.CameraPresenterInjector;
import company.brother.reversevideo.features.convertvideo.ConvertVideoActivity;
import company.brother.reversevideo.features.convertvideo.ConvertVideoContract;
import company.brother.reversevideo.features.convertvideo.ConvertVideoPresenter;
import company.brother.reversevideo.features.convertvideo.PresenterInjector;
import company.brother.reversevideo.features.product.ProductActivity;
import company.brother.reversevideo.features.product.ProductPresenter;
import company.brother.reversevideo.features.product.ProductPresenterInjector;
import dagger.internal.Preconditions;

public final class ActivityInjectorImpl implements ActivityInjector {

  /**
   * Passed as the module argument to CameraFactory and ConvertVideoFactory.
   */
  private ActivityModule module;

  /**
   * Source of the SettingStore given to the camera and convert-video presenters. It is read on
   * every inject call, not at construction.
   */
  private AppComponent dependencies;

  private ActivityInjectorImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.module = builder.module;

    this.dependencies = builder.dependencies;
  }

  /**
   * The presenter handed to the helper is whatever cameraFactory returns, built anew for this
   * call.
   */
  private CameraActivity injectCameraActivity(CameraActivity instance) {
    CameraPresenterInjector.injectPresenter(instance, cameraFactory());
    return instance;
  }

  /**
   * If dependencies returns a null SettingStore, checkNotNull throws NullPointerException with
   * this message, so the presenter is never constructed with null.
   */
  private CameraPresenter<CameraContract.View2> provideCameraPresenter() {
    return new CameraPresenter<CameraContract.View2>(
        Preconditions.checkNotNull(
            dependencies.settingStore(),
            "Cannot return null from a non-@Nullable component method"));
  }

  private ConvertVideoActivity injectConvertVideoActivity(ConvertVideoActivity instance) {
    PresenterInjector.injectPresenter(instance, convertVideoFactory());
    return instance;
  }

  /**
   * ProductPresenter needs no dependencies, so neither module nor dependencies is read for this
   * activity.
   */
  private ProductActivity injectProductActivity(ProductActivity instance) {
    ProductPresenterInjector.injectPresenter(
        instance, new ProductPresenter<>());
    return instance;
  }

  /**
   * Builds the concrete CameraPresenter first, then hands it with the module to
   * CameraFactory.provideCamera, whose result is the presenter that gets injected.
   */
  private CameraContract.Presenter<CameraContract.View2> cameraFactory() {
    return CameraFactory.provideCamera(module, provideCameraPresenter());
  }

  private ConvertVideoPresenter<ConvertVideoContract.View2> provideConvertVideoPresenter() {
    return new ConvertVideoPresenter<ConvertVideoContract.View2>(
        Preconditions.checkNotNull(
            dependencies.settingStore(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Takes the same two-step path as cameraFactory: a new ConvertVideoPresenter is built and passed
   * with the module to ConvertVideoFactory.
   */
  private ConvertVideoContract.Presenter<ConvertVideoContract.View2> convertVideoFactory() {
    return ConvertVideoFactory.provideConvertVideo(module, provideConvertVideoPresenter());
  }

  @Override
  public void inject(CameraActivity activity) {
    injectCameraActivity(activity);
  }

  @Override
  public void inject(ConvertVideoActivity activity) {
    injectConvertVideoActivity(activity);
  }

  @Override
  public void inject(ProductActivity activity) {
    injectProductActivity(activity);
  }

  public static final class Builder {

    private ActivityModule module;

    private AppComponent dependencies;

    private Builder() {}

    /**
     * Both checks run before construction, so an instance always holds a non-null module and
     * non-null dependencies. When both are missing, the exception names ActivityModule because it
     * is checked first.
     */
    public ActivityInjector build() {
      if (module == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (dependencies == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new ActivityInjectorImpl(this);
    }

    public Builder dependencies(AppComponent dependencies) {
      // checkNotNull rejects null at once with NullPointerException. Calling the setter again
      // replaces the earlier value.
      this.dependencies = Preconditions.checkNotNull(dependencies);
      return this;
    }

    public Builder module(ActivityModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
