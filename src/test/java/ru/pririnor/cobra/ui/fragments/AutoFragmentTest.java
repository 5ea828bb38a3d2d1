/*
 * Robolectric tests that drive the Control tab of vehicle 5001 with simulated touches and check
 * what the fragment shows, which command ids the server records as pending, which sounds start,
 * and which dialogs, alarms, notifications and call intents follow. Each test starts with open()
 * or the demo setup, which fill the shared auto and view fields that view, text and sensors read.
 * Commands go out through hold, which moves the main looper's clock forward between touch down and
 * touch up. send also confirms the engine lock warning and waits for the progress image to hide.
 * State changed on the server only reaches the screen after pull starts a reload, and players
 * records every media player created during the test.
 */
package ru.pririnor.cobra.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.activities.MainActivity;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.VehicleInfo;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.VehicleManager;

/**
 * The Control tab of ivanov's first vehicle (5001, every command offered; armed, engine off, no engine lock, signals
 * off, service mode off) against the stand-in backend, which carries out sent commands at the next GetVehicleInfo.
 */
public class AutoFragmentTest extends AppTestBase {

    /** AutoFragment sends a command once its button has been held this long. */
    static final long HOLD_MS = 2000;

    /**
     * Filled by the create listener that recordSounds installs; played() and the isEmpty checks
     * read it, so it holds each player made during the current test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private AutoFragment auto;
    private View view;

    @Before
    public void recordSounds() {
        // Installed before each test so that players created while the tab opens are recorded as
        // well.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void showsTheVehicleStateAndReloadsItOnPull() throws Exception {
        open();
        VehicleInfo info = VehicleManager.instance().getVehicleInfo();
        // Formats the cached info's own timestamp with the app's formatter, so the check does not
        // depend on the clock.
        assertEquals(DateUtils.getDataLoadedTimeString(info.getTimestamp()), text(R.id.data_loaded_time_view));
        assertTrue(view(R.id.car_central_lock_image).isShown());
        assertFalse("armed", view(R.id.car_central_lock_image).isSelected());
        assertEquals("СТАРТ", text(R.id.engine_start_btn));
        assertFalse("engine off", view(R.id.car_smoke_image).isShown());
        assertFalse("engine not locked", view(R.id.car_engine_image).isSelected());
        assertFalse("signals off", view(R.id.car_signals_image).isShown());
        assertFalse("service mode off", view(R.id.service_mode_image).isShown());
        // Each entry is "name=value" as sensors() joins them, in the layout's child order.
        assertEquals(List.of("БАЛАНС=1 250 РУБ.", "ТЕМПЕРАТУРА ДВИГАТЕЛЯ=+45 °C", "НАПРЯЖЕНИЕ АКБ=12,6 В", "УРОВЕНЬ ТОПЛИВА=60 %"), sensors());

        // The engine is started from the key fob and warms up.
        server.vehicle(5001).getJSONObject("state").put("engine_start_state", 1);
        // The server's first sensor entry is the one the screen lists second, as the check on
        // sensors().get(1) below expects.
        server.vehicle(5001).getJSONArray("sensors").getJSONObject(0).put("value", "+70 °C");
        pull();
        // waitFor repeats the check because the reload finishes asynchronously.
        waitFor("new state", () -> text(R.id.engine_start_btn).equals("СТОП"));
        assertTrue(view(R.id.car_smoke_image).isShown());
        assertEquals("ТЕМПЕРАТУРА ДВИГАТЕЛЯ=+70 °C", sensors().get(1));
        // The reload replaced the cached info, so its timestamp is later than the one read before
        // the pull.
        assertTrue(VehicleManager.instance().getVehicleInfo().getTimestamp() > info.getTimestamp());
        waitFor("spinner off", () -> !((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void heldButtonSendsItsCommandPlaysItsSoundAndShowsTheNewState() throws Exception {
        open();
        View lock = view(R.id.central_lock_btn);
        // Kept so the button's drawing after unlocking can be compared with this one.
        Drawable.ConstantState locked = ((ImageButton) lock).getDrawable().getCurrent().getConstantState();
        // Released after half the hold time; idling a further HOLD_MS shows that no timer keeps
        // running after release, so nothing is queued.
        hold(lock, HOLD_MS / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HOLD_MS));
        assertEquals("released early: nothing sent", 0, pending(5001).length());
        assertFalse(view(R.id.progress_image).isShown());

        // Held for the full HOLD_MS, which reaches the send threshold.
        hold(lock, HOLD_MS);
        waitFor("command in progress", () -> text(R.id.pending_request_text_view).equals("Снятие с охраны"));
        assertEquals(1841, pending(5001).getJSONObject(0).getInt("command_id"));
        assertFalse("pressed button waits for the result", lock.isEnabled());
        assertTrue(played(R.raw.central_unlock_sound));

        // The server carries out pending commands only at the next info request, so the pull is
        // what completes the unlock.
        pull();
        waitFor("unlocked, nothing pending", () -> view(R.id.car_central_lock_image).isSelected()
                && text(R.id.pending_request_text_view).isEmpty());
        assertTrue(lock.isEnabled());
        assertTrue(lock.isSelected());
        assertNotEquals("unlocked looks unlike locked", locked, ((ImageButton) lock).getDrawable().getCurrent().getConstantState());
    }

    @Test
    public void commandPlaysNoSoundWhenSoundIsOff() {
        // Set before open() so the fragment reads the setting when it plays command sounds.
        Settings.instance.set(Settings.IS_SOUND_ENABLED, false);
        open();
        hold(view(R.id.sound_btn), HOLD_MS);
        waitFor("signals on sent", () -> text(R.id.pending_request_text_view).equals("Сигналы включены"));
        assertTrue(players.isEmpty());
    }

    @Test
    public void refusedCommandShowsItsErrorAndTheButtonsStayUsable() throws Exception {
        open();
        // The unit's equipment changed since the config was loaded: signals are no longer offered.
        remove(server.vehicle(5001).getJSONObject("config").getJSONArray("available_commands"), 1825);
        View signals = view(R.id.sound_btn);
        hold(signals, HOLD_MS);
        waitFor("error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Команда недоступна для этого автомобиля", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();
        assertTrue(signals.isEnabled());
        assertFalse(view(R.id.progress_image).isShown());

        // A command that succeeds between the two refusals shows the earlier error leaves nothing
        // blocking.
        send(R.id.central_lock_btn);
        assertEquals(1, pending(5001).length());
        hold(signals, HOLD_MS);
        // Compared by identity, so a new dialog must appear for the second refusal.
        waitFor("refused again", () -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void locatedCarShowsOnTheMapTab() throws Exception {
        open();
        Vehicle vehicle = VehicleManager.instance().getCurrentVehicle();
        float latitude = vehicle.getLastLocation().getLatitude();
        // A plain click sends the locate command here, unlike the hold used for the other buttons.
        click(view(R.id.locate_car_btn));
        waitFor("locating", () -> text(R.id.pending_request_text_view).equals("Определение местоположения"));
        assertEquals(143, pending(5001).getJSONObject(0).getInt("command_id"));
        assertTrue("no sound", players.isEmpty());

        // The unit reports its fix: the backend pushes the new location.
        pull();
        waitFor("located", () -> pending(5001).length() == 0);
        // Pushes the server queued are handed to the app by hand.
        for (String push : server.takePushes()) {
            deliver(push);
        }
        double expected = server.vehicle(5001).getJSONObject("last_location").getDouble("latitude");
        assertEquals(expected, vehicle.getLastLocation().getLatitude(), 1e-5);
        assertNotEquals(latitude, vehicle.getLastLocation().getLatitude(), 1e-5);
        // The map tab shows the new place; the fix has coordinates only, so the tab looks its address up.
        TextView place = page((MainActivity) auto.requireActivity(), BaseMapFragment.class).getView().findViewById(R.id.location_view);
        // Locale.ROOT keeps a dot as the decimal separator, so the four-decimal latitude matches
        // the map text.
        String found = String.format(Locale.ROOT, "%.4f° с. ш.", expected);
        waitFor("new place on the map", () -> place.getText().toString().contains(found));
    }

    @Test
    public void callsTheServiceCentreOnceCallingIsAllowed() {
        open();
        // Denied first so that placing the call needs a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(view(R.id.service_call_button));
        PhoneNumbersDialogFragment dialog = (PhoneNumbersDialogFragment) auto.getChildFragmentManager().findFragmentByTag("phones");
        assertNotNull(dialog);
        ListView list = dialog.getView().findViewById(R.id.listview);
        // Header rows are subtracted so only the phone numbers are counted.
        assertEquals("GetSysInfo's three numbers", 3, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // Positions include the headers, so header count + 2 picks the third number, which the
        // intent below expects to be the one ending in 02.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        ShadowActivity main = shadowOf(auto.requireActivity());
        assertEquals(Manifest.permission.CALL_PHONE, main.getLastRequestedPermission().requestedPermissions[0]);
        // Answering the pending request lets the fragment start the call intent.
        grantAsked(auto.requireActivity());
        Intent call = main.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+7 495 000 00 02", call.getDataString());
    }

    @Test
    public void serviceModeReminderPostsANotificationThatOpensTheApp() throws Exception {
        open();
        View notice = view(R.id.service_mode_notify_view);
        hold(view(R.id.service_mode_btn), HOLD_MS);
        // A short idle lets the notice view appear after the command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(notice.isShown());
        click(notice);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(6, dialog.getListView().getCount());
        // Read before the choice so the expected trigger time can be worked out: item 3 sets it 30
        // minutes ahead.
        long now = SystemClock.elapsedRealtime();
        shadowOf(dialog).clickOnItem(3);

        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 30 * 60000 = 1 800 000 ms after the moment read above.
        assertEquals("30 minutes", now + 30 * 60000L, alarm.getTriggerAtMs());

        // A reminder for another vehicle (5002, given service mode here) stands beside this one.
        JSONObject lada = server.vehicle(5002).getJSONObject("config").put("service_state", true);
        lada.getJSONArray("available_commands").put(1784);
        server.vehicle(5002).getJSONObject("state").put("service_state", 0);
        ((Spinner) ((MainActivity) auto.getActivity()).getSupportActionBar().getCustomView()).setSelection(1);
        waitFor("5002 shown", () -> VehicleManager.instance().getCurrentVehicle().getId() == 5002
                && VehicleManager.instance().getVehicleConfig() != null && view(R.id.service_mode_btn).isEnabled());
        hold(view(R.id.service_mode_btn), HOLD_MS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        click(notice);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        // Two alarms, one per vehicle: the second reminder did not replace the first.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Lada's own config back (stubs/server/data.json), as the app keeps each vehicle's config from one test to the next.
        lada.put("service_state", false).getJSONArray("available_commands").remove(5);
        VehicleManager.instance().getVehicleConfig().setServiceState(false);
        VehicleManager.instance().getVehicleConfig().setAvailableCommands(new ArrayList<>(List.of(143, 1825, 1826, 1840, 1841)));
        // Fires vehicle 5001's alarm, the one scheduled first.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        // The notification's id is the vehicle id.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(5001);
        assertEquals("Автомобиль Toyota Camry(А123ВС77) находится в сервисном режиме",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensTheApp(notification);
    }

    @Test
    public void demoVehicleTakesCommands() {
        auto = controlTab(openDemo());
        view = auto.getView();
        Vehicle vehicle = VehicleManager.instance().getCurrentVehicle();
        int armed = vehicle.getState().getArmedState();
        hold(view(R.id.central_lock_btn), HOLD_MS);
        waitFor("command in progress", () -> text(R.id.pending_request_text_view).length() > 0);
        // The armed state flips: 1 becomes 0 and 0 becomes 1.
        waitFor("demo unit carries it out", () -> vehicle.getState().getArmedState() == (armed == 1 ? 0 : 1));
        // The lock image is selected when disarmed, so it must be selected exactly when the
        // vehicle started out armed.
        waitFor("shown", () -> view(R.id.car_central_lock_image).isSelected() == (armed == 1)
                && view(R.id.vehicle_info_layout).getVisibility() == View.VISIBLE);
    }

    /** Each button asks for the opposite of the vehicle's cached state. */
    @Test
    public void eachButtonSendsTheOppositeOfTheCachedState() throws Exception {
        open();
        send(R.id.central_lock_btn);
        send(R.id.engine_start_btn);
        send(R.id.sound_btn);
        send(R.id.engine_lock_btn);
        send(R.id.service_mode_btn);
        // Ids in send order; all five stay pending because send waits only for the progress image,
        // not for the server to carry them out.
        assertEquals(List.of(1841, 1797, 1825, 1362, 1784), commands(pending(5001)));

        // Carrying out all five flips every state, service mode included.
        pull();
        waitFor("service mode on", () -> view(R.id.service_mode_image).isShown());
        send(R.id.service_mode_btn);
        // The pull consumed the earlier commands, so only the new one is pending.
        assertEquals(List.of(1785), commands(pending(5001)));
        pull();
        waitFor("service mode off", () -> !view(R.id.service_mode_image).isShown());
        // With every state flipped, each button now asks for a different command id than in the
        // first round.
        send(R.id.central_lock_btn);
        send(R.id.engine_start_btn);
        send(R.id.sound_btn);
        send(R.id.engine_lock_btn);
        assertEquals(List.of(1840, 1827, 1826, 1786), commands(pending(5001)));
    }

