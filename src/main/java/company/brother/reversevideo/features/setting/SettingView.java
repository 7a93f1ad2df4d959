/*
 * Marker interface extending BaseView, with no members of its own.
 */
package company.brother.reversevideo.features.setting;

import company.brother.reversevideo.base.BaseView;

public interface SettingView extends BaseView {
}
