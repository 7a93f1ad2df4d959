// Stand-in for the rate-this-app dialog library (com.kobakei.ratethisapp.RateThisApp, not served by
// any registry here). onCreate counts launches and keeps the first launch's date in
// SharedPreferences; the dialog is due once either of the Config's counts is reached (days since
// the first launch, or launches). Rate and No are final answers: after either, it is not due again.
// Later only closes the dialog.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class RateThisApp {
    private static final String PREFS = "rate_this_app";
    private static final String KEY_FIRST_LAUNCH = "first_launch_ms";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static Config config = new Config(7, 10);
    private static Callback callback;
    private static long firstLaunchMs;
    private static int launchTimes;
    private static boolean optOut;

    private RateThisApp() {
    }

    /** Call on each launch: counts it and reads the stored state that shouldShowRateDialog uses. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        firstLaunchMs = prefs.getLong(KEY_FIRST_LAUNCH, now);
        launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1;
        optOut = prefs.getBoolean(KEY_OPT_OUT, false);
        prefs.edit()
                .putLong(KEY_FIRST_LAUNCH, firstLaunchMs)
                .putInt(KEY_LAUNCH_TIMES, launchTimes)
                .apply();
    }

    public static void init(Config newConfig) {
        config = newConfig;
    }

    public static void setCallback(Callback newCallback) {
        callback = newCallback;
    }

    /** True when not opted out and the launches or the days since the first launch reach the Config's. */
    public static boolean shouldShowRateDialog() {
        if (optOut || launchTimes == 0) {
            return false;
        }
        long days = (System.currentTimeMillis() - firstLaunchMs) / DAY_MS;
        return launchTimes >= config.criteriaLaunchTimes || days >= config.criteriaInstallDays;
    }

    public static void showRateDialog(final Context context) {
        final Config shown = config;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (shown.titleId != 0) {
            builder.setTitle(shown.titleId);
        }
        if (shown.messageId != 0) {
            builder.setMessage(shown.messageId);
        }
        builder.setCancelable(shown.cancelable);
        builder.setPositiveButton("Rate now", (dialog, which) -> {
            setOptOut(context);
            String url = shown.url != null ? shown.url
                    : "market://details?id=" + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // no browser or store on this device
            }
            if (callback != null) {
                callback.onYesClicked();
            }
        });
        builder.setNegativeButton("No, thanks", (dialog, which) -> {
            setOptOut(context);
            if (callback != null) {
                callback.onNoClicked();
            }
        });
        builder.setNeutralButton("Later", (dialog, which) -> {
            if (callback != null) {
                callback.onCancelClicked();
            }
        });
        builder.setOnCancelListener((DialogInterface dialog) -> {
            if (callback != null) {
                callback.onCancelClicked();
            }
        });
        builder.show();
    }

    private static void setOptOut(Context context) {
        optOut = true;
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** When the dialog is due, and what it says. */
    public static class Config {
        private final int criteriaInstallDays;
        private final int criteriaLaunchTimes;
        private int titleId;
        private int messageId;
        private String url;
        private boolean cancelable = true;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }

        public void setTitle(int stringId) {
            this.titleId = stringId;
        }

        public void setMessage(int stringId) {
            this.messageId = stringId;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }
    }

    /** The user's answer in the dialog. */
    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }
}
