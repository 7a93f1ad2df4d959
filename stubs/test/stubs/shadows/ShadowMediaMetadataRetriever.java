// Stand-in for the device's media framework under Robolectric: a shadow of
// android.media.MediaMetadataRetriever (it takes the place of Robolectric's own, which knows no
// file) that reads a file's real duration, and whether it has sound, with the machine's ffprobe. Registered in
// src/test/resources/robolectric.properties with shadows=stubs.shadows.ShadowMediaMetadataRetriever.
package stubs.shadows;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    private String path;

    /** As on a device, a path that names no readable file is refused. */
    @Implementation
    protected void setDataSource(String path) {
        if (path == null || !new File(path).canRead()) {
            throw new IllegalArgumentException("cannot read " + path);
        }
        this.path = path;
    }

    /**
     * The duration in ms as a decimal string, or "yes" for a file with a sound track as
     * METADATA_KEY_HAS_AUDIO; null for other keys, or when ffprobe finds none.
     */
    @Implementation
    protected String extractMetadata(int keyCode) {
        if (path != null && keyCode == MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) {
            return ffprobe("-select_streams", "a:0", "-show_entries", "stream=codec_type") == null ? null : "yes";
        }
        // Keys other than duration and audio give null here, where a device also reports width,
        // height, rotation and others.
        if (path == null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION) {
            return null;
        }
        String seconds = ffprobe("-show_entries", "format=duration");
        if (seconds == null) {
            return null;
        }
        try {
            return String.valueOf(Math.round(Double.parseDouble(seconds) * 1000));
        } catch (NumberFormatException e) {
            return null; // "N/A"
        }
    }

    @Implementation
    protected void release() {
        path = null;
    }

    /** Runs ffprobe on the file for one entry and returns its first output line, or null. */
    private String ffprobe(String... entry) {
        String[] command = new String[6 + entry.length];
        command[0] = "ffprobe";
        command[1] = "-v";
        command[2] = "error";
        System.arraycopy(entry, 0, command, 3, entry.length);
        command[3 + entry.length] = "-of";
        command[4 + entry.length] = "default=nw=1:nk=1";
        command[5 + entry.length] = path;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) {
                process.destroy();
                return null;
            }
            String text = out.toString(StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? null : text.split("\\R")[0].trim();
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
