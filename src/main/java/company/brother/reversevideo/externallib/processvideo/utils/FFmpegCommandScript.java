package company.brother.reversevideo.externallib.processvideo.utils;

/**
 * Builds FFmpeg argument arrays in native code; the class load fails if the library cannot be
 * loaded.
 */
public class FFmpegCommandScript {

    static {
        System.loadLibrary("ffmpegscript-lib");
    }

    private static FFmpegCommandScript instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized FFmpegCommandScript getInstance() {
        if (instance == null) {
            instance = new FFmpegCommandScript();
        }
        return instance;
    }

    /**
     * @param source          input video path
     * @param output          output video path
     * @param segmentDuration segment duration
     * @return command arguments interpreted by <code>FFmpeg</code>
     */
    public native String[] splitScript(String source, String output, String preset, boolean hasAudio, int quality, int speed, int segmentDuration);

    /**
     * Argument order differs from the Java callers' order: preset comes before hasAudio.
     */
    public native String[] reverseScript(String source, String output, String preset, boolean hasAudio, int quality, int speed);

    /**
     * @param sources input video paths
     * @param output  output video path
     * @return command arguments interpreted by <code>FFmpeg</code>
     */
    public native String[] concatScript(String[] sources, String output, String preset, boolean hasAudio, int quality, int speed);
}