    @Test
    public void engineLockWarningLeavesTheButtonsUsableWhenDeclined() throws Exception {
        open();
        hold(view(R.id.engine_lock_btn), HOLD_MS);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back must not close the warning; only its buttons do.
        warning.onBackPressed();
        assertTrue("Back leaves the question open", warning.isShowing());
        click(warning.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(warning.isShowing());
        assertTrue(view(R.id.engine_lock_btn).isEnabled());
        assertFalse(view(R.id.progress_image).isShown());
        hold(view(R.id.sound_btn), HOLD_MS);
        // A later command still goes out, so declining left no command blocking the tab.
        waitFor("signals sent", () -> pending(5001).length() == 1);
        assertEquals(1825, pending(5001).getJSONObject(0).getInt("command_id"));
    }

    /** A button is usable when the unit has the system and offers the command; service mode disables the rest. */
    @Test
    public void buttonsFollowTheConfigAndServiceMode() throws Exception {
        // Server config is changed before open() so the first config load already reflects it.
        JSONObject config = server.vehicle(5001).getJSONObject("config");
        remove(config.getJSONArray("available_commands"), 1362);
        config.put("signal_state", false);
        open();
        assertFalse("engine lock on not offered", view(R.id.engine_lock_btn).isEnabled());
        assertFalse("no signals system", view(R.id.sound_btn).isEnabled());
        assertTrue(view(R.id.central_lock_btn).isEnabled());
        assertTrue(view(R.id.engine_start_btn).isEnabled());
        assertTrue(view(R.id.service_mode_btn).isEnabled());
        // The call button stays hidden while the vehicle has the engine system.
        assertFalse(view(R.id.call_btn).isShown());

        server.vehicle(5001).getJSONObject("state").put("service_state", 1).put("engine_lock_state", 1);
        pull();
        waitFor("service mode on", () -> view(R.id.service_mode_image).isShown());
        assertFalse(view(R.id.central_lock_btn).isEnabled());
        assertFalse(view(R.id.engine_start_btn).isEnabled());
        assertFalse("engine unlock offered, but service mode is on", view(R.id.engine_lock_btn).isEnabled());
        assertTrue("service mode off offered", view(R.id.service_mode_btn).isEnabled());

        // Without the engine system the call button takes the place of engine start.
        config.put("engine_state", false);
        server.vehicle(5001).getJSONObject("state").put("service_state", 0);
        pull();
        waitFor("call button instead of engine start", () -> view(R.id.call_btn).isShown());
        assertFalse(view(R.id.engine_start_btn).isShown());
        assertFalse(view(R.id.service_mode_image).isShown());
        assertTrue("engine unlock offered", view(R.id.engine_lock_btn).isEnabled());
    }

    /** Logs ivanov in and waits until the Control tab shows vehicle 5001. */
    private void open() {
        // Sets the auto and view fields that the lookup helpers use.
        auto = controlTab(openMain("ivanov", "ivanov123"));
        view = auto.getView();
    }

    /** Presses the button, keeps it pressed for the given time on the main looper's clock, and lifts the finger. */
    private static void hold(View button, long millis) {
        // The down time is taken from the looper's clock; the up event reuses it so the view
        // treats both events as one gesture.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // idleFor moves SystemClock forward and runs the fragment's delayed callbacks, including
        // the one that sends after the hold time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs whatever the release posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the button and waits for the command's result (the engine lock's warning is confirmed). */
    private void send(int button) {
        hold(view(button), HOLD_MS);
        // The latest dialog may be left over from earlier, so it is confirmed only for the engine
        // lock button and only while showing.
        Dialog warning = ShadowDialog.getLatestDialog();
        if (button == R.id.engine_lock_btn && warning != null && warning.isShowing()) {
            click(((AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        // Done when the progress image hides, which marks the end of sending, not the server
        // carrying the command out.
        waitFor("result", () -> !view(R.id.progress_image).isShown());
    }

    private void pull() {
        pull((SwipeRefreshLayout) view(R.id.swipe_container), auto);
    }

    private View view(int id) {
        return view.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Builds one "name=value" string per row of the sensors layout.
     */
    private List<String> sensors() {
        List<String> rows = new ArrayList<>();
        LinearLayout layout = (LinearLayout) view(R.id.sensors_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.sensor_name_text)).getText() + "="
                    + ((TextView) row.findViewById(R.id.sensor_value_text)).getText());
        }
        return rows;
    }

    private boolean played(int sound) {
        for (ShadowMediaPlayer player : players) {
            // A player counts only once started; one that was only created does not.
            if (player.getSourceResId() == sound && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    private JSONArray pending(int vehicleId) {
        // The server's list of commands sent but not yet carried out.
        return server.vehicle(vehicleId).optJSONArray("pending");
    }

    private static List<Integer> commands(JSONArray pending) throws Exception {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < pending.length(); i++) {
            result.add(pending.getJSONObject(i).getInt("command_id"));
        }
        return result;
    }

    /**
     * Removes only the first match; an absent value leaves the array as it was.
     */
    private static void remove(JSONArray array, int value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getInt(i) == value) {
                array.remove(i);
                return;
            }
        }
    }
}
