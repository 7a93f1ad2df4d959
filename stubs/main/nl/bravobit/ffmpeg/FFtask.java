// Stand-in for the FFmpeg Android wrapper's nl.bravobit.ffmpeg.FFtask (not served by any registry
// here): a handle on one running ffmpeg command.
package nl.bravobit.ffmpeg;

public interface FFtask {
    /** Asks ffmpeg to stop cleanly, as pressing "q" does: it then closes its output and exits. */
    void sendQuitSignal();
}
