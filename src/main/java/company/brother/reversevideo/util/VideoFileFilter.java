/*
 * Accepts files, never directories or null, whose name ends in one of four video extensions,
 * compared in lower case so CLIP.MP4 matches.
 */
package company.brother.reversevideo.util;

import java.io.File;
import java.io.FileFilter;

public class VideoFileFilter implements FileFilter {
    private static final String[] VIDEO_EXTENSIONS = new String[]{".mp4", ".3gp", ".avi", ".mkv"};

    @Override
    public boolean accept(File file) {
        if(file == null || file.isDirectory())
            return false;

        for(String ext : VIDEO_EXTENSIONS){
            if(file.getName().toLowerCase().endsWith(ext))
                return true;
        }

        return false;
    }
}
