package company.brother.reversevideo.task.command;

import java.io.Serializable;
import java.util.UUID;

// Command class, data as "command language" for video process
public abstract class Command<I, O> implements Serializable {

    private String id;
    private CommandType type;
    private I input;
    private O output;
    private boolean overwrite;
    /**
     * Priority, retry count and tag are carried as data only; this class does not act on them.
     */
    private int priority;
    private int retryCount;
    private boolean silent;
    private String tag;

    // current progress of command, its value having 3 value:
    // 0 - initializing
    // 1 - executing
    // 2 - completing
    private int progress;


    Command(CommandBuilder<I, O, ?> builder) {
        // Each command gets a random id, used as the queue key for lookup and cancel.
        id = UUID.randomUUID().toString();
        input = builder.input;
        output = builder.output;
        overwrite = builder.overwrite;
        priority = builder.priority;
        retryCount = builder.retryCount;
        silent = builder.silent;
        // Every command starts at progress 0 until the queue dispatches it.
        progress = 0;
        tag = builder.tag;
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
     * Returned as Object, so callers cast to the command's input type.
     */
    public Object getInput() {
        return input;
    }

    public Object getOutput() {
        return output;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isSilent() {
        return silent;
    }

    public int getProgress() {
        return progress;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Self-typed builder so chained with-calls return the concrete builder type.
     */
    public abstract static class CommandBuilder<I1, O1, T extends CommandBuilder<I1, O1, T>> {
        private I1 input;
        private O1 output;
        private boolean overwrite;
        private int priority;
        private int retryCount;
        private boolean silent;
        private String tag;

        public CommandBuilder(I1 input, O1 output) {
            this.input = input;
            this.output = output;
        }

        /**
         * Subclasses return this, letting shared setters keep the subclass type.
         */
        protected abstract T self();

        public T withPriority(int priority) {
            this.priority = priority;
            return self();
        }

        public T withTag(String tag) {
            this.tag = tag;
            return self();
        }

        public T withOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return self();
        }

        public T withRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return self();
        }

        public T withSilent(boolean silent) {
            this.silent = silent;
            return self();
        }
    }
}
