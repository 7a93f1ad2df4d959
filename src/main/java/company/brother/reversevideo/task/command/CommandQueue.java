package company.brother.reversevideo.task.command;

// queue for command to process
public interface CommandQueue {

    // set listener
    void setListener(ProcessListener listener);

    // set empty listener
    void addEmptyListener(EmptyListener listener);

    // retrieve command from queue
    Command get(String id);

    // add command to queue
    void add(Command command);

    /**
     * Removes the command whether pending or running and reports completion through the callback.
     */
    void cancel(String id, CancelCallback callback);

}
