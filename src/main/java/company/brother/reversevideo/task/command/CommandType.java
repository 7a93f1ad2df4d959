/*
 * Kinds of video job a Command can carry, set by each subclass.
 */
package company.brother.reversevideo.task.command;

public enum CommandType {
    UN_KNOW,
    REVERSE_CMD,
    LOOP_CMD,
    CUT_CMD
}
