// Stand-in for the push SDK's main object, with no server: it keeps its context and app id, logs by its
// debug level and answers the permission request from whether the app's notifications are enabled.
package com.onesignal.internal;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import debug.LogVerbosity;

import debugimpl.DebugSettingsImpl;

import push.ContinuationAdapter;

public class OneSignalImp {
    private final DebugSettingsImpl debug = new DebugSettingsImpl();
    private final Notifications notifications = new Notifications();
    private Context context;
    private String appId;

    public DebugSettingsImpl getDebug() {
        return debug;
    }

    public void initWithContext(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        log(LogVerbosity.INFO, "initWithContext(appId: " + appId + ")");
    }

    public Notifications getNotifications() {
        return notifications;
    }

    /** Logs at Android's priority for the level, where the debug level lets it through. */
    private void log(LogVerbosity level, String message) {
        if (level.compareTo(debug.getLogLevel()) <= 0) {
            Log.println(8 - level.ordinal(), "OneSignal", message);
        }
    }

    public final class Notifications {

        public void requestPermission(boolean fallbackToSettings, ContinuationAdapter continuation) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean enabled = manager.areNotificationsEnabled();
            log(LogVerbosity.DEBUG, "requestPermission(fallbackToSettings: " + fallbackToSettings + ") for " + appId
                    + ": " + enabled);
            continuation.resumeWith(enabled);
        }
    }
}
