package ru.pririnor.cobra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileWriter;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.LoginActivity;
import ru.pririnor.cobra.activities.MainActivity;
import ru.pririnor.cobra.activities.VehiclePaymentFormActivity;
import ru.pririnor.cobra.adapters.MenuRecAdapter;
import ru.pririnor.cobra.menu.MenuItem;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.AutoFragment;
import ru.pririnor.cobra.ui.widgets.PasswordInputView;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.VehicleManager;
import stubserver.OutsideServers;
import stubserver.StubServer;

/**
 * Runs the app as a device with Play services would, against the stand-in servers: the backend on a fixed
 * port named in CarLink/config.txt in the app's own folder on external storage (the setting LoginActivity reads),
 * the outside servers by their names.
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
        ShadowPlayServices.result = ConnectionResult.SUCCESS;
        try {
            // The app checks certificates as the platform does: this JVM's HTTPS trusts the stand-in's certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(OutsideServers.start(null).trustingContext().getSocketFactory());
        } catch (BindException alreadyRunningInThisJvm) {
            // Started by an earlier test.
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File config = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CarLink/config.txt");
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

    /** Keeps the activity's controller, so that next(), leave() and controller() can move it through its lifecycle. */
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

    /* *************************** Main screen *************************** */

    /**
     * Logs in through the login form as an account that has answered the PIN and fingerprint offers, and starts
     * the MainActivity login asks for.
     */
    public static MainActivity openMain(String login, String password) {
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        Settings.instance.setShortPasswordEnabled(true, login);
        return waitForNext(logIn(login, password), MainActivity.class);
    }

    /** The same with this vehicle as the last one chosen, once its config (loaded by the Control tab) has come. */
    public static MainActivity openMain(String login, String password, int vehicleId) {
        Settings.instance.setLastVehicleId(vehicleId);
        MainActivity main = openMain(login, password);
        waitFor("vehicle config", () -> VehicleManager.instance().getVehicleConfig() != null);
        return main;
    }

    /** Enters the demo from the login screen and starts the MainActivity it asks for. */
    public static MainActivity openDemo() {
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        LoginActivity login = launch().get();
        click(login.findViewById(R.id.demo_button));
        return waitForNext(login, MainActivity.class);
    }

    /** The controller of an activity that launch() or next() started, to move it through its lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) controllers.get(activity);
    }

    /** Back: the screen finishes, and is stopped and destroyed. */
    public static void leave(Activity screen) {
        screen.onBackPressed();
        controllers.remove(screen).pause().stop().destroy();
    }

    /** What the main screen shows: the tabs or a section of the side menu. */
    public static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The tab of this class, or null while there is none. */
    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        Fragment tabs = content(main);
        if (tabs == null) return null;
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return type.cast(page);
        }
        return null;
    }

    /** Waits for the tab of this class, taps the tab title at this position and returns the tab. */
    public static <T extends Fragment> T openTab(MainActivity main, int position, Class<T> type) {
        T page = tab(main, type);
        click(((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_pager_indicator)).getChildAt(0)).getChildAt(position));
        assertEquals(position, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        return page;
    }

    /** The Control tab once it shows the current vehicle. */
    public static AutoFragment controlTab(MainActivity main) {
        AutoFragment auto = tab(main, AutoFragment.class);
        waitFor("vehicle info", () -> auto.getView().findViewById(R.id.vehicle_info_layout).getVisibility() == View.VISIBLE);
        return auto;
    }

    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        waitFor(type.getSimpleName(), () -> page(main, type) != null && page(main, type).getView() != null);
        return page(main, type);
    }

    /** Taps the side menu's section with this title (scrolled into view first). */
    public static void openSection(MainActivity main, int title) {
        RecyclerView menu = main.findViewById(R.id.menu_recycler_list);
        List<MenuItem> items = ((MenuRecAdapter) menu.getAdapter()).getItems();
        int position = 0;
        while (!main.getString(title).equals(items.get(position).getName())) {
            position++;
        }
        MenuItem item = items.get(position);
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        click(find(menu.findViewHolderForAdapterPosition(position).itemView, v -> v.getTag() == item));
    }

    /** Taps the vehicle services list's entry with this title. */
    public static void clickService(MainActivity main, String title) {
        ListView list = (ListView) find(main.findViewById(R.id.content_frame), v -> v instanceof ListView);
        for (int position = 0; position < list.getCount(); position++) {
            if (title.equals(((MenuItem) list.getItemAtPosition(position)).getName())) {
                list.performItemClick(null, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** Taps the vehicle services list's entry with this title and starts the screen it asks for. */
    public static <T extends Activity> T openService(MainActivity main, String title, Class<T> type) {
        clickService(main, title);
        return waitForNext(main, type);
    }

    /* *************************** Screens *************************** */

    /** The first view of the tree (its root included) that meets the condition, or null. */
    public static View find(View view, Predicate<View> condition) {
        if (condition.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), condition);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View withText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Hands each view of the tree that meets the condition to found. */
    public static void collect(View view, Predicate<View> condition, Consumer<View> found) {
        if (condition.test(view)) {
            found.accept(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), condition, found);
        }
    }

    /** Grants what the activity asked for at the system prompt and hands the answer back to it. */
    public static void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("permission asked", asked);
        assertEquals("asked, not started", PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the PIN and its confirmation and taps save. */
    public static void enterPins(Activity screen, String pin, String confirmation) {
        ((PasswordInputView) screen.findViewById(R.id.short_password_create_view)).setText(pin);
        ((PasswordInputView) screen.findViewById(R.id.short_password_confirm_view)).setText(confirmation);
        click(screen.findViewById(R.id.save_button));
    }

    /**
     * Pulls the list down past the refresh distance, as a finger would. The layout starts its spinner; Robolectric
     * does not run the spinner's view animation, at whose end the layout calls its listener, so it is called here.
     */
    public static void pull(SwipeRefreshLayout swipe, SwipeRefreshLayout.OnRefreshListener listener) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 900; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 900, 0));
        assertTrue("pulled far enough", swipe.isRefreshing());
        listener.onRefresh();
    }

    /** The rows of the autostart list below its header: AutoStartDay and AutostartConfig. */
    public static List<Object> rows(ListView list) {
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    /** The payment form's only button, wired to onClickPay in its layout. */
    public static View payButton(VehiclePaymentFormActivity form) {
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(R.id.main_content)).getChildAt(0);
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof android.widget.Button) return fields.getChildAt(i);
        }
        throw new AssertionError("no pay button");
    }

    /** Local midnight of the day this many days from today. */
    public static long day(int offset) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(DateUtils.startOfDay(System.currentTimeMillis()));
        day.add(Calendar.DATE, offset);
        return day.getTimeInMillis();
    }

    /* *************************** Pushes *************************** */

    /**
     * Hands a push to the app as the push service does: the RECEIVE broadcast, whose receiver queues the work; the
     * work then runs as the job scheduler would run it.
     */
    public static void deliver(String data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = push(data);
        assertTrue(shadowOf(app).getReceiversForIntent(push).get(0) instanceof GCMReceiver);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(NotificationJobService.class).create().get().onHandleWork(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent push(String data) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("from", "backend").putExtra("data", data);
    }

    public static void assertOpensTheApp(Notification notification) {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull("posted on a channel", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        assertTrue("Android 12+ needs a mutability flag", shadowOf(notification.contentIntent).isImmutable());
        assertEquals(LoginActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
