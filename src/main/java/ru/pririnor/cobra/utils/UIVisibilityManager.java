/*
 * Tracks whether the app's UI is visible and logs the session out if it stays hidden. When the UI
 * hides, a delayed message goes to a main-looper handler. If the UI resumes first, the message is
 * removed, the background flag is cleared, and the debug host notification is shown again. If the
 * message fires, it cancels that notification, posts EVENT_APP_GOES_BG, sends a logout with the
 * stored token, clears the token and calls VolleyManager.clear().
 */
package ru.pririnor.cobra.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.network.Logout;
import ru.pririnor.cobra.network.utils.VolleyManager;

public class UIVisibilityManager {

    /**
     * A fixed id lets show and cancel target the same notification, and each repeat post replaces
     * it rather than stacking.
     */
    private static final int DEBUG_HOST_NOTIFICATON_ID = 9999;
    private static final int MESSAGE_APP_BG = 1;
    private static final int MESSAGE_DELAY_TIME = 300;
    private NotificationManager nm;

    public static final String EVENT_APP_GOES_BG = "app_goes_bg";

    public static final UIVisibilityManager instance = new UIVisibilityManager();
    /**
     * Runs during class initialisation through the static instance, so App.instance must exist
     * before this class is first touched.
     */
    protected UIVisibilityManager()
    {
        nm = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected void cancelDebugHostNotification()
    {
        nm.cancel(DEBUG_HOST_NOTIFICATON_ID);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void showDebugHostNotification()
    {
        // Shown only in debug mode. The notification is ongoing, so the user cannot swipe it away,
        // and its text is the current host.
        if (VolleyManager.isDebug()) {
            Notification notification = new NotificationCompat.Builder(App.instance.getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setOngoing(true)
                    .setContentTitle(App.instance.getString(R.string.app_name))
                    .setStyle(
                            new NotificationCompat.BigTextStyle()
                                    .bigText(VolleyManager.getHost()))
                    .setContentText(VolleyManager.getHost())
                    .build();
            nm.notify(DEBUG_HOST_NOTIFICATON_ID, notification);
        }
    }

    /**
     * resumeDelayMillis is the grace period. With 5000, a hide with no resume within 5 s triggers
     * the logout.
     */
    public void onUiVisibilityChanged(boolean uiResumed, long resumeDelayMillis) {
        if (uiResumed) {
            showDebugHostNotification();
            handler.removeMessages(MESSAGE_APP_BG);
            Settings.instance.setAppInBg(false);
        } else {
            // Several hides queue several messages, but one resume removes them all, because
            // removeMessages drops every message with that what.
            handler.sendEmptyMessageDelayed(MESSAGE_APP_BG, resumeDelayMillis);
        }
    }

    public void resetVisibility() {
        handler.removeMessages(MESSAGE_APP_BG);
        Settings.instance.setAppInBg(false);
    }

    /**
     * Runs on the main looper, so the logout sequence executes on the UI thread.
     */
    private Handler handler = new Handler(App.instance.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_APP_BG:
                    cancelDebugHostNotification();
                    App.instance.getEventBus().post(EVENT_APP_GOES_BG);

                    // The token is read for the Logout request before setToken clears it. Swapping
                    // these two lines would send an empty token.
                    VolleyManager.execute(new Logout(Settings.instance.getToken()));
                    Settings.instance.setToken(new String());
                    VolleyManager.clear();
                    break;
            }

            // Returning true tells Handler the message was handled, so no further dispatch
            // happens.
            return true;
        }
    });
}
