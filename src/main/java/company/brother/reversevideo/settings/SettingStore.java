package company.brother.reversevideo.settings;

// Interface for read/write app's setting
public interface SettingStore {

    // get the recording capacity
    int getCapacity();

    // set the recording capacity
    void setCapacity(int capacity);

    // set the loop duration
    void setLoopDuration(int duration);

    // get the loop duration
    int getLoopDuration();

    // set the loop count
    void setLoopCount(int count);

    // get the loop count
    int getLoopCount();

    // set the path
    void setPath(String path);

    // get the working path, creating its directories when missing
    String getPath();

    // get the quality
    int getQuality();

    // set the quality
    void setQuality(int quality);

    // get the enable audio
    boolean isAudioEnabled();

    // set the enable audio
    void setAudioEnabled(boolean enabled);

    // set enable background processing
    void setProcessOnBackground(boolean enabled);

    // get enable background processing
    boolean isProcessOnBackground();

    // set the output resolution
    void setResolution(String resolution);

    // get the output resolution
    String getResolution();


    // get the audio bitrate
    int getAudioBitrate();

    // set the audio bitrate
    void setAudioBitrate(int bitrate);

    // get the video bitrate
    int getVideoBitrate();

    // set the video bitrate
    void setVideoBitrate(int bitrate);

}
