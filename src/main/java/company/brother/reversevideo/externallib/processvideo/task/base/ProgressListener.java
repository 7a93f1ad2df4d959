package company.brother.reversevideo.externallib.processvideo.task.base;

/**
 * Receiver to get current progress of a video task
 */
public interface ProgressListener {
    /**
     * Progress is a percentage, normally 0-100.
     */
    void onProgress(String id, int progress);

    void onError(String id, String message);

    void onComplete(String id);

}
