/*
 * Command from one MediaFile to another that also carries a loop count. It is built only through
 * LoopCommandBuilder, which takes the count together with input and output, and the private
 * constructor copies the count and sets the type to LOOP_CMD.
 */
package company.brother.reversevideo.task.command;

import company.brother.reversevideo.task.MediaFile;

public class LoopCommand extends Command<MediaFile, MediaFile> {

    private int loopCount;

    private LoopCommand(LoopCommandBuilder builder){
        super(builder);
        this.loopCount = builder.loopCount;
        this.setType(CommandType.LOOP_CMD);
    }

    public int getLoopCount(){
        return loopCount;
    }

    public static class LoopCommandBuilder extends CommandBuilder<MediaFile, MediaFile, LoopCommandBuilder> {

        private int loopCount;

        public LoopCommandBuilder(MediaFile input, MediaFile output, int loopCount) {
            super(input, output);
            this.loopCount = loopCount;
        }

        @Override
        protected LoopCommandBuilder self() {
            return asBuilder();
        }

        public LoopCommand build() {
            return new LoopCommand(this);
        }

        protected LoopCommandBuilder asBuilder() {
            return this;
        }
    }
}
