package ru.pririnor.cobra.activities.base;

import android.text.TextUtils;

import ru.pririnor.cobra.utils.Settings;

/**
 * A screen that needs a logged-in session. AppLifecycleHandler sends a session screen started
 * without a token to the login screen, and logs out once the app has left its screens for
 * getLogoutTimeInterval().
 */
public class SessionSupportActivity extends BaseActivity {

    /**
     * Lets quick switches between screens keep the session.
     */
    private static final int LOGOUT_TIME_INTERVAL = 300;

    private boolean logoutOnStop = false;

    @Override
    protected void onStart() {
        super.onStart();
        // No session: the login screen is already being started, so this screen closes.
        if (TextUtils.isEmpty(Settings.instance.getToken())) {
            finish();
        }
    }

    /**
     * Delay in ms between the app leaving this screen and the logout.
     */
    public int getLogoutTimeInterval() {
        return logoutOnStop ? 0 : LOGOUT_TIME_INTERVAL;
    }

    /**
     * While set, leaving the app from this screen logs out at once.
     */
    protected void logoutOnStop(boolean logoutOnStop) {
        this.logoutOnStop = logoutOnStop;
    }
}
