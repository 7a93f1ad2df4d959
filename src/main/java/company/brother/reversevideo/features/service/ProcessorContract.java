/*
 * Pairs the video-processing service with its presenter. The presenter side queues reverse or loop
 * jobs, looks them up by id, cancels them, or switches them to the background. The view side
 * receives each job's lifecycle as either foreground callbacks (started, progress, completed,
 * error, discarded) or background ones (progress notification, finished, background error,
 * background discarded), plus a request to stop itself.
 */
package company.brother.reversevideo.features.service;

import company.brother.reversevideo.base.BaseView;
import company.brother.reversevideo.base.Presenter;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.task.command.Command;

/**
 * Contract between ProcessorService and its presenter; command ids are the String values that
 * processVideo and loopVideo return.
 */
public interface ProcessorContract {

    interface ProcessorPresenter<V extends ProcessorView> extends Presenter<V> {

        Command findTask(String commandId);

        String processVideo(MediaFile input, MediaFile output);

        String loopVideo(MediaFile input, MediaFile output);

        void cleanupTask(String commandId);

        /**
         * Turns a running job into a background one, so later updates go to the background
         * callbacks.
         */
        void moveTaskToBackground(String commandId);
    }

    interface ProcessorView extends BaseView {

        void stopService();

        void onTaskError(String commandId);

        void onTaskStarted(Command command);

        void onTaskProgress(Command command, int progress);

        void onBackgroundTaskError(String commandId);

        void onTaskCompleted(Command command);

        void updateProgressNotification(Command command, int progress);

        void onBackgroundTaskDiscarded(String commandId);

        void onTaskFinished(Command command);

        void onTaskDiscarded(String commandId);
    }

}
