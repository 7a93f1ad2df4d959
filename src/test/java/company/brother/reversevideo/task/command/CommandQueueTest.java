package company.brother.reversevideo.task.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;

/** The queue rules ProcessorService rests on: one command at a time, in turn; cancel; the empty listener. */
public class CommandQueueTest {
    private final List<String> started = new ArrayList<>();
    private final List<String> cancelled = new ArrayList<>();
    private String running;
    /** Set when a command is to end while it is being started, as when it fails at once. */
    private boolean endAtOnce;
    /** Runs one command at a time, as VideoTaskManager does; the test ends the running one. */
    private final CommandProcessor processor = new CommandProcessor() {
        @Override public void start(Command command, ProgressListener listener) {
            running = command.getId();
            started.add(running);
            if (endAtOnce) {
                running = null;
                listener.onComplete(command.getId());
            }
        }
        @Override public void cancel(String id) {
            cancelled.add(id);
            running = null;
        }
        @Override public boolean isRunning() {
            return running != null;
        }
    };
    private final List<String> events = new ArrayList<>();
    private final CommandQueueImpl queue = new CommandQueueImpl(processor);

    {
        queue.setListener(new ProcessListener() {
            @Override public void onProgress(Command command, int progress) {
                events.add("progress " + progress);
            }
            @Override public void onError(Command command, String errorMessage) {
                events.add("error " + command.getId());
            }
            @Override public void onComplete(Command command) {
                events.add("complete " + command.getId() + " " + command.getProgress());
            }
        });
        queue.addEmptyListener(() -> events.add("empty"));
    }

    private String add() {
        Command command = new ReverseCommand.ReverseCommandBuilder(null, null).build();
        queue.add(command);
        return command.getId();
    }

    @Test
    public void pendingCommandsRunOneAtATimeInTheOrderAdded() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 8; i++) ids.add(add());
        assertEquals(ids.subList(0, 1), started);
        assertEquals(0, queue.get(ids.get(1)).getProgress());

        queue.onProgress(ids.get(0), 40);
        running = null;
        queue.onComplete(ids.get(0));
        running = null;
        queue.onError(ids.get(1), "failed");
        assertEquals(Arrays.asList("progress 40", "complete " + ids.get(0) + " 2", "error " + ids.get(1)), events);
        assertNull(queue.get(ids.get(1)));
        assertEquals(1, queue.get(ids.get(2)).getProgress());
        for (String id : ids.subList(2, 8)) {
            running = null;
            queue.onComplete(id);
        }
        assertEquals(ids, started);
        // the queue tells it is empty once, when the last command ends
        assertEquals(1, events.stream().filter("empty"::equals).count());
        assertEquals("empty", events.get(events.size() - 1));
    }

    @Test
    public void commandsThatEndWhileStartingLetTheRestRun() {
        String first = add();
        List<String> rest = Arrays.asList(add(), add(), add());
        endAtOnce = true;
        running = null;
        queue.onComplete(first);
        assertEquals(rest, started.subList(1, 4));
        assertTrue(queue.isIdle());
    }

    @Test
    public void cancelDropsAPendingCommandUnstartedAndStopsARunningOne() {
        String first = add();
        String second = add();
        String third = add();
        List<String> seen = new ArrayList<>();
        queue.cancel(second, () -> seen.add(queue.get(second).getId()));
        // the callback still finds the command; a pending one never reaches the processor
        assertEquals(Arrays.asList(second), seen);
        assertNull(queue.get(second));
        assertEquals(Arrays.asList(first), started);

        queue.cancel(first, () -> { });
        assertEquals(Arrays.asList(first), cancelled);
        assertEquals(Arrays.asList(first, third), started);
        assertNotNull(queue.get(third));
        queue.cancel(third, () -> { });
        assertEquals(Arrays.asList("empty"), events);
    }
}
