package ru.pririnor.cobra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.BindException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.LoginActivity;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.utils.Settings;
import stubserver.OutsideServers;
import stubserver.StubServer;

/**
 * Runs the app as a device with Play services would, against the stand-in servers: the backend on a fixed
 * port named in CarLink/config.txt (the setting LoginActivity reads), the outside servers by their names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
public abstract class AppTestBase {

    /** Fixed, so that the app's singleton commands keep a valid host from one test to the next. */
    static final int PORT = 18080;

    protected StubServer server;

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startDevice() throws Exception {
        server = StubServer.start(PORT);
        try {
            OutsideServers.start(null);
        } catch (BindException alreadyRunningInThisJvm) {
            // Started by an earlier test.
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File config = new File(Environment.getExternalStorageDirectory(), "CarLink/config.txt");
        config.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(config)) {
            out.write(server.url());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Settings.instance.set(Settings.IS_LICENSE_AGREEMENT_ACCEPTED, true);
    }

    @After
    public void stopServer() {
        // A reply still under way would reach the next test's screens.
        VolleyManager.cancelAll();
        VolleyManager.clear();
        controllers.clear();
        server.stop();
    }

    /** Runs the main looper until the condition holds: Volley answers on other threads, then on the main looper. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Starts the activity that the given one asked for, as the system would. The given one is stopped (and
     * destroyed if it finished) first: a device does that within moments, while here a reply could reach it meanwhile.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        ActivityController<?> previous = controllers.get(from);
        if (previous != null) {
            previous.pause().stop();
            if (from.isFinishing()) {
                previous.destroy();
                controllers.remove(from);
            }
        }
        return track(Robolectric.buildActivity(type, intent).setup());
    }

    /** Keeps the activity's controller, so that next() can move it through its lifecycle. */
    public static <T extends Activity> T track(ActivityController<T> controller) {
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits until the activity asks for another one of the given class, then starts it. */
    public static <T extends Activity> T waitForNext(Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    public static ActivityController<LoginActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        track(controller);
        return controller;
    }

    /** Logs in with login and password through the login form. */
    public static LoginActivity logIn(String login, String password) {
        LoginActivity activity = launch().get();
        waitFor("push token", () -> Settings.instance.getGCMToken() != null && !Settings.instance.getGCMToken().isEmpty());
        ((EditText) activity.findViewById(R.id.login_input)).setText(login);
        ((EditText) activity.findViewById(R.id.password_input)).setText(password);
        click(activity.findViewById(R.id.login_button));
        return activity;
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
