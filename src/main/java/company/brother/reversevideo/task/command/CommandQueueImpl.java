/*
 * Feeds commands in turn to a CommandProcessor and relays its callbacks to a ProcessListener. add
 * puts a command in the insertion-ordered pending map and calls runPending, which moves commands
 * to the running map and starts them while the processor is free, passing this object as their
 * ProgressListener. Each error, completion or cancel removes the command through finish, which
 * tells the empty listeners once both maps are empty, and then calls runPending again so the next
 * command starts. setListener needs to be called before any command reports back, because the
 * callbacks use that listener directly.
 */
package company.brother.reversevideo.task.command;

import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandQueueImpl implements CommandQueue, ProgressListener, Serializable {

    // pending queue
    private Map<String, Command> pending;

    // running queue
    private Map<String, Command> running;

    // listeners notified when both queues are empty
    private List<EmptyListener> emptyListeners;

    // progress listener
    private ProcessListener listener;

    // command processor
    private CommandProcessor processor;


    public CommandQueueImpl(CommandProcessor processor) {

        this.pending = new LinkedHashMap<>();
        this.running = new HashMap<>();

        this.emptyListeners = new ArrayList<>();
        this.processor = processor;
    }

    /**
     * Removes the entry whose key equals id and reports whether one was found; keys are unique, so
     * the scan stops at the first match.
     */
    private boolean removeFromMap(Map<String, Command> map, String id) {
        boolean removed = false;
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Command> entry = (Map.Entry<String, Command>) it.next();
            if (entry.getKey().equals(id)) {
                it.remove();
                removed = true;
                break;
            }
        }
        return removed;
    }


    private void finish(String id) {

        // A command is in at most one map; pending is tried first and running only when nothing
        // was removed there.
        if (!removeFromMap(pending, id)) {
            removeFromMap(running, id);
        }
        // if queue is empty, notify all listener
        if (isIdle()) {
            for (EmptyListener listener : emptyListeners) {
                listener.onEmpty();
            }
        }
    }

    @Override
    public Command get(String id) {
        Command command = running.get(id);
        return command == null ? pending.get(id) : command;
    }

    // dispatch pending commands while the processor is free
    public void runPending() {
        // Pending commands keep insertion order, so they are dispatched in turn.
        Iterator it = pending.entrySet().iterator();
        while (it.hasNext() && !processor.isRunning()) {
            Map.Entry<String, Command> pair = (Map.Entry<String, Command>) it.next();
            Command command = pair.getValue();

            // set default progress is running
            command.setProgress(1);

            // Moved to running before start, with progress already set to 1, so a callback fired
            // during start finds it and cancel knows it was started.
            running.put(command.getId(), command);
            it.remove();

            // run this command with processor
            processor.start(command, this);
            // A command that ended during start has run this loop again, so the map is read anew.
            it = pending.entrySet().iterator();
        }
    }

    @Override
    public void add(Command command) {
        pending.put(command.getId(), command);
        runPending();
    }

    @Override
    public void setListener(ProcessListener listener) {
        this.listener = listener;
    }

    @Override
    public void addEmptyListener(EmptyListener listener) {

        this.emptyListeners.add(listener);
    }

    @Override
    public void onProgress(String id, int progress) {
        listener.onProgress(get(id), progress);
    }

    @Override
    public void onError(String id, String message) {
        listener.onError(get(id), message);
        finish(id);
        runPending();
    }

    @Override
    public void cancel(String id, CancelCallback callback) {
        Command command = get(id);
        // Only a started command is passed to the processor; a pending one, at progress 0, is
        // simply dropped by finish below.
        if (command != null && command.getProgress() == 1) {
            processor.cancel(id);
        }

        callback.onCancelCompleted();

        finish(id);
        runPending();
    }

    @Override
    public void onComplete(String id) {

        Command command = get(id);
        // Looked up before finish removes it, so the listener receives the command with progress
        // 2.
        command.setProgress(2);

        listener.onComplete(command);
        finish(id);
        runPending();
    }

    public boolean isIdle() {
        return running.isEmpty() && pending.isEmpty();
    }
}
