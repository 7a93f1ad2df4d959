package company.brother.reversevideo.base;

/**
 * A presenter talks to its view only between attach and detach.
 */
public interface Presenter<V extends BaseView> {

    void attach(V view);

    void detach();

    /**
     * False before attach and after detach.
     */
    boolean isAttached();
}
