/*
 * Presenter for the select-video view that adds nothing to BasePresenter beyond meeting the
 * contract type.
 */
package company.brother.reversevideo.features.selectvideo;

import company.brother.reversevideo.base.BasePresenter;

public class SelectPresenter<V extends SelectContract.SelectView> extends BasePresenter<V> implements SelectContract.SelectPresenterContract<V>{

    public SelectPresenter() {
    }
}
