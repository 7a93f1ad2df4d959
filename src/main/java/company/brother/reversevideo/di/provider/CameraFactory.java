/*
 * Supplies the camera presenter contract by resolving a CameraPresenter from the stored Provider
 * and passing it through ActivityModule.provideCameraPresenter. The result is null-checked. get()
 * and the two static methods form one chain: get() calls provideCameraFromProvider, which calls
 * provideCamera.
 */
package company.brother.reversevideo.di.provider;

import company.brother.reversevideo.features.camera.CameraContract;
import company.brother.reversevideo.features.camera.CameraPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the camera presenter binding; holds the module and provider passed to it.
 */
public final class CameraFactory implements Factory<CameraContract.Presenter<CameraContract.View2>> {
	private final ActivityModule module;
	private final Provider<CameraPresenter<CameraContract.View2>> provider;

	public CameraFactory(ActivityModule module, Provider<CameraPresenter<CameraContract.View2>> provider) {
		this.module = module;
		this.provider = provider;
	}

	public static CameraContract.Presenter<CameraContract.View2> provideCamera(ActivityModule module, CameraPresenter<CameraContract.View2> provider) {
		// The module returns its argument unchanged, so this check fails only if the provider
		// yielded null; it then throws a NullPointerException with this message.
		return Preconditions.checkNotNull(module.provideCameraPresenter(provider), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static CameraContract.Presenter<CameraContract.View2> provideCameraFromProvider(ActivityModule module, Provider<CameraPresenter<CameraContract.View2>> provider) {
		// Calls provider.get() once per call; each get() on this factory therefore returns
		// whatever a fresh provider lookup gives.
		return provideCamera(module, provider.get());
	}

	@Override
	public CameraContract.Presenter<CameraContract.View2> get() {
		return provideCameraFromProvider(module, provider);
	}
}
