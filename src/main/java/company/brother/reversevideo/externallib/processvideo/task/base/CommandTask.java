package company.brother.reversevideo.externallib.processvideo.task.base;

import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

import company.brother.reversevideo.util.MediaUtils;

/**
 * Task type based on FFmpeg's command-line.
 */
public abstract class CommandTask extends BaseVideoTask {
    private FFmpeg executor;
    private FFtask session;

    public CommandTask(FFmpeg executor, Object source, Object output, boolean hasAudio, int audioBitrate, int videoBitrate, String resolution) {
        super(source, output, hasAudio, audioBitrate, videoBitrate,resolution);
        this.executor = executor;
    }

    /**
     * Parses the time value that follows "time=" in a log line
     *
     * @param log log line containing "time="
     */
    protected long parseLogTime(String log) {
        // Reads the 11 characters after the last "time=", e.g. "00:00:04.52" from
        // "time=00:00:04.52 bitrate=". A log line shorter than that throws
        // StringIndexOutOfBoundsException.
        return MediaUtils.parseTimeToMs(log.substring(log.lastIndexOf("time=") + 5, log.lastIndexOf("time=") + 16));
    }

    /**
     * Runs the given command and returns its session
     */
    protected abstract FFtask executeCommand(String[] commands);

    protected void setSession(FFtask session) {
        this.session = session;
    }

    protected FFmpeg getExecutor() {
        return executor;
    }

    /**
     * Does nothing unless the executor still tracks the session; a cancel before any session was
     * set depends on how the executor treats null.
     */
    @Override
    public void cancel() {
        if (executor.isCommandRunning(session)) {
            session.sendQuitSignal();
            executor.killRunningProcesses(session);
        }
    }
}
