/*
 * Starts a command with a ProgressListener for its updates, cancels one by id, and reports whether
 * it is busy.
 */
package company.brother.reversevideo.task.command;

import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;

// executing command on a queue
public interface CommandProcessor {

    void start(Command command, ProgressListener listener);

    void cancel(String commandId);

    boolean isRunning();
}
