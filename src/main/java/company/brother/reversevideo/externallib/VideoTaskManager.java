/*
 * Turns queued commands into ffmpeg-backed video tasks and relays their callbacks under the
 * command's own id. start picks a task class by command type, records the task in both maps, then
 * attaches a wrapping listener. The wrapper clamps progress and drops both map entries on
 * completion or error. cancel stops a task by command id and forgets it, and isRunning reports
 * whether anything is still tracked. One FFmpeg instance from the context is shared by every task.
 */
package company.brother.reversevideo.externallib;

import android.content.Context;

import nl.bravobit.ffmpeg.FFmpeg;

import company.brother.reversevideo.externallib.processvideo.task.loop.ReverseConcatTask;
import company.brother.reversevideo.externallib.processvideo.task.reverse.SegmentedReverseTask;
import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;
import company.brother.reversevideo.externallib.processvideo.task.base.VideoTask;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.task.command.Command;
import company.brother.reversevideo.task.command.CommandProcessor;
import company.brother.reversevideo.task.command.LoopCommand;

import java.util.HashMap;
import java.util.Map;

public class VideoTaskManager implements CommandProcessor {
    private FFmpeg ffmpeg;
    // Maps a task id to the id of the command that started it.
    private Map<String, String> outputPaths = new HashMap<>();
    /**
     * Maps a command id to its running task, so cancel can find the task from the id the caller
     * holds.
     */
    private Map<String, VideoTask> tasks = new HashMap<>();

    public VideoTaskManager(Context context) {
        ffmpeg = FFmpeg.getInstance(context);
        ffmpeg.isSupported();
    }

    /**
     * Wraps the caller's listener so it hears command ids instead of task ids, translating each
     * one through outputPaths.
     */
    private void attachListener(VideoTask task, ProgressListener listener){
        task.setListener(new ProgressListener() {
            @Override
            public void onProgress(String taskId, int percent) {
                String commandId = outputPaths.get(taskId);
                // Progress is clamped into 0..100 before forwarding: a reported 105 becomes 100
                // and -3 becomes 0.
                if(percent > 100)
                    percent = 100;
                else if(percent < 0)
                    percent = 0;
                listener.onProgress(commandId, percent);
            }

            @Override
            public void onComplete(String taskId) {
                // Both maps lose their entries here, so isRunning turns false once the last task
                // finishes or fails.
                String commandId = outputPaths.remove(taskId);
                tasks.remove(commandId);
                listener.onComplete(commandId);
            }

            @Override
            public void onError(String taskId, String message) {
                String commandId = outputPaths.remove(taskId);
                tasks.remove(commandId);
                listener.onError(commandId, message);
            }
        });
    }

    @Override
    public void start(Command command, ProgressListener listener) {
        // A command type not handled below leaves task null, so nothing is tracked and the
        // listener is never called.
        VideoTask task = null;
        switch (command.getType()){
            case REVERSE_CMD:
                task = new SegmentedReverseTask(ffmpeg,
                        ((MediaFile) command.getInput()).getPath(),
                        ((MediaFile) command.getOutput()).getPath(),
                        command.isAudioEnabled(),
                        command.getAudioBitrate(),
                        command.getVideoBitrate(),
                        command.getResolution());
                break;
            case LOOP_CMD:
                task = new ReverseConcatTask(ffmpeg, ((MediaFile) command.getInput()).getPath(),
                        ((MediaFile) command.getOutput()).getPath(),
                        command.isAudioEnabled(),
                        command.getAudioBitrate(),
                        command.getVideoBitrate(),
                        command.getResolution(), ((LoopCommand) command).getLoopCount());
                break;
        }

        if(task != null) {
            // The maps are filled before attachListener. Task classes that launch ffmpeg inside
            // setListener may call back as soon as it is attached, and those callbacks must
            // already resolve to a command id.
            outputPaths.put(task.getTaskId(), command.getId());
            tasks.put(command.getId(), task);
            attachListener(task, listener);
        }
    }

    @Override
    public void cancel(String commandId) {
        VideoTask task = tasks.get(commandId);
        if(task != null) {
            task.cancel();
            outputPaths.remove(task.getTaskId());
        }
        tasks.remove(commandId);
    }

    @Override
    public boolean isRunning() {
        // True while any task is tracked, so the queue starts one command at a time.
        return !outputPaths.isEmpty();
    }
}
