package company.brother.reversevideo.externallib.processvideo.task.base;

import java.util.UUID;

/**
 * Shared state for a video task. The id is a fresh random UUID per instance, so two tasks built
 * from the same paths still report under different ids.
 */
public abstract class BaseVideoTask implements VideoTask {
    private String taskId;
    private Object source;
    private Object output;
    private boolean hasAudio;
    private int quality;
    private int speed;
    private String preset;
    private ProgressListener listener;

    public BaseVideoTask(Object source, Object output, boolean hasAudio, int quality, int speed, String preset) {
        this.taskId = UUID.randomUUID().toString();
        this.source = source;
        this.output = output;
        this.hasAudio = hasAudio;
        this.quality = quality;
        this.speed = speed;
        this.preset = preset;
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

    protected int getQuality() {
        return quality;
    }

    public int getSpeed() {
        return speed;
    }

    public String getPreset() {
        return preset;
    }

    protected ProgressListener getListener() {
        return listener;
    }

    /**
     * Uses source and output only, so a null source or output throws here; equals is not
     * overridden, so equal hashes do not make tasks equal.
     */
    @Override
    public int hashCode() {
        return source.hashCode() + output.hashCode();
    }
}
