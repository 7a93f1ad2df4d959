/*
 * View contract for the splash screen; it adds no methods to BaseView.
 */
package company.brother.reversevideo.features.splash;

import company.brother.reversevideo.base.BaseView;

public interface SplashView extends BaseView {

}
