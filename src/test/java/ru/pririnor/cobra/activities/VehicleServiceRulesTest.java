/*
 * Checks the rules behind the vehicle service screens against the server object's per-vehicle
 * JSON: how stored autostart entries are grouped and ordered, how the speed limit and service
 * odometer screens clamp, default and send back what they load, and where the payment form stops
 * before or after the gateway. Each test logs in with openMain, seeds or strips a vehicle's JSON,
 * and opens a screen with the start overload that builds its "service" intent. It then waits for
 * the load and reads the views or the server's stored JSON. The default time zone is shared state,
 * so the test that changes it restores it in finally.
 */
package ru.pririnor.cobra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.models.AutoStartDay;
import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.models.VehicleService;

/**
 * The rules the vehicle service screens rest on: the autostart grouping by weekday, the bounds of
 * the speed limit and service odometer screens and the payment form's checks. The screens are
 * started with the intent VehicleSettingsBaseActivity's callers build.
 */
public class VehicleServiceRulesTest extends AppTestBase {

    /**
     * Milliseconds in an hour; time_shift values are millisecond offsets into the day.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void autostartGroupsEachStartUnderItsFirstWeekdayInTimeOrder() throws Exception {
        MainActivity main = openMain("ivanov", "ivanov123", 5001);
        // Raw offset of the default zone in milliseconds. Subtracting it from a local hour gives
        // the value the server stores, so each entry below reads back at a whole local hour in any
        // zone.
        long utc = TimeZone.getDefault().getRawOffset();
        // week_days is a bit mask with Monday as 1 and Sunday as 64, so 20 is 4 + 16 and 65 is 1 +
        // 64.
        JSONArray held = new JSONArray()
                .put(start(11, 20, 9 * HOUR - utc))    // Wednesday and Friday: under Wednesday
                .put(start(12, 65, 8 * HOUR - utc))    // Monday and Sunday: under Monday
                .put(start(13, 64, 7 * HOUR - utc))    // Sunday
                .put(start(14, 0, 6 * HOUR - utc))     // no day: under Monday
                .put(start(15, 1, 5 * HOUR - utc));    // Monday
        server.vehicle(5001).put("autostart", held);

        VehicleAutostartSettings screen = start(main, VehicleAutostartSettings.class, 1, "Автозапуск по расписанию");
        ListView list = screen.findViewById(R.id.list_view);
        // Eight rows: three day headers (Monday, Wednesday, Sunday) and the five starts.
        waitFor("schedule", () -> rows(list).size() == 8);
        List<String> shown = new ArrayList<>();
        for (Object row : rows(list)) {
            shown.add(row instanceof AutoStartDay ? ((AutoStartDay) row).weekDay : String.valueOf(((AutostartConfig) row).getId()));
        }
        // Under Monday the starts run by time (05:00, 06:00, 08:00 for ids 15, 14, 12), not by id
        // or by seed order. Start 12, set for Monday and Sunday, is not repeated under Sunday.
        assertEquals(List.of("Понедельник", "15", "14", "12", "Среда", "11", "Воскресенье", "13"), shown);
        // Row 3 is start 12: getPlainTimeShift adds the zone offset back, so 8 * HOUR - utc reads
        // as 8 * HOUR, the local 08:00.
        assertEquals(8 * HOUR, ((AutostartConfig) rows(list).get(3)).getPlainTimeShift());
    }

    @Test
    public void autostartDaysScreenSetsTheTappedDayAtTheShownTimeAndCancelKeepsOtherSchedules() throws Exception {
        // Kept so finally can restore it, since other tests compute offsets from the default zone.
        TimeZone zone = TimeZone.getDefault();
        // UTC+3 all year; the server keeps times of day less the zone's offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            MainActivity main = openMain("ivanov", "ivanov123", 5001);
            // Vehicle 5002's Monday start at 05:00 UTC (08:00 Moscow) must survive the edits made
            // on vehicle 5001's screen.
            server.vehicle(5002).put("autostart", new JSONArray().put(start(10, 1, 5 * HOUR)));
            VehicleAutostartSettingsActivity screen = start(main, VehicleAutostartSettingsActivity.class, 1, "Автозапуск по расписанию");
            TextView tuesday = screen.findViewById(R.id.tuesday_time_view);
            // The seed's start, Monday to Friday at 04:00 UTC.
            waitFor("schedule", () -> "07:00".equals(tuesday.getText().toString()));

            // Cancel in Monday's picker: the other car's Monday start stays.
            click(screen.findViewById(R.id.monday_time_view));
            // The negative button closes the picker; the later length check of 2 on vehicle 5001
            // shows that the cancel added nothing.
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));

            // OK in Monday's picker as it opened: Monday at the time it showed.
            click(screen.findViewById(R.id.monday_time_view));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            TimePicker picker = dialog.findViewById(R.id.time_picker);
            // The picker's time as milliseconds into the day. If it showed 07:00, that is
            // 25200000, and the stored time_shift is then 25200000 - 10800000 = 14400000, which is
            // 04:00 UTC.
            long shown = picker.getHour() * HOUR + picker.getMinute() * 60000L;
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            // The seeded start keeps index 0 and the new entry is appended, so it is read at index
            // 1.
            waitFor("Monday added", () -> server.vehicle(5001).optJSONArray("autostart").length() == 2);
            JSONObject monday = server.vehicle(5001).getJSONArray("autostart").getJSONObject(1);
            assertEquals(1, monday.getInt("week_days"));
            assertEquals(shown - 3 * HOUR, monday.getLong("time_shift"));

            // Tuesday set to 07:30 shows 07:30 after the reload.
            click(tuesday);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            picker = dialog.findViewById(R.id.time_picker);
            picker.setHour(7);
            picker.setMinute(30);
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            waitFor("Tuesday at 07:30", () -> "07:30".equals(tuesday.getText().toString()));
            // Vehicle 5002's list still holds its single start after the Tuesday edit.
            assertEquals(1, server.vehicle(5002).getJSONArray("autostart").length());
        } finally {
            // Restored even when an assertion above fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void speedLimitRunsFromZeroTo200WithDefaultsWhenNothingIsStored() throws Exception {
        MainActivity main = openMain("ivanov", "ivanov123", 5001);

        // Nothing stored (error 13): 100 km/h without notification, and leaving stores that.
        server.vehicle(5001).remove("speed_limit");
        VehicleSpeedLimitSettingsActivity screen = speedLimit(main);
        assertEquals(100, ((SeekBar) screen.findViewById(R.id.seek_bar)).getProgress());
        assertFalse(((CheckBox) screen.findViewById(R.id.notification_checkbox)).isChecked());
        leave(screen);
        waitFor("defaults stored", () -> server.vehicle(5001).has("speed_limit"));
        // Compared as text, so the stored object must hold exactly these two keys with these
        // values.
        assertEquals("{\"speed\":100,\"notifications\":0}", server.vehicle(5001).getJSONObject("speed_limit").toString());

        // Above the scale: shown and sent back at its top, 200.
        server.vehicle(5001).put("speed_limit", new JSONObject().put("speed", 250).put("notifications", 32));
        screen = speedLimit(main);
        // 250 is clamped to the bar's top; notifications 32 carries the push bit.
        assertEquals(200, ((SeekBar) screen.findViewById(R.id.seek_bar)).getProgress());
        assertEquals("200 км/ч", ((TextView) screen.findViewById(R.id.speed_limit_text_view)).getText().toString());
        leave(screen);
        // Leaving sends the clamped 200, so the stored 250 is replaced.
        waitFor("top stored", () -> server.vehicle(5001).optJSONObject("speed_limit").optInt("speed") == 200);

        // Only push (0x20) counts as "notify": e-mail alone (0x40) leaves the box clear.
        server.vehicle(5001).put("speed_limit", new JSONObject().put("speed", 0).put("notifications", 64));
        screen = speedLimit(main);
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.seek_bar)).getProgress());
        assertEquals("0 км/ч", ((TextView) screen.findViewById(R.id.speed_limit_text_view)).getText().toString());
        // 64 lacks the 0x20 bit, so the box stays clear even though a notification kind is stored.
        assertFalse(((CheckBox) screen.findViewById(R.id.notification_checkbox)).isChecked());
    }

    @Test
    public void serviceOdometerOffersWholeThousandsFrom1000To30000() throws Exception {
        MainActivity main = openMain("ivanov", "ivanov123", 5001);

        // Nothing stored (error 13): both at 1000 km, and leaving stores that.
        VehicleOdometerSettingsActivity screen = odometer(main);
        Spinner next = screen.findViewById(R.id.next_to_spinner);
        // 30 entries, position i holding (i + 1) * 1000 km, so position 29 is 30000 km.
        assertEquals(30, next.getCount());
        assertEquals("30000 км", next.getItemAtPosition(29));
        leave(screen);
        waitFor("defaults stored", () -> server.vehicle(5001).has("service_odometer"));
        // Both spinners stand at position 0, 1000 km, and leaving stores both values.
        assertEquals(1000, server.vehicle(5001).getJSONObject("service_odometer").getInt("service_odometer"));
        assertEquals(1000, server.vehicle(5001).getJSONObject("service_odometer").getInt("interservice_odometer"));

        // The ends of the scale, and a distance between thousands shown at the thousand below.
        server.vehicle(5001).put("service_odometer", new JSONObject().put("service_odometer", 30000).put("interservice_odometer", 7500));
        screen = odometer(main);
        assertEquals("30000 км", ((Spinner) screen.findViewById(R.id.next_to_spinner)).getSelectedItem());
        // 7500 falls to the 7000 entry, not up to 8000.
        assertEquals("7000 км", ((Spinner) screen.findViewById(R.id.interservice_to_spinner)).getSelectedItem());
        leave(screen);
        // Leaving sends the shown 7000, which replaces the stored 7500.
        waitFor("stored again", () -> server.vehicle(5001).optJSONObject("service_odometer").optInt("interservice_odometer") == 7000);
        assertEquals(30000, server.vehicle(5001).getJSONObject("service_odometer").getInt("service_odometer"));
    }

    @Test
    public void paymentFormNeedsContractNameAndSumAndShowsTheGatewaysRefusal() {
        MainActivity main = openMain("ivanov", "ivanov123", 5001);
        VehiclePaymentFormActivity form = start(main, VehiclePaymentFormActivity.class, 2, "Оплата договора");
        EditText contract = form.findViewById(R.id.account_number_edit_text);
        EditText name = form.findViewById(R.id.full_name_edit_text);
        EditText sum = form.findViewById(R.id.sum_edit_text);
        // A sum is filled first so that each check below fails on the field under test alone.
        sum.setText("100");

        contract.setText("");
        // An empty contract number yields the contract message in a dialog right after the click,
        // with no wait.
        assertEquals(form.getString(R.string.contract_num_required), messageAfterPay(form));
        contract.setText("900101");
        name.setText("");
        // The name is checked once the contract number is filled.
        assertEquals(form.getString(R.string.fio_required), messageAfterPay(form));
        name.setText("Иванов Иван Иванович");

        // A zero sum passes the form; the gateway refuses it and the form shows its words.
        sum.setText("0");
        click(payButton(form));
        waitFor("gateway's answer", () -> "Неверная сумма платежа".equals(message()));
        // The refusal keeps the user on the form: no payment page is started.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /* *************************** Helpers *************************** */

