// Stand-in for the FFmpeg Android wrapper's nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler (not
// served by any registry here): what a command reports, on the main thread; every method is empty
// until overridden.
package nl.bravobit.ffmpeg;

/**
 * No onStart or onFinish, unlike the library.
 */
public class ExecuteBinaryResponseHandler {
    /** One line of ffmpeg's output (stdout and stderr merged), e.g. a "frame= ... time=..." line. */
    public void onProgress(String message) {
    }

    /** ffmpeg exited with 0; message is its whole output. */
    public void onSuccess(String message) {
    }

    /** ffmpeg exited with another code or could not be started; message is its whole output. */
    public void onFailure(String message) {
    }
}
