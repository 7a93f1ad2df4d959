/*
 * Holds the settings every video task shares (source, output, audio flag, both bitrates and
 * resolution), plus a random id and the progress listener. Subclasses read them through the
 * getters and report to getListener() under getTaskId(). The listener stays null until setListener
 * is called.
 */
package company.brother.reversevideo.externallib.processvideo.task.base;

import java.util.UUID;

public abstract class BaseVideoTask implements VideoTask {
    private String taskId;
    private Object source;
    private Object output;
    private boolean hasAudio;
    private int audioBitrate;
    private int videoBitrate;
    private String resolution;
    private ProgressListener listener;

    public BaseVideoTask(Object source, Object output, boolean hasAudio, int audioBitrate, int videoBitrate, String resolution) {
        // Each instance gets a fresh random UUID, so sub-tasks built by a composite task have ids
        // distinct from the composite, which reports under its own id.
        this.taskId = UUID.randomUUID().toString();
        this.source = source;
        this.output = output;
        this.hasAudio = hasAudio;
        this.audioBitrate = audioBitrate;
        this.videoBitrate = videoBitrate;
        this.resolution = resolution;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    protected Object getSource() {
        return source;
    }

    protected Object getOutput() {
        return output;
    }

    protected boolean hasAudio() {
        return hasAudio;
    }

    protected int getAudioBitrate() {
        return audioBitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public String getResolution() {
        return resolution;
    }

    protected ProgressListener getListener() {
        return listener;
    }

    @Override
    public int hashCode() {
        // The hash is the sum of the source and output hash codes; a null source or output throws
        // NullPointerException here.
        return source.hashCode() + output.hashCode();
    }
}
