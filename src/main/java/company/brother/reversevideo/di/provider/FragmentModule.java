/*
 * Dagger module for presenters used by fragments. It binds the history, main and select presenter
 * contracts, each typed to its view interface, to the concrete presenter classes the graph builds.
 * Every provider method returns its argument unchanged. The module is built from a
 * FragmentManager.
 */
package company.brother.reversevideo.di.provider;

import androidx.fragment.app.FragmentManager;

import company.brother.reversevideo.features.history.HistoryContract;
import company.brother.reversevideo.features.history.HistoryPresenter;
import company.brother.reversevideo.features.main.MainContract;
import company.brother.reversevideo.features.main.MainPresenter;
import company.brother.reversevideo.features.selectvideo.SelectContract;
import company.brother.reversevideo.features.selectvideo.SelectPresenter;
import dagger.Module;
import dagger.Provides;

@Module
public class FragmentModule {
    FragmentManager fragmentManager;

    /**
     * The constructor argument means Dagger cannot instantiate this module itself; the caller
     * supplies it when building the graph.
     */
    public FragmentModule(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The parameter is named mainPresenter but carries the HistoryPresenter; it is returned as the
     * history contract.
     */
    @Provides
    HistoryContract.Presenter<HistoryContract.HistoryView> provideHistoryPresenter(HistoryPresenter<HistoryContract.HistoryView> mainPresenter) {
        return mainPresenter;
    }

    @Provides
    MainContract.Presenter<MainContract.View2> provideMainPresenter(MainPresenter<MainContract.View2> mainPresenter) {
        return mainPresenter;
    }

    @Provides
    SelectContract.SelectPresenterContract<SelectContract.SelectView> provideSelectPresenter(SelectPresenter<SelectContract.SelectView> selectPresenter) {
        return selectPresenter;
    }
}
