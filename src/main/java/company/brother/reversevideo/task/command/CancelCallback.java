/*
 * Callback invoked once a queue has finished handling a cancel request.
 */
package company.brother.reversevideo.task.command;

public interface CancelCallback {

    void onCancelCompleted();
}