    private static JSONObject start(int id, int weekDays, long timeShift) throws Exception {
        // One active autostart entry as the server stores it; timeShift is the UTC millisecond
        // offset into the day.
        return new JSONObject().put("id", id).put("name", "").put("time_shift", timeShift).put("week_days", weekDays).put("is_active", true);
    }

    /** Starts a service screen as VehicleSettingsFragment does, with its "service" extra. */
    private static <T extends Activity> T start(MainActivity main, Class<T> type, long id, String title) {
        // VehicleService carries the id and the title the screen uses; setup() drives create,
        // start and resume before returning.
        Intent intent = new Intent(main, type).putExtra("service", new VehicleService(id, title, "", ""));
        return track(Robolectric.buildActivity(type, intent).setup());
    }

    private static VehicleSpeedLimitSettingsActivity speedLimit(MainActivity main) {
        VehicleSpeedLimitSettingsActivity screen = start(main, VehicleSpeedLimitSettingsActivity.class, 3, "Ограничение скорости");
        // content becomes visible only once the screen's load has been answered, so the asserts
        // that follow read loaded values.
        waitFor("speed limit", () -> screen.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static VehicleOdometerSettingsActivity odometer(MainActivity main) {
        // Id 4 and title as the services list passes them; waits the same way as speedLimit.
        VehicleOdometerSettingsActivity screen = start(main, VehicleOdometerSettingsActivity.class, 4, "Сервисный пробег");
        waitFor("odometer", () -> screen.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String messageAfterPay(VehiclePaymentFormActivity form) {
        // Clears earlier dialogs, so the latest one, if any, comes from this click.
        ShadowAlertDialog.reset();
        click(payButton(form));
        return message();
    }

    private static String message() {
        // Null when no dialog was shown; otherwise the latest dialog's message as text.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
