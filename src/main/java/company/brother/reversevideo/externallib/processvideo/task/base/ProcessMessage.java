package company.brother.reversevideo.externallib.processvideo.task.base;

import java.io.Serializable;

/**
 * A task's state, broadcast from the service to the screen that follows it: path is the id of the
 * task, command is -1 for failed, 0 for a progress update (progress in percent) and 1 for
 * finished.
 */
public class ProcessMessage implements Serializable {

    private final String path;
    private final int command;
    private final int progress;

    public ProcessMessage(String path, int command, int progress) {
        this.path = path;
        this.command = command;
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public int getCommand() {
        return command;
    }

    public int getProgress() {
        return progress;
    }
}
