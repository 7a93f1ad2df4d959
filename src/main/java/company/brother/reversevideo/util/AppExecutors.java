/*
 * Holds three executors: a single-thread one for disk work, a four-thread pool, and one that runs
 * work on the Android main thread. Getters expose the disk and main-thread executors.
 */
package company.brother.reversevideo.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    /**
     * One thread, so disk jobs run one at a time in submission order.
     */
    private final Executor diskIo;

    private final Executor background;
    private final Executor mainThread;

    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(4), new MainThreadExecutor());
    }

    private AppExecutors(Executor diskIo, Executor background, Executor mainThread) {
        this.diskIo = diskIo;
        this.background = background;
        this.mainThread = mainThread;
    }

    public Executor getDiskIo() {
        return diskIo;
    }

    public Executor getMainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting queues the runnable on the main looper, so it runs later even when execute
            // is called from the main thread.
            handler.post(command);
        }
    }
}
