/*
 * Names a media file by directory, name and extension and derives its path, its duration through
 * MediaUtils, and its size on disk; each of these measurements goes through getPath.
 */
package company.brother.reversevideo.task;

import android.text.TextUtils;

import company.brother.reversevideo.util.MediaUtils;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;

public class MediaFile implements Serializable {


    private String name;
    private String directory;
    private String extension;
    private String path;

    public MediaFile(){}

    public MediaFile(String directory, String name, String extension) {
        this.directory = directory;
        this.name = name;
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    public String getDirectory() {
        return directory;
    }

    public String getExtension() {
        return extension;
    }

    public String getPath() {
        if (path == null || TextUtils.isEmpty(path)) {
            // Built once and cached: directory /sdcard/out, name clip and extension mp4 give
            // /sdcard/out/clip.mp4.
            path = directory + File.separator + name + "." + extension;
        }
        return path;
    }

    public long getDurationMs() {
        return MediaUtils.getDurationMs(getPath());
    }

    public String getDurationText() {
        return MediaUtils.formatTime(getDurationMs());
    }

    public long getByteLength() {
        // File.length returns 0 for a missing file, so the size getters report zero.
        return new File(getPath()).length();
    }

    public long getKilobytes() {
        // Integer shift by 10 divides by 1024 and truncates: 1,572,864 bytes gives 1536 KB, which
        // getMegabytes turns into 1.5 and the text into 1.50.
        return getByteLength() >> 10;
    }

    public double getMegabytes() {
        return getKilobytes() / 1024.0;
    }

    public String getMegabytesText() {
        return new DecimalFormat("0.00").format(getMegabytes());
    }


}
