/*
 * Watches every activity's lifecycle across the app. It sends the user to login when a
 * session-bound activity starts without a stored token, and otherwise reports foreground and
 * background changes to UIVisibilityManager. Start and stop counts decide visibility: the app
 * counts as visible while started exceeds stopped.
 */
package ru.pririnor.cobra.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.pririnor.cobra.activities.LoginActivity;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;

public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private long stopTimestamp = 0;
    private int paused;
    private int resumed;
    private int started;
    private int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only SessionSupportActivity subclasses need a token. A null or empty token resets the
        // counters and clears the task so login becomes its root, and no visibility change is
        // reported on this path.
        if (activity instanceof SessionSupportActivity && TextUtils.isEmpty(Settings.instance.getToken())) {
            reset();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            activity.startActivity(intent);
        } else {
            UIVisibilityManager.instance.onUiVisibilityChanged(true, 0);
        }
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
        stopTimestamp = System.currentTimeMillis();
        // Example: A starts (started 1, stopped 0), B starts (2, 0), A stops (2, 1); since 2 > 1
        // the app stays visible. When B stops (2, 2) it counts as hidden, and a session activity's
        // logout interval is passed; other activities pass 0.
        UIVisibilityManager.instance.onUiVisibilityChanged(started > stopped, activity instanceof SessionSupportActivity
                ? ((SessionSupportActivity) activity).getLogoutTimeInterval()
                : 0);
    }

    public void reset() {
        paused = 0;
        resumed = 0;
        stopped = 0;
        started = 0;
    }
}
