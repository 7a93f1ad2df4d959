/*
 * Command from one MediaFile to another, tagged REVERSE_CMD, that adds no fields of its own.
 * Instances come only from ReverseCommandBuilder.build, since the constructor is private; the
 * builder's self returns this so inherited withX calls keep the builder type.
 */
package company.brother.reversevideo.task.command;

import company.brother.reversevideo.task.MediaFile;

public class ReverseCommand extends Command<MediaFile, MediaFile> {

    private ReverseCommand(ReverseCommandBuilder builder) {
        super(builder);
        this.setType(CommandType.REVERSE_CMD);
    }

    public static class ReverseCommandBuilder extends CommandBuilder<MediaFile, MediaFile, ReverseCommandBuilder> {

        public ReverseCommandBuilder(MediaFile input, MediaFile output) {
            super(input, output);
        }

        @Override
        protected ReverseCommandBuilder self() {
            return asBuilder();
        }


        public ReverseCommand build() {
            return new ReverseCommand(this);
        }

        protected ReverseCommandBuilder asBuilder() {
            return this;
        }
    }
}
