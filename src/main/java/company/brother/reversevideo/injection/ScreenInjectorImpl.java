/*
 * Sets up six screen fragments by building each one's presenter or store and passing it to that
 * fragment's static binder or injector helper. The main and history presenters take the
 * FileManager, and the about presenter takes the OpenSourceLoader. The setting screen receives the
 * SettingStore itself rather than a presenter, while the select-video and splash presenters are
 * built with no dependencies. The main, history and select-video presenters are then routed
 * through FragmentModule factories. Every inject call builds new presenters, and only objects
 * returned by the AppComponent can be shared. The Builder requires both a FragmentModule and an
 * AppComponent.
 */
package company.brother.reversevideo.injection;

import company.brother.reversevideo.di.provider.FragmentModule;
import company.brother.reversevideo.di.provider.HistoryFactory;
import company.brother.reversevideo.di.provider.MainFactory;
import company.brother.reversevideo.di.provider.SelectVideoFactory;
import company.brother.reversevideo.features.about.AboutContract;
import company.brother.reversevideo.features.about.AboutFragment;
import company.brother.reversevideo.features.about.AboutFragmentBinder;
import company.brother.reversevideo.features.about.AboutPresenter;
import company.brother.reversevideo.features.history.HistoryContract;
import company.brother.reversevideo.features.history.HistoryFragment;
import company.brother.reversevideo.features.history.HistoryPresenter;
import company.brother.reversevideo.features.history.HistoryPresenterBinder;
import company.brother.reversevideo.features.main.MainContract;
import company.brother.reversevideo.features.main.MainFragment;
import company.brother.reversevideo.features.main.MainPresenter;
import company.brother.reversevideo.features.main.MainPresenterInjector;
import company.brother.reversevideo.features.selectvideo.SelectContract;
import company.brother.reversevideo.features.selectvideo.SelectFragmentInjector;
import company.brother.reversevideo.features.selectvideo.SelectPresenter;
import company.brother.reversevideo.features.selectvideo.SelectVideoFragment;
import company.brother.reversevideo.features.setting.SettingFragment;
import company.brother.reversevideo.features.setting.SettingFragmentInjector;
import company.brother.reversevideo.features.splash.SplashFragment;
import company.brother.reversevideo.features.splash.SplashFragmentBinder;
import company.brother.reversevideo.features.splash.SplashPresenterImpl;
import dagger.internal.Preconditions;

public final class ScreenInjectorImpl implements ScreenInjector {

    /**
     * Given to MainFactory, HistoryFactory and SelectVideoFactory together with each concrete
     * presenter.
     */
    private FragmentModule screenModule;

    /**
     * Asked for the FileManager, SettingStore or OpenSourceLoader each time a fragment is
     * injected.
     */
    private AppComponent dependencies;

    private ScreenInjectorImpl(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.screenModule = builder.screenModule;

        this.dependencies = builder.dependencies;
    }

    /**
     * AboutPresenter takes the OpenSourceLoader from openSourceLoader(), which AppComponentImpl
     * caches.
     */
    private AboutFragment injectAboutFragment(AboutFragment instance) {
        AboutFragmentBinder.injectPresenter(instance, provideAboutPresenter());
        return instance;
    }

    private HistoryFragment injectHistoryFragment(HistoryFragment instance) {
        HistoryPresenterBinder.bindPresenter(instance, historyFactory());
        return instance;
    }

    /**
     * Builds a MainPresenter from the FileManager, passes it through MainFactory, and injects the
     * factory's result.
     */
    private MainFragment injectMainFragment(MainFragment instance) {
        MainPresenterInjector.injectPresenter(instance, mainFactory());
        return instance;
    }

    private MainPresenter<MainContract.View2> provideMainPresenter() {
        // If dependencies returns a null FileManager, this throws NullPointerException before any
        // presenter exists.
        return new MainPresenter<MainContract.View2>(
                Preconditions.checkNotNull(
                        dependencies.fileManager(),
                        "Cannot return null from a non-@Nullable component method"));
    }

