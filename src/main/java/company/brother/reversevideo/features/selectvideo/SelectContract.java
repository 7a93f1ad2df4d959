/*
 * Marker interfaces tying the select-video view to its presenter type; they add no methods.
 */
package company.brother.reversevideo.features.selectvideo;

import company.brother.reversevideo.base.BaseView;
import company.brother.reversevideo.base.Presenter;

public interface SelectContract {

    interface SelectView extends BaseView {

    }

    interface SelectPresenterContract<V extends SelectView> extends Presenter<V> {

    }
}
