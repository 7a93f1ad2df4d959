package company.brother.reversevideo.externallib.processvideo.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the FFmpeg argument arrays of the video tasks (without the program name). Every command
 * overwrites its output and encodes H.264 (libx264) with AAC audio. The common parameters:
 * resolution is "WIDTHxHEIGHT" (the picture is scaled into it, keeping its aspect ratio, and
 * padded; anything else leaves the size as it is), hasAudio false drops the sound, and both
 * bitrates are in kbit/s.
 */
public class FFmpegCommandScript {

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
     * @param output          output path pattern with a number field, e.g. "dir/split_video%03d.mp4"
     * @param segmentDuration segment duration in seconds
     * @return command arguments interpreted by <code>FFmpeg</code>
     */
    public String[] splitScript(String source, String output, String resolution, boolean hasAudio, int audioBitrate, int videoBitrate, int segmentDuration) {
        List<String> args = new ArrayList<>(Arrays.asList("-y", "-i", source));
        addStreams(args, hasAudio);
        String scale = scaleFilter(resolution);
        if (scale != null) {
            args.addAll(Arrays.asList("-vf", scale));
        }
        addEncoders(args, hasAudio, audioBitrate, videoBitrate);
        // A key frame at every cut, so each segment is exactly segmentDuration long and starts at 0.
        args.addAll(Arrays.asList(
                "-force_key_frames", "expr:gte(t,n_forced*" + segmentDuration + ")",
                "-f", "segment",
                "-segment_time", String.valueOf(segmentDuration),
                "-reset_timestamps", "1",
                output));
        return args.toArray(new String[0]);
    }

    /**
     * Plays the video (and its sound, when kept) backwards.
     */
    public String[] reverseScript(String source, String output, String resolution, boolean hasAudio, int audioBitrate, int videoBitrate) {
        List<String> args = new ArrayList<>(Arrays.asList("-y", "-i", source));
        addStreams(args, hasAudio);
        String scale = scaleFilter(resolution);
        args.addAll(Arrays.asList("-vf", scale == null ? "reverse" : scale + ",reverse"));
        if (hasAudio) {
            args.addAll(Arrays.asList("-af", "areverse"));
        }
        addEncoders(args, hasAudio, audioBitrate, videoBitrate);
        args.add(output);
        return args.toArray(new String[0]);
    }

    /**
     * @param sources input video paths, joined in this order; hasAudio only if each has sound
     * @param output  output video path
     * @return command arguments interpreted by <code>FFmpeg</code>
     */
    public String[] concatScript(String[] sources, String output, String resolution, boolean hasAudio, int audioBitrate, int videoBitrate) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        for (String source : sources) {
            args.addAll(Arrays.asList("-i", source));
        }
        // The concat filter needs one picture size and aspect ratio in all inputs.
        String scale = scaleFilter(resolution);
        String videoFilter = (scale == null ? "" : scale + ",") + "setsar=1";
        StringBuilder graph = new StringBuilder();
        StringBuilder inputs = new StringBuilder();
        for (int i = 0; i < sources.length; i++) {
            graph.append('[').append(i).append(":v:0]").append(videoFilter).append("[v").append(i).append("];");
            inputs.append("[v").append(i).append(']');
            if (hasAudio) {
                inputs.append('[').append(i).append(":a:0]");
            }
        }
        graph.append(inputs).append("concat=n=").append(sources.length)
                .append(":v=1:a=").append(hasAudio ? 1 : 0)
                .append(hasAudio ? "[v][a]" : "[v]");
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]"));
        if (hasAudio) {
            args.addAll(Arrays.asList("-map", "[a]"));
        }
        // Inputs of different frame rates leave the joined stream without one; keep each frame's
        // own time instead of filling a constant rate.
        args.addAll(Arrays.asList("-vsync", "vfr"));
        addEncoders(args, hasAudio, audioBitrate, videoBitrate);
        args.add(output);
        return args.toArray(new String[0]);
    }

    /**
     * The first video stream, and the first audio stream when kept and present.
     */
    private static void addStreams(List<String> args, boolean hasAudio) {
        args.addAll(Arrays.asList("-map", "0:v:0"));
        if (hasAudio) {
            args.addAll(Arrays.asList("-map", "0:a:0?"));
        }
    }

    private static void addEncoders(List<String> args, boolean hasAudio, int audioBitrate, int videoBitrate) {
        args.addAll(Arrays.asList(
                "-c:v", "libx264", "-preset", "ultrafast",
                "-b:v", videoBitrate + "k", "-pix_fmt", "yuv420p"));
        if (hasAudio) {
            args.addAll(Arrays.asList("-c:a", "aac", "-b:a", audioBitrate + "k"));
        } else {
            args.add("-an");
        }
    }

    /**
     * "1280x720" gives a filter that fits the picture into 1280x720 and pads the rest; any other
     * value gives null (the size is kept).
     */
    private static String scaleFilter(String resolution) {
        if (resolution == null || !resolution.matches("\\d+x\\d+")) {
            return null;
        }
        String[] size = resolution.split("x");
        String w = size[0];
        String h = size[1];
        return "scale=" + w + ":" + h + ":force_original_aspect_ratio=decrease,"
                + "pad=" + w + ":" + h + ":(ow-iw)/2:(oh-ih)/2";
    }
}
