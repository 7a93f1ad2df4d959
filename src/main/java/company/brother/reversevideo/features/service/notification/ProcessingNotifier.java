package company.brother.reversevideo.features.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import company.brother.reversevideo.R;
import company.brother.reversevideo.features.service.ProcessorService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProcessingNotifier {
    /**
     * Static, so every notifier instance shares one record of which notification id holds the
     * foreground service; -1 means none.
     */
    private static int foregroundId = -1;
    private static int lastId;

    private ProcessorService service;
    private NotificationManager notificationManager;
    // mapping between task key and notification id
    private Map<String, Integer> notificationIds;

    public ProcessingNotifier(ProcessorService service) {
        this.service = service;
        notificationIds = new HashMap<>();
        // The channel must exist before the first notify on API 26+, so it is created here rather
        // than lazily.
        createChannel(service);
    }

    /***
     * Methods return notification for success convert
     * @param title name of path being processing
     * @return built success Notification
     */
    private Notification buildSuccessNotification(String title, PendingIntent contentIntent) {
        return newBuilder(title, service.getString(R.string.success))
                .setProgress(0, 0, false)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setAutoCancel(true)
                .build();
    }

    /***
     * Methods return a Notification for convert in progressing
     * @param title name of path being processing
     * @param text title or failed message
     * @param progress percent of progress
     * @return built progress Notification
     */
    private Notification buildProgressNotification(String title, String text, int progress,
                                                   PendingIntent cancelIntent) {
        return newBuilder(title, text)
                .addAction(android.R.drawable.arrow_down_float,
                        service.getResources().getString(R.string.cancel), cancelIntent)
                .setOngoing(true)
                .setAutoCancel(false)
                .setProgress(100, progress, false)
                .build();
    }

    private NotificationCompat.Builder newBuilder(String title, String text) {
        // The channel id must match the one created in createChannel, or notifications on API 26+
        // are not shown.
        return new NotificationCompat.Builder(service, "channel_01")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setTicker("ticker")
                .setWhen(System.currentTimeMillis());
    }

    private void setForegroundId(int id) {
        foregroundId = id;
    }

    private void createChannel(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        /* supply channel id only for API level >= 26
        Notification channel appears in Android >= 8.0
         */
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notiChannel = new NotificationChannel("channel_01", name, importance);
            notiChannel.enableLights(true);
            notiChannel.setLightColor(Color.RED);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notiChannel);
            }
        }
    }

    private int nextId() {
        long now = new Date().getTime();
        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the cast to int stays
        // non-negative, and moved past the last id given, so tasks started in the same second
        // each get their own notification slot.
        lastId = Math.max(lastId + 1, (int) ((now / 1000L) % Integer.MAX_VALUE));
        return lastId;
    }

    private void showNotification(Notification notification, int id) {
        NotificationManagerCompat.from(service)
                .notify(id, notification);
    }

    private boolean isForegroundId(int id) {
        return foregroundId == id;
    }

    // on API 24+ detach the notification from the foreground service
    private void stopForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Detaching keeps the old notification visible after the service leaves the
            // foreground; clearing the id means a later cancel or finish won't stop the foreground
            // again.
            service.stopForeground(ProcessorService.STOP_FOREGROUND_DETACH);
            setForegroundId(-1);
        }
    }

    /***
     * Get the key visited last in the id map
     * @return that key , if empty return null
     */
    public String getLastKey() {
        // Returns null when no task is tracked.
        if (notificationIds.isEmpty()) {
            return null;
        }
        String lastKey = null;
        for (Map.Entry<String, Integer> entry : notificationIds.entrySet()) {
            lastKey = entry.getKey();
        }
        return lastKey;
    }

    public void startForeground(Notification notification, int id) {
        service.startForeground(id, notification);
        // Records the id so cancel and finishProcessing can tell whether they are removing the
        // foreground notification.
        setForegroundId(id);
    }

    public void cancel(String path) {
        // -2 matches neither a real id nor the "no foreground" value -1, so an unknown path stops
        // nothing.
        int index = -2;
        if (notificationIds.containsKey(path)) {
            index = notificationIds.remove(path);
        }
        if (isForegroundId(index)) {
            stopForegroundCompat();
        }
        NotificationManagerCompat.from(service).cancel(index);
    }

    /***
     * Show a new progress notification, on API 24+ in foreground
     * @param path key of the task
     */

    public void startProcessing(String path, String name, PendingIntent pendingIntent) {
        int nextId = nextId();
        // A second start for the same path overwrites its id, leaving the earlier notification
        // untracked.
        notificationIds.put(path, nextId);
        Notification notification = buildProgressNotification(name,
                service.getString(R.string.processing), 0, pendingIntent);
        // on API 24+ the progress notification becomes the foreground one
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only one notification can back the foreground service, so the current one is
            // detached before the new task takes over.
            stopForegroundCompat();
            this.startForeground(notification, nextId);
        } else {
            showNotification(notification, nextId);
        }
    }

    /***
     *
     * @param path : key of the task
     * @param currentProgress current progress
     */
    public void updateProgress(String path, String name, String description, int currentProgress,
                               PendingIntent pendingIntent) {
        Notification notification = buildProgressNotification(name, description, currentProgress,
                pendingIntent);
        Integer id = notificationIds.get(path);
        // Updates for a path that was never started or was already finished or cancelled are
        // dropped.
        if (id != null) {
            showNotification(notification, id);
        }
    }

    public void finishProcessing(String path, String name, PendingIntent pendingIntent) {
        Notification notification = buildSuccessNotification(name, pendingIntent);
        // Unboxing throws NullPointerException if the path is not tracked, so this must follow
        // startProcessing for the same path.
        int id = notificationIds.remove(path);
        // The success notification reuses the progress id, so it replaces the progress one instead
        // of adding a second entry.
        showNotification(notification, id);
        // check if this notification holds the foreground service
        if (isForegroundId(id)) {
            stopForegroundCompat();
        }
    }

    /***
     * Replace progress notification and put it in foreground
     */
    public void replaceProgress(String path, String name, String des, int currentProgress, PendingIntent pendingIntent) {
        Notification notification = buildProgressNotification(name, des, currentProgress, pendingIntent);
        Integer id = notificationIds.get(path);
        // Throws NullPointerException on unboxing when the path is not tracked.
        this.startForeground(notification, id);
    }
}
