package company.brother.reversevideo.base;

/**
 * Takes over the back key of a BaseActivity (see BaseActivity.setBackPressListener).
 */
public interface BackPressListener {

    /**
     * Replaces the default back handling; the listener must close the screen itself.
     */
    void handleBackPress();
}
