package company.brother.reversevideo.task.command;

// listener for command process, including progress, error, and finish states
public interface ProcessListener {

    // update progress
    void onProgress(Command command, int progress);

    // notify error
    void onError(Command command, String errorMessage);

    // notify complete
    void onComplete(Command command);

}
