// Stand-in for the file picker library's com.vincent.filepicker.filter.entity.VideoFile (not served
// by any registry here): a picked video as a Parcelable, by its path.
package com.vincent.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class VideoFile implements Parcelable {
    /**
     * Only the path is parcelled; the library's VideoFile carries more fields.
     */
    private final String path;

    public VideoFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The file's name without its extension: "/sdcard/DCIM/clip.mp4" gives "clip". */
    public String getName() {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel source) {
            return new VideoFile(source.readString());
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };
}
