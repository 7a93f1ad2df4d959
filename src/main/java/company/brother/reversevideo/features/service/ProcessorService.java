/*
 * Bound service that runs video jobs through its injected presenter and reports how they go.
 * Clients bind, get the instance from LocalBinder, and call processVideo or loopVideo to get a
 * command id. They use that id with hasTask, cleanupTask or moveTaskToBackground. Foreground jobs
 * report through local broadcasts of ProcessMessage under action "update_progressing_ui".
 * Background jobs use ProcessingNotifier notifications, whose cancel action comes back through
 * onStartCommand. The presenter is attached in onCreate after injection and detached in onDestroy.
 */
package company.brother.reversevideo.features.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.inject.Inject;

import company.brother.reversevideo.MainApp;
import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseService;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.task.command.Command;
import company.brother.reversevideo.injection.ServiceInjectorImpl;
import company.brother.reversevideo.di.provider.ServiceModule;
import company.brother.reversevideo.externallib.processvideo.task.base.ProcessMessage;
import company.brother.reversevideo.features.product.ProductActivity;
import company.brother.reversevideo.features.service.ProcessorContract.ProcessorPresenter;
import company.brother.reversevideo.features.service.ProcessorContract.ProcessorView;
import company.brother.reversevideo.features.service.notification.ProcessingNotifier;

import java.util.Locale;

public class ProcessorService extends BaseService implements ProcessorView {

    /**
     * Gives callers in the same process this service instance directly, with no IPC.
     */
    public class LocalBinder extends Binder {

        public ProcessorService getService()
        {
            return ProcessorService.this;
        }

    }

    private IBinder binder;
    private ProcessingNotifier notifier;

    public String processVideo(MediaFile inputFile, MediaFile outputFile)
    {
        return presenter.processVideo(inputFile, outputFile);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must run before attach, since the presenter field stays null until then.
        ServiceInjectorImpl.builder()
                .dependencies(((MainApp)getApplication()).getAppComponent())
                .serviceModule(new ServiceModule(this))
                .build()
                .inject(this);

        presenter.attach(this);

        // Both objects are created here, so onBind and every notification method rely on onCreate
        // having run.
        binder = new LocalBinder();
        notifier = new ProcessingNotifier(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the cancel action does anything; a plain start just keeps the service started.
        // START_NOT_STICKY means a killed service is not recreated without a new start.
        String action = intent.getAction();
        if (action != null && "cancel_command_action".equals(action))
        {
            cleanupTask(intent.getStringExtra("command_id"));
        }

        return START_NOT_STICKY;
    }

    public void cleanupTask(String taskId)
    {
        presenter.cleanupTask(taskId);
    }

    private PendingIntent createCancelIntent(String commandId)
    {
        // A time-based request code, cut to int, keeps cancel intents made in different
        // milliseconds apart. Otherwise FLAG_UPDATE_CURRENT would overwrite another job's command
        // id, because these intents share action and component.
        int requestCode = (int) System.currentTimeMillis();
        Intent intent = new Intent(this, ProcessorService.class);
        intent.setAction("cancel_command_action");
        intent.putExtra("command_id", commandId);
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onTaskStarted(Command command) {
        // Starting itself by explicit intent keeps the service running after clients unbind, until
        // stopService calls stopSelf.
        Intent intent = new Intent(this, ProcessorService.class);
        startService(intent);

        MediaFile outputFile = (MediaFile) command.getOutput();
        notifier.startProcessing(command.getId(), outputFile.getName(), createCancelIntent(command.getId()));
    }

    @Override
    public void onTaskProgress(Command command, int progress) {
        // The message status is 0 for progress, -1 for error and 1 for completion.
        broadcastProgress(new ProcessMessage(command.getId(), 0, progress));
    }

    @Override
    public void onTaskError(String commandId) {
        // Status -1 marks an error, and progress is sent as 0.
        broadcastProgress(new ProcessMessage(commandId, -1, 0));
    }

    @Override
    public void onTaskDiscarded(String commandId)
    {

    }

    public String loopVideo(MediaFile input, MediaFile output)
    {
        return presenter.loopVideo(input, output);
    }

    /**
     * Sent only within this app. Receivers read the ProcessMessage from the "message_command"
     * extra.
     */
    private void broadcastProgress(ProcessMessage message)
    {
        Intent localIntent = new Intent();
        localIntent.setAction("update_progressing_ui");
        localIntent.putExtra("message_command", message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
    }

    @Override
    public void onTaskCompleted(Command command) {
        // Status 1 marks completion, with progress 0.
        broadcastProgress(new ProcessMessage(command.getId(), 1, 0));
    }

    @Override
    public void updateProgressNotification(Command command, int progress) {
        MediaFile outputFile = (MediaFile) command.getOutput();
        // The percent text comes from the d_percent string, formatted in the default locale. The
        // raw progress drives the bar, and each update carries a fresh cancel intent.
        notifier.updateProgress(command.getId(), outputFile.getName(), String.format(Locale.getDefault(),
                getString(R.string.d_percent), progress), progress, createCancelIntent(command.getId()));
    }

    @Override
    public void onBackgroundTaskError(String commandId) {
        updateTaskNotification(commandId);
    }

    public void moveTaskToBackground(String commandId)
    {
        presenter.moveTaskToBackground(commandId);
    }

    /**
     * Removes the notification for the failed or discarded id. It then refreshes the notifier's
     * last key if that command still exists: progress 0 or 1 resets it to the "processing" text at
     * 0 with a new cancel intent, and any other value leaves it as it is.
     */
    private void updateTaskNotification(String commandId)
    {
        notifier.cancel(commandId);
        String lastKey = notifier.getLastKey();
        if (lastKey != null)
        {
            Command command = presenter.findTask(lastKey);
            if (command != null)
            {
                MediaFile outputFile;
                switch (command.getProgress())
                {
                    case 0:
                    case 1:
                        outputFile = (MediaFile) command.getOutput();
                        notifier.replaceProgress(lastKey, outputFile.getName(), getString(R.string.processing), 0, createCancelIntent(lastKey));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds a back stack so that tapping the notification opens ProductActivity for the input and
     * output. It uses the same time-based request code scheme as the cancel intent.
     */
    public PendingIntent createProductIntent(MediaFile input, MediaFile output)
    {
        int requestCode = (int) System.currentTimeMillis();

        Intent intent = ProductActivity.createIntent(this, input, output);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        return stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onTaskFinished(Command command) {
        MediaFile outputFile = (MediaFile) command.getOutput();
        // A finished background job's notification opens the product screen for its files.
        notifier.finishProcessing(command.getId(), outputFile.getName(), createProductIntent((MediaFile) command.getInput(), outputFile));
    }

    @Override
    public void onBackgroundTaskDiscarded(String commandId) {
        updateTaskNotification(commandId);
    }

    public boolean hasTask(String commandId)
    {
        // True while the queue still holds the id.
        return presenter.findTask(commandId) != null;
    }

    @Override
    public void stopService() {
        // Called by the presenter's empty-queue listener to end the started state.
        stopSelf();
    }

    /**
     * Set during onCreate's injection, or by ProcessorInjector.
     */
    @Inject
    ProcessorPresenter<ProcessorView> presenter;

}
