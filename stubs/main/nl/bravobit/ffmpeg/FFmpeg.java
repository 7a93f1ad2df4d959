// Stand-in for the FFmpeg Android wrapper's nl.bravobit.ffmpeg.FFmpeg (not served by any registry
// here): runs the machine's own ffmpeg (found on PATH, else /usr/bin/ffmpeg) with the given
// arguments in a process of its own. A background thread reads its output (stderr merged) and
// posts to the main looper: onProgress for each line, then onSuccess or onFailure by exit
// code. After killRunningProcesses nothing more is reported for that task.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;

    private final String binary = findBinary();

    private FFmpeg() {
    }

    /**
     * The context is ignored here; the library's getInstance uses it to reach its own bundled
     * binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Only checks that the host binary can run; the library also checks the device's CPU.
     */
    public boolean isSupported() {
        return new File(binary).canExecute();
    }

    public FFtask execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        List<String> command = new ArrayList<>();
        command.add(binary);
        command.addAll(Arrays.asList(cmd));
        Task task = new Task(handler);
        try {
            task.process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            task.report(() -> handler.onFailure(String.valueOf(e.getMessage())));
            return task;
        }
        Thread reader = new Thread(task::readOutput, "ffmpeg-output");
        reader.setDaemon(true);
        reader.start();
        return task;
    }

    public boolean isCommandRunning(FFtask task) {
        return task instanceof Task && ((Task) task).isAlive();
    }

    public boolean killRunningProcesses(FFtask task) {
        if (!(task instanceof Task)) {
            return false;
        }
        Task running = (Task) task;
        running.killed = true;
        if (running.process != null && running.process.isAlive()) {
            running.process.destroy();
            return true;
        }
        return false;
    }

    private static String findBinary() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File candidate = new File(dir, "ffmpeg");
                if (candidate.canExecute()) {
                    return candidate.getAbsolutePath();
                }
            }
        }
        return "/usr/bin/ffmpeg";
    }

    private static final class Task implements FFtask {
        // made per command, so a test's fresh main looper is the one posted to
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ExecuteBinaryResponseHandler handler;
        private volatile Process process;
        private volatile boolean killed;

        Task(ExecuteBinaryResponseHandler handler) {
            this.handler = handler;
        }

        boolean isAlive() {
            return process != null && process.isAlive();
        }

        /** Posts to the main looper unless the task was killed by then. */
        void report(Runnable callback) {
            mainHandler.post(() -> {
                if (!killed) {
                    callback.run();
                }
            });
        }

        void readOutput() {
            StringBuilder output = new StringBuilder();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    report(() -> handler.onProgress(progress));
                }
            } catch (IOException ignored) {
                // the stream closes when the process is destroyed
            }
            int exitCode;
            try {
                exitCode = process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                exitCode = -1;
            }
            final String message = output.toString();
            if (exitCode == 0) {
                report(() -> handler.onSuccess(message));
            } else {
                report(() -> handler.onFailure(message));
            }
        }

        @Override
        public void sendQuitSignal() {
            Process p = process;
            if (p == null || !p.isAlive()) {
                return;
            }
            try {
                OutputStream in = p.getOutputStream();
                in.write('q');
                in.flush();
            } catch (IOException ignored) {
                // ffmpeg has already closed its input
            }
        }
    }
}
