package company.brother.reversevideo.externallib.processvideo.task.base;

/**
 * This class describes video processing task
 */
public interface VideoTask {
    /**
     * Get specific id of task
     */
    String getTaskId();

    /**
     * Set listener to receive progress of the task
     */
    void setListener(ProgressListener listener);

    /**
     * Stops the task; implementations here also delete their temporary directories.
     */
    void cancel();
}
