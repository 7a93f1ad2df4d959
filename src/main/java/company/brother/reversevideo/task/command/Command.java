/*
 * Describes one video job: typed input and output plus encoding options, a random id, and a
 * mutable type and progress. Subclasses pass a self-typed CommandBuilder to the package-private
 * constructor, which copies every builder field, then set their own CommandType; the queue later
 * updates progress and uses the id as its map key.
 */
package company.brother.reversevideo.task.command;

import java.io.Serializable;
import java.util.UUID;

// Command class, data as "command language" for video process
public abstract class Command<I, O> implements Serializable {

    /**
     * A fresh random UUID per instance, so two commands built from the same builder still get
     * distinct ids.
     */
    private String id;
    /**
     * Null until a subclass constructor calls setType.
     */
    private CommandType type;
    private I input;
    private O output;
    private boolean audioEnabled;
    /**
     * The audio switch, bitrates and resolution are carried as data only; this class does not act
     * on them.
     */
    private int audioBitrate;
    private int videoBitrate;
    private boolean silent;
    private String resolution;

    // current progress of command, its value having 3 value:
    // 0 - initializing
    // 1 - executing
    // 2 - completing
    private int progress;


    /**
     * Builder options never set keep Java defaults: false, 0 or null.
     */
    Command(CommandBuilder<I, O, ?> builder) {
        id = UUID.randomUUID().toString();
        input = builder.input;
        output = builder.output;
        audioEnabled = builder.audioEnabled;
        audioBitrate = builder.audioBitrate;
        videoBitrate = builder.videoBitrate;
        silent = builder.silent;
        progress = 0;
        resolution = builder.resolution;
    }

    public String getId() {
        return id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setType(CommandType type) {
        this.type = type;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
    public CommandType getType() {
        return type;
    }

    /**
     * Generic types are erased in these getters, so callers cast input and output back, for
     * example to MediaFile.
     */
    public Object getInput() {
        return input;
    }

    public Object getOutput() {
        return output;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public boolean isSilent() {
        return silent;
    }

    public int getProgress() {
        return progress;
    }

    public String getResolution() {
        return resolution;
    }

    /**
     * T is the concrete builder type, so each withX call returns that subclass and a chain of
     * calls can end in its build method.
     */
    public abstract static class CommandBuilder<I1, O1, T extends CommandBuilder<I1, O1, T>> {
        private I1 input;
        private O1 output;
        private boolean audioEnabled;
        private int audioBitrate;
        private int videoBitrate;
        private boolean silent;
        private String resolution;

        public CommandBuilder(I1 input, O1 output) {
            this.input = input;
            this.output = output;
        }

        protected abstract T self();

        public T withAudioBitrate(int audioBitrate) {
            this.audioBitrate = audioBitrate;
            return self();
        }

        public T withResolution(String resolution) {
            this.resolution = resolution;
            return self();
        }

        public T withAudioEnabled(boolean audioEnabled) {
            this.audioEnabled = audioEnabled;
            return self();
        }

        public T withVideoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
            return self();
        }

        public T withSilent(boolean silent) {
            this.silent = silent;
            return self();
        }
    }
}
