package company.brother.reversevideo.base;

/**
 * Holds the attached view; subclasses check isAttached() before touching it from callbacks that
 * may arrive after the screen is gone.
 */
public abstract class BasePresenter<V extends BaseView> implements Presenter<V> {

    protected V view;

    @Override
    public void attach(V view) {
        this.view = view;
    }

    @Override
    public void detach() {
        // From here isAttached is false, and late callbacks must skip the view.
        view = null;
    }

    @Override
    public boolean isAttached() {
        return view != null;
    }
}
