/*
 * Reads video metadata through MediaMetadataRetriever and converts between milliseconds and
 * clock-style time text. getDurationMs and hasAudio both go through extractMetadata, which opens a
 * new retriever for each call and always releases it.
 */
package company.brother.reversevideo.util;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

public class MediaUtils {
    public static long getDurationMs(String filePath){
        try{
            String durationStr = extractMetadata(filePath, MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing value reaches parseLong as null and throws, so any failure yields 0.
            return Long.parseLong(durationStr);
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Whether the file has a sound track; false if it cannot be opened.
     */
    public static boolean hasAudio(String filePath){
        return "yes".equals(extractMetadata(filePath, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }

    /**
     * One metadata value of the file; null if it cannot be opened or has no such value.
     */
    private static String extractMetadata(String filePath, int keyCode){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            retriever.setDataSource(filePath);
            return retriever.extractMetadata(keyCode);
        }catch (Exception e){
            return null;
        }finally {
            try{
                retriever.release();
            }catch (Exception e){
            }
        }
    }

    public static String formatTime(long milli) {
        // Hours serve only to derive minutes, and the text shows minutes, seconds and tenths, so
        // 3723456 ms gives 02:03.5.
        long secs = milli / 1000;
        long hour = secs / 3600;
        long min = (secs - 3600 * hour) / 60;
        secs = secs % 60;
        milli = milli % 1000;
        long mSec = Math.round(milli / 100.0);
        // Rounded tenths can reach 10, which is carried into the seconds: 1960 ms gives 00:02.0.
        if(mSec == 10){
            secs++;
            mSec = 0;
        }
        return String.format(Locale.US, "%02d:%02d.%d", min, secs, mSec);
    }

    public static long parseTimeToMs(String time){
        String[] timeSegms = time.split(":");
        double totalSecond = 0;
        // Fields are read right to left, each multiplied by a power of 60, so 01:02:03.5 gives
        // 3723500 ms. A non-numeric field throws NumberFormatException.
        for(int i = timeSegms.length-1; i >= 0; i--){
            double seg = Double.parseDouble(timeSegms[i].trim());
            totalSecond += seg * Math.pow(60d, timeSegms.length - 1 - i);
        }
        return (long) (totalSecond * 1000);
    }
}
