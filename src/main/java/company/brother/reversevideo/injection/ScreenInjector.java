/*
 * Declares one inject overload per screen fragment type, six in all. A caller passes the fragment,
 * and its dependencies are set in place with no return value.
 */
package company.brother.reversevideo.injection;

import company.brother.reversevideo.features.about.AboutFragment;
import company.brother.reversevideo.features.history.HistoryFragment;
import company.brother.reversevideo.features.main.MainFragment;
import company.brother.reversevideo.features.selectvideo.SelectVideoFragment;
import company.brother.reversevideo.features.setting.SettingFragment;
import company.brother.reversevideo.features.splash.SplashFragment;

public interface ScreenInjector {

    void inject(AboutFragment activity);

    void inject(HistoryFragment activity);

    void inject(MainFragment activity);

    void inject(SelectVideoFragment activity);

    void inject(SettingFragment activity);

    void inject(SplashFragment activity);
}
