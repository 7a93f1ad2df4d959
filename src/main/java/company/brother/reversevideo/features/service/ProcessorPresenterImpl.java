/*
 * Builds reverse or loop commands from the current user settings, queues them on a CommandQueue,
 * and routes the queue's callbacks back to the view. The constructor registers the presenter as
 * the queue's process listener, and adds an empty listener that stops the service once the queue
 * drains. Each callback picks a background or foreground view method from the command's silent
 * flag. That flag decides whether the user sees a notification or in-app progress.
 */
package company.brother.reversevideo.features.service;

import java.io.File;

import company.brother.reversevideo.base.BasePresenter;
import company.brother.reversevideo.settings.SettingStore;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.task.command.Command;
import company.brother.reversevideo.task.command.CommandQueue;
import company.brother.reversevideo.task.command.LoopCommand;
import company.brother.reversevideo.task.command.ProcessListener;
import company.brother.reversevideo.task.command.ReverseCommand;
import company.brother.reversevideo.util.FileUtils;

public class ProcessorPresenterImpl<V extends ProcessorContract.ProcessorView>
extends BasePresenter<V> implements ProcessListener, ProcessorContract.ProcessorPresenter<V>{

    /**
     * Holds every queued command and looks them up by the ids that processVideo and loopVideo
     * return.
     */
    private CommandQueue taskManager;
    private SettingStore settings;

    public ProcessorPresenterImpl(CommandQueue commandQueue, SettingStore settingStore) {
        this.taskManager = commandQueue;
        this.settings = settingStore;
        this.taskManager.setListener(this);
        // When the queue empties, the service is stopped, but only if a view is attached.
        this.taskManager.addEmptyListener(this::checkIdleStop);
    }

    @Override
    public Command findTask(String commandId) {
        return taskManager.get(commandId);
    }

    /**
     * A silent command tells the view it has started right away, so the service starts itself and
     * shows a notification. Foreground commands skip this step.
     */
    private void enqueue(Command command)
    {
        taskManager.add(command);

        if (command.isSilent()) {
            view.onTaskStarted(command);
        }
    }

    /**
     * Runs as the cancel callback. It deletes the command's output file and reports a background
     * or foreground discard. A null command, from an unknown id, does nothing.
     */
    private void onTaskCancelled(Command command, String commandId)
    {
        if (command != null)
        {
            FileUtils.deleteFile(new File(((MediaFile)command.getOutput()).getPath()));

            if (command.isSilent())
            {
                view.onBackgroundTaskDiscarded(commandId);
            }
            else {
                view.onTaskDiscarded(commandId);
            }
        }
    }

    private void checkIdleStop()
    {
        if (isAttached())
        {
            view.stopService();
        }
    }

    /**
     * Settings are read at call time, and the silent flag comes from the process-on-background
     * setting. The returned id is the key for findTask and cleanupTask.
     */
    @Override
    public String processVideo(MediaFile input, MediaFile output) {
        ReverseCommand command = new ReverseCommand.ReverseCommandBuilder(input, output)
                .withAudioEnabled(settings.isAudioEnabled())
                .withAudioBitrate(settings.getAudioBitrate())
                .withVideoBitrate(settings.getVideoBitrate())
                .withSilent(settings.isProcessOnBackground())
                .withResolution(settings.getResolution())
                .build();

        enqueue(command);
        return command.getId();
    }

    @Override
    public String loopVideo(MediaFile input, MediaFile output)
    {
        // The loop count comes from settings; the other options match processVideo.
        LoopCommand command = new LoopCommand.LoopCommandBuilder(input, output, settings.getLoopCount())
                .withAudioEnabled(settings.isAudioEnabled())
                .withAudioBitrate(settings.getAudioBitrate())
                .withVideoBitrate(settings.getVideoBitrate())
                .withSilent(settings.isProcessOnBackground())
                .withResolution(settings.getResolution())
                .build();

        enqueue(command);
        return command.getId();
    }

    @Override
    public void cleanupTask(String commandId) {
        // The command is looked up before cancel, so the callback holds its output path and silent
        // flag.
        Command command = taskManager.get(commandId);
        taskManager.cancel(commandId, () -> onTaskCancelled(command, commandId));
    }

    @Override
    public void moveTaskToBackground(String commandId)
    {
        // Saves the background preference, so later jobs also start silent even if this id is
        // unknown.
        settings.setProcessOnBackground(true);
        Command command = taskManager.get(commandId);
        if (command != null)
        {
            command.setSilent(true);
            // Reuses the start callback so the service starts itself and shows the job's
            // notification.
            view.onTaskStarted(command);
        }
    }

    @Override
    public void onComplete(Command command) {
        if (command != null)
        {
            if (command.isSilent())
            {
                view.onTaskFinished(command);
            }
            else {
                view.onTaskCompleted(command);
            }
        }
    }

    @Override
    public void onProgress(Command command, int progress) {
        // Progress reaches the view only while attached. A silent command updates its
        // notification; otherwise the in-app progress is sent.
        if (command != null && isAttached()) {
            if (command.isSilent()) {
                view.updateProgressNotification(command, progress);
            } else {
                view.onTaskProgress(command, progress);
            }
        }
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Only the command id reaches the view; the error message is not passed on.
     */
    @Override
    public void onError(Command command, String errorMessage) {

        if (command != null)
        {
            if (command.isSilent()) {
                view.onBackgroundTaskError(command.getId());
            }
            else {
                view.onTaskError(command.getId());
            }
        }
    }
}
