package company.brother.reversevideo.task.command;

// alert that command queue is empty
public interface EmptyListener {

    /**
     * Fires each time both pending and running queues become empty.
     */
    void onEmpty();
}
