/*
 * Runs whole user jobs through the vehicle services section. openServices logs in and opens the
 * section from MainActivity's side menu, openService picks an entry by title, and each test works
 * the screen's views. It then checks both what the server stored for the vehicle and what a later
 * visit shows. Autostart, speed limit, service odometer, the extra services list and the contract
 * payment are each walked from loading to storing. leaveBeforeTheReply holds the server's lock so
 * a screen is left before its load is answered, to check that unloaded placeholders are not sent.
 * row and configById find an autostart entry by its id among the list's views and the adapter's
 * rows.
 */
package ru.pririnor.cobra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.models.AutoStartDay;
import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.models.VehicleService;
import ru.pririnor.cobra.utils.Settings;

/**
 * The vehicle service jobs: from the login through MainActivity's side menu to the vehicle services list
 * (VehicleSettingsFragment) and the screen each entry opens, against the stand-in servers.
 */
public class VehicleServicesJobsTest extends AppTestBase {

    @Test
    public void autostartScheduleAddSwitchAndDelete() throws Exception {
        MainActivity main = openServices("ivanov", "ivanov123", 5001);
        VehicleAutostartSettings activity = openService(main, "Автозапуск по расписанию", VehicleAutostartSettings.class);
        ListView list = activity.findViewById(R.id.list_view);
        // The seed holds one start, so the list shows one Monday header plus that entry.
        waitFor("schedule", () -> list.getVisibility() == View.VISIBLE && rows(list).size() == 2);
        assertEquals(activity.getString(R.string.monday), ((AutoStartDay) rows(list).get(0)).weekDay);

        // Add Wednesday 07:30 through the menu's dialog.
        shadowOf(activity).clickMenuItem(R.id.add_new);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.week_days_spinner)).setSelection(2);
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        picker.setHour(7);
        picker.setMinute(30);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // A new Wednesday header and the new entry make four rows.
        waitFor("new start listed", () -> rows(list).size() == 4);
        // Appended after the seeded start, so it sits at index 1.
        JSONObject added = server.vehicle(5001).getJSONArray("autostart").getJSONObject(1);
        assertEquals(4, added.getInt("week_days"));
        // 07:30 local is 27000000 ms, less the zone's raw offset; in a UTC+3 zone that gives
        // 16200000.
        assertEquals(7 * 3600000L + 30 * 60000L - TimeZone.getDefault().getRawOffset(), added.getLong("time_shift"));
        assertTrue(added.getBoolean("is_active"));
        // The Wednesday header sorts after Monday's header and entry, at row 2.
        assertEquals(activity.getString(R.string.wednesday), ((AutoStartDay) rows(list).get(2)).weekDay);
        // The id the server gave, used to find the row again after each reload.
        int id = added.getInt("id");

        // Switch it off.
        click(row(list, id).findViewById(R.id.enable_checkbox));
        waitFor("switched off", () -> !configById(list, id).isActive());
        // The server's copy is switched off too, not only the local config.
        assertFalse(server.vehicle(5001).getJSONArray("autostart").getJSONObject(1).getBoolean("is_active"));
        assertFalse(((CheckBox) row(list, id).findViewById(R.id.enable_checkbox)).isChecked());
        // The shown time is unchanged by switching off.
        assertEquals("07:30", ((TextView) row(list, id).findViewById(R.id.time_view)).getText().toString());

        // Delete it after the prompt.
        click(row(list, id).findViewById(R.id.delete_btn));
        // The positive button of the delete prompt.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Wednesday's header goes with its only entry, leaving two rows.
        waitFor("deleted", () -> rows(list).size() == 2);
        JSONArray held = server.vehicle(5001).getJSONArray("autostart");
        assertEquals(1, held.length());
        // Row 1 is the one remaining entry, and it matches the server's id.
        assertEquals(held.getJSONObject(0).getInt("id"), ((AutostartConfig) rows(list).get(1)).getId());
    }

    @Test
    public void speedLimitIsSentOnLeavingAndShownOnTheNextVisit() throws Exception {
        MainActivity main = openServices("ivanov", "ivanov123", 5001);
        VehicleSpeedLimitSettingsActivity screen = openService(main, "Ограничение скорости", VehicleSpeedLimitSettingsActivity.class);
        SeekBar seekBar = screen.findViewById(R.id.seek_bar);
        CheckBox notify = screen.findViewById(R.id.notification_checkbox);
        waitFor("stored limit", () -> screen.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // The seeded limit of 90, with push notification on.
        assertEquals(90, seekBar.getProgress());
        assertTrue(notify.isChecked());

        seekBar.setProgress(60);
        // Clears the box, so the notifications value sent is 0.
        click(notify);
        leave(screen);
        // Nothing is sent until the screen is left.
        waitFor("SetSpeedLimit", () -> server.vehicle(5001).optJSONObject("speed_limit").optInt("speed") == 60);
        assertEquals(0, server.vehicle(5001).getJSONObject("speed_limit").getInt("notifications"));

        VehicleSpeedLimitSettingsActivity again = openService(main, "Ограничение скорости", VehicleSpeedLimitSettingsActivity.class);
        waitFor("stored limit", () -> again.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // The values sent on the last visit, read back from the server.
        assertEquals(60, ((SeekBar) again.findViewById(R.id.seek_bar)).getProgress());
        assertFalse(((CheckBox) again.findViewById(R.id.notification_checkbox)).isChecked());
        assertEquals("60 км/ч", ((TextView) again.findViewById(R.id.speed_limit_text_view)).getText().toString());

        // Left before the stored limit has come: the screen's placeholder (100) is not sent over it.
        leave(again);
        leaveBeforeTheReply(main, "Ограничение скорости", VehicleSpeedLimitSettingsActivity.class);
        VehicleSpeedLimitSettingsActivity third = openService(main, "Ограничение скорости", VehicleSpeedLimitSettingsActivity.class);
        waitFor("stored limit", () -> third.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // Still 60: leaving before the load was answered sent nothing that replaced it.
        assertEquals(60, ((SeekBar) third.findViewById(R.id.seek_bar)).getProgress());
    }

    @Test
    public void serviceOdometerIsStoredTheSameWay() throws Exception {
        MainActivity main = openServices("ivanov", "ivanov123", 5001);
        VehicleOdometerSettingsActivity screen = openService(main, "Сервисный пробег", VehicleOdometerSettingsActivity.class);
        // Nothing stored yet (error 13): the screen shows its defaults.
        waitFor("defaults", () -> screen.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        Spinner next = screen.findViewById(R.id.next_to_spinner);
        Spinner between = screen.findViewById(R.id.interservice_to_spinner);
        // Position 0 is what the screen shows when nothing is stored.
        assertEquals("1000 км", next.getSelectedItem());

        // Position 4 is 5000 km and position 14 is 15000 km, by (position + 1) * 1000.
        next.setSelection(4);
        between.setSelection(14);
        leave(screen);
        waitFor("SetServiceOdometer", () -> server.vehicle(5001).has("service_odometer"));
        assertEquals(5000, server.vehicle(5001).getJSONObject("service_odometer").getInt("service_odometer"));
        assertEquals(15000, server.vehicle(5001).getJSONObject("service_odometer").getInt("interservice_odometer"));

        VehicleOdometerSettingsActivity again = openService(main, "Сервисный пробег", VehicleOdometerSettingsActivity.class);
        waitFor("stored", () -> again.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("5000 км", ((Spinner) again.findViewById(R.id.next_to_spinner)).getSelectedItem());
        assertEquals("15000 км", ((Spinner) again.findViewById(R.id.interservice_to_spinner)).getSelectedItem());

        // Left before they have come: the spinners' first place (1000 km) is not sent over them.
        leave(again);
        leaveBeforeTheReply(main, "Сервисный пробег", VehicleOdometerSettingsActivity.class);
        VehicleOdometerSettingsActivity third = openService(main, "Сервисный пробег", VehicleOdometerSettingsActivity.class);
        waitFor("stored", () -> third.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // 5000 and not the 1000 at position 0, so the early leave sent nothing over it.
        assertEquals("5000 км", ((Spinner) third.findViewById(R.id.next_to_spinner)).getSelectedItem());
    }

    @Test
    public void extraServicesListLackingCommandsAndOpenTheVendorPage() {
        // Lada Vesta offers neither engine start nor engine lock.
        MainActivity main = openServices("ivanov", "ivanov123", 5002);
        VehicleServicesActivity activity = openService(main, "Дополнительные услуги", VehicleServicesActivity.class);
        ListView list = activity.findViewById(R.id.listview);
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter rather than the laid-out rows, so entries off screen
        // count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((VehicleService) list.getAdapter().getItem(i)).getTitle());
        }
        // The two commands this vehicle lacks are listed under their own titles, followed by two
        // entries with fixed titles.
        assertEquals(List.of(activity.getString(R.string.service_engine_start), activity.getString(R.string.service_engine_lock),
                "Автозапуск по расписанию", "Дополнительные услуги"), titles);

        // Clicking the first entry opens an outside page through ACTION_VIEW instead of a screen
        // of the app.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://vendor.example/products-services", intent.getDataString());
    }

    @Test
    public void payForTheContractReportsTheUnpaidState() {
        MainActivity main = openServices("ivanov", "ivanov123", 5001);
        VehiclePaymentFormActivity form = openService(main, "Оплата договора", VehiclePaymentFormActivity.class);
        // Both fields are already filled before the user types anything.
        assertEquals("900101", ((EditText) form.findViewById(R.id.account_number_edit_text)).getText().toString());
        assertEquals("Иванов Иван Иванович", ((EditText) form.findViewById(R.id.full_name_edit_text)).getText().toString());

        click(payButton(form));
        // With no sum, the form stops at a local dialog.
        assertEquals(form.getString(R.string.sum_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) form.findViewById(R.id.sum_edit_text)).setText("500");
        click(payButton(form));
        // waitForNext returns the payment page the form started.
        WebViewPaymentActivity page = waitForNext(form, WebViewPaymentActivity.class);
        assertEquals("Оплата договора", page.getTitle().toString());
        WebView webView = page.findViewById(R.id.webview);
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        // The page loads the gateway's page with the order number in its query, which is read back
        // below.
        assertTrue(pageUrl, pageUrl.startsWith("https://pay.example/page?orderNum="));

        // The browser's part: the gateway's page sends the user on to its result URL.
        String orderNum = android.net.Uri.parse(pageUrl).getQueryParameter("orderNum");
        // Plays the browser reaching the result URL; the page then asks for the payment status and
        // finishes.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://cp.payment-gateway.example/result?orderNum=" + orderNum, null);
        waitFor("GetPaymentStatus", page::isFinishing);
        // The toast is the payment_response_0 text with the order number filled in.
        assertEquals(page.getString(R.string.payment_response_0, orderNum), ShadowToast.getTextOfLatestToast());
        // The page only finishes; it starts no other screen.
        assertNull(shadowOf(page).getNextStartedActivity());
        // The order number is kept under last_payment in Settings.
        assertEquals(orderNum, Settings.instance.getString("last_payment"));

        // The form's own web panel: the gateway's "cp" result without a description reads as not paid.
        WebView panel = form.findViewById(R.id.webview);
        // A result URL with system=cp and no description.
        shadowOf(panel).getWebViewClient().onPageStarted(panel, "https://cp.payments.example/result?orderNum=" + orderNum + "&system=cp", null);
        assertEquals(form.getString(R.string.payment_incomplete),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString());
    }

    /* *************************** Helpers *************************** */

    /** Logs in with the given vehicle as the last one and opens "Сервисы автомобиля" from the side menu. */
    private static MainActivity openServices(String login, String password, int vehicleId) {
        // openMain makes vehicleId the last vehicle before logging in.
        MainActivity main = openMain(login, password, vehicleId);
        openSection(main, R.string.vehicle_services);
        return main;
    }

    /** Opens the service screen and leaves it while the server, held by the test, has not answered its load. */
    private void leaveBeforeTheReply(MainActivity main, String title, Class<? extends Activity> type) {
        // Going by the method's doc comment, the server answers nothing while the test holds its
        // lock. The screen is therefore opened and left with its load still pending, and the
        // answer can only come after the block exits.
        synchronized (server) {
            leave(openService(main, title, type));
        }
    }

    private static AutostartConfig configById(ListView list, int id) {
        // Searches the adapter's rows, which hold the configs as last loaded, not their views.
        for (Object row : rows(list)) {
            if (row instanceof AutostartConfig && ((AutostartConfig) row).getId() == id) return (AutostartConfig) row;
        }
        // Fails the test rather than returning null.
        throw new AssertionError("no config " + id);
    }

    /** The shown row of the autostart config with this id. */
    private static View row(ListView list, int id) {
        // Gives the list a fixed size and lays it out so the adapter builds child views; before
        // layout getChildCount can be 0. The 2000 px height fits the few rows in these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.enable_checkbox);
            // Each entry's checkbox is tagged with its config; header rows have no such checkbox
            // and are skipped by the null check.
            if (box != null && box.getTag() instanceof AutostartConfig && ((AutostartConfig) box.getTag()).getId() == id) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for config " + id);
    }
}
