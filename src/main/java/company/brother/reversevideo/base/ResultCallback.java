package company.brother.reversevideo.base;

/**
 * Receives the result of an asynchronous load.
 */
public interface ResultCallback {

    /**
     * The about screen receives the open-source notices as HTML here.
     */
    void onResult(String result);
}
