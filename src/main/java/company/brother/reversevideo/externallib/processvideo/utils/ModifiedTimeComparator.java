/*
 * Orders files newest first by last-modified time; SegmentedReverseTask uses it to put the latest
 * reversed part at the front.
 */
package company.brother.reversevideo.externallib.processvideo.utils;

import java.io.File;
import java.util.Comparator;

/**
 * Descending order based on modified time
 */
public class ModifiedTimeComparator implements Comparator {
    public int compareByModified(File file1, File file2) {
        return Long.compare(file2.lastModified(), file1.lastModified());
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: elements that are not File throw ClassCastException.
        return compareByModified((File) o1, (File) o2);
    }
}