    private SelectVideoFragment injectSelectVideoFragment(SelectVideoFragment instance) {
        SelectFragmentInjector.bindPresenter(instance, selectVideoFactory());
        return instance;
    }

    /**
     * Unlike the other screens, no presenter is created here. The fragment gets the SettingStore
     * directly, after the same null check.
     */
    private SettingFragment injectSettingFragment(SettingFragment instance) {
        SettingFragmentInjector.injectSettings(instance,
                Preconditions.checkNotNull(
                        dependencies.settingStore(),
                        "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * SplashPresenterImpl is created with no arguments, so neither the module nor dependencies is
     * read for this fragment.
     */
    private SplashFragment injectSplashFragment(SplashFragment instance) {
        SplashFragmentBinder.injectPresenter(instance,
                new SplashPresenterImpl<>());
        return instance;
    }

    private MainContract.Presenter<MainContract.View2> mainFactory() {
        return MainFactory.provideMainPresenter(screenModule, provideMainPresenter());
    }

    private SelectContract.SelectPresenterContract<SelectContract.SelectView> selectVideoFactory() {
        // SelectPresenter takes no constructor arguments. Only the module is involved, through
        // SelectVideoFactory.
        return SelectVideoFactory.provideSelectPresenter(screenModule, new SelectPresenter<SelectContract.SelectView>());
    }

    private HistoryPresenter<HistoryContract.HistoryView> provideHistoryPresenter() {
        // Follows the same null rule as provideMainPresenter: a null FileManager throws
        // NullPointerException here.
        return new HistoryPresenter<HistoryContract.HistoryView>(
                Preconditions.checkNotNull(
                        dependencies.fileManager(),
                        "Cannot return null from a non-@Nullable component method"));
    }

    private HistoryContract.Presenter<HistoryContract.HistoryView> historyFactory() {
        // HistoryPresenterBinder.bindPresenter receives the value returned by HistoryFactory, not
        // the raw HistoryPresenter.
        return HistoryFactory.provideHistoryPresenter(screenModule, provideHistoryPresenter());
    }

    private AboutPresenter<AboutContract.View> provideAboutPresenter() {
        // The OpenSourceLoader is null-checked before AboutPresenter is constructed. A null makes
        // checkNotNull throw NullPointerException.
        return new AboutPresenter<AboutContract.View>(
                Preconditions.checkNotNull(
                        dependencies.openSourceLoader(),
                        "Cannot return null from a non-@Nullable component method"));
    }

    @Override
    public void inject(AboutFragment activity) {
        injectAboutFragment(activity);
    }

    @Override
    public void inject(HistoryFragment activity) {
        injectHistoryFragment(activity);
    }

    @Override
    public void inject(MainFragment activity) {
        injectMainFragment(activity);
    }

    @Override
    public void inject(SelectVideoFragment activity) {
        injectSelectVideoFragment(activity);
    }

    @Override
    public void inject(SettingFragment activity) {
        injectSettingFragment(activity);
    }

    @Override
    public void inject(SplashFragment activity) {
        injectSplashFragment(activity);
    }

    public static final class Builder {

        private FragmentModule screenModule;

        private AppComponent dependencies;

        private Builder() {
        }

        /**
         * screenModule is checked first, so when neither value was set the exception names
         * FragmentModule.
         */
        public ScreenInjector build() {
            if (screenModule == null) {
                throw new IllegalStateException(FragmentModule.class.getCanonicalName()
                        + " must be set");
            }
            if (dependencies == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName()
                        + " must be set");
            }
            return new ScreenInjectorImpl(this);
        }

        public Builder dependencies(AppComponent dependencies) {
            // Rejects null immediately with NullPointerException. A later call replaces the
            // earlier component.
            this.dependencies = Preconditions.checkNotNull(dependencies);
            return this;
        }

        /**
         * Same rule as dependencies: null is rejected at once, and a repeated call overwrites the
         * earlier value.
         */
        public Builder screenModule(FragmentModule screenModule) {
            this.screenModule = Preconditions.checkNotNull(screenModule);
            return this;
        }
    }
}
