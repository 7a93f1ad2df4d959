package company.brother.reversevideo.externallib.processvideo.task.base;

import java.io.Serializable;

/**
 * A task's state, broadcast from the service to the screen that follows it: path is the id of the
 * task, status is -1 for failed, 0 for a progress update (progress in percent) and 1 for
 * finished.
 */
public class ProcessMessage implements Serializable {

    /**
     * The task id; the screen matches messages by it.
     */
    private final String path;
    private final int status;
    private final int progress;

    /**
     * Serializable so it fits in an intent extra; progress counts only when status is 0.
     */
    public ProcessMessage(String path, int status, int progress) {
        this.path = path;
        this.status = status;
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
