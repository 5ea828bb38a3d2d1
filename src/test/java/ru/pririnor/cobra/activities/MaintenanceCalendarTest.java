/*
 * Robolectric tests that drive the maintenance booking screen, the schedule grid adapter and the
 * vehicle calendar screen, and check the results on the stub server and in the device calendar.
 * Before each test an in-memory calendar content provider is registered under the calendar
 * authority, so the app and the test helpers read and write the same tables through the
 * ContentResolver. The helpers find grid and month cells by their view tags, read the event marker
 * of a month cell through reflection, and flatten device calendar rows into lists of longs so that
 * one assertEquals can check them.
 */
package ru.pririnor.cobra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthCellDescriptor;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.adapters.ScheduleGridAdapter;
import ru.pririnor.cobra.models.MaintenaneSchedule;
import ru.pririnor.cobra.models.MaintenanceHour;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.VehicleManager;
import stubserver.StubServer;

/**
 * Jobs 6 and 7 of the vehicle services: booking a maintenance visit and the device calendar records.
 */
public class MaintenanceCalendarTest extends AppTestBase {

    /**
     * Robolectric builds a new provider and calls its onCreate on each setup, so every test starts
     * with one seeded calendar and no events or reminders.
     */
    @Before
    public void deviceCalendar() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @Test
    public void bookChangeAndCancelAMaintenanceVisitWithTheDeviceCalendar() throws Exception {
        long day = day(2);
        // Both permissions start denied, so the screen has to ask for them, and grantAsked answers
        // that request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        VehicleMaintenanceActivity screen = maintenanceScreen();
        int vehicleId = VehicleManager.instance().getCurrentVehicle().getId();
        Spinner reasons = screen.findViewById(R.id.reasons_spinner);
        // The spinner fills in only after the server sends the reasons, so the test waits for all
        // four before it selects one.
        waitFor("reasons", () -> reasons.getCount() == 4);

        // The day's grid: free hours can be picked, the seed's busy 13:00 cannot.
        click(dayCell(screen, pageOf(day), day));
        // The hour grid is loaded in the background after the day is tapped, so the cell can be
        // null for a moment and the check for null must come first.
        waitFor("10:00 free", () -> hourCell(screen, day + 10 * HOUR) != null && hourCell(screen, day + 10 * HOUR).isEnabled());
        // The server's data has 13:00 of this day marked busy, so its cell must be disabled.
        assertFalse(hourCell(screen, day + 13 * HOUR).isEnabled());
        click(hourCell(screen, day + 10 * HOUR));
        // Index 1 of the server's reasons is the one asserted as the stored reason below.
        reasons.setSelection(1);
        ((EditText) screen.findViewById(R.id.comment_edit_text)).setText("Стук справа");
        // This turns on adding the visit to the device calendar, which is why the permission
        // prompt and the calendar chooser follow the booking tap.
        click(screen.findViewById(R.id.add_to_calendar));
        click(withText(screen.getWindow().getDecorView(), "Записаться"));
        grantAsked(screen);
        pickFirstCalendar();

        waitFor("booking shown", () -> screen.findViewById(R.id.current_maintenance_record_layout).isShown());
        // The screen shows the booked time in this exact pattern, so the text is built from the
        // same instant to match it.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(day + 10 * HOUR)),
                ((TextView) screen.findViewById(R.id.maintenance_date_view)).getText().toString());
        JSONObject booked = server.vehicle(vehicleId).getJSONObject("maintenance");
        assertEquals(day + 10 * HOUR, booked.getLong("timestamp"));
        assertEquals("Диагностика", booked.getString("reason"));
        assertEquals("Стук справа", booked.getString("comment"));
        // A list holding one start time proves that exactly one tagged visit event exists, at
        // 10:00.
        assertEquals(Arrays.asList(day + 10 * HOUR), maintenanceEventsInCalendar());

        // A change, without the calendar, to an hour another customer has taken meanwhile: refused, the booking and its event stay.
        click(withText(screen.getWindow().getDecorView(), "Изменить запись"));
        click(dayCell(screen, pageOf(day), day));
        waitFor("12:00 free", () -> hourCell(screen, day + 12 * HOUR) != null && hourCell(screen, day + 12 * HOUR).isEnabled());
        click(hourCell(screen, day + 12 * HOUR));
        // Vehicle 6001 takes 12:00 after the grid has already shown it free, so only the server
        // can refuse the booking.
        server.vehicle(6001).put("maintenance", new JSONObject().put("id", 1).put("timestamp", day + 12 * HOUR));
        // This click turns the calendar option off, so the refused attempt opens no calendar
        // chooser.
        click(screen.findViewById(R.id.add_to_calendar));
        click(withText(screen.getWindow().getDecorView(), "Записаться"));
        waitFor("refusal shown", () -> "Это время уже занято".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(day + 10 * HOUR, server.vehicle(vehicleId).getJSONObject("maintenance").getLong("timestamp"));
        assertEquals(Arrays.asList(day + 10 * HOUR), maintenanceEventsInCalendar());
        // With the other booking gone, clicking the option again turns it back on, so the next
        // change goes through the calendar chooser.
        server.vehicle(6001).remove("maintenance");
        click(screen.findViewById(R.id.add_to_calendar));

        // Change: the day's grid now has 10:00 busy; 11:00 replaces it, here and in the calendar.
        click(withText(screen.getWindow().getDecorView(), "Изменить запись"));
        click(dayCell(screen, pageOf(day), day));
        // The booking's own 10:00 now comes back from the server as busy, so that cell is
        // disabled.
        waitFor("10:00 busy", () -> hourCell(screen, day + 10 * HOUR) != null && !hourCell(screen, day + 10 * HOUR).isEnabled());
        click(hourCell(screen, day + 11 * HOUR));
        click(withText(screen.getWindow().getDecorView(), "Записаться"));
        pickFirstCalendar();
        waitFor("changed booking shown", () -> screen.findViewById(R.id.current_maintenance_record_layout).isShown()
                && new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(day + 11 * HOUR))
                .equals(((TextView) screen.findViewById(R.id.maintenance_date_view)).getText().toString()));
        // A change keeps the id of the booking and moves only its time.
        assertEquals(booked.getInt("id"), server.vehicle(vehicleId).getJSONObject("maintenance").getInt("id"));
        assertEquals(day + 11 * HOUR, server.vehicle(vehicleId).getJSONObject("maintenance").getLong("timestamp"));
        // The old 10:00 event is replaced, not kept next to the new one.
        assertEquals(Arrays.asList(day + 11 * HOUR), maintenanceEventsInCalendar());

        // Cancel: the form for a new booking comes back.
        click(withText(screen.getWindow().getDecorView(), "Отменить запись"));
        waitFor("new booking form", () -> screen.findViewById(R.id.new_maintenance_record_layout).isShown());
        // Cancelling removes the booking from the vehicle's record on the server and its event
        // from the device calendar.
        assertFalse(server.vehicle(vehicleId).has("maintenance"));
        assertEquals(Collections.emptyList(), maintenanceEventsInCalendar());
    }

    @Test
    public void bookingAsksForAReasonWhileTheServerOffersNone() throws Exception {
        // The stub server's private data is changed through reflection so that the reasons list is
        // empty before the screen loads it.
        Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(server)).getJSONObject("maintenance").put("reasons", new JSONArray());
        long day = day(2);
        VehicleMaintenanceActivity screen = maintenanceScreen();
        click(dayCell(screen, pageOf(day), day));
        waitFor("10:00 free", () -> hourCell(screen, day + 10 * HOUR) != null && hourCell(screen, day + 10 * HOUR).isEnabled());
        click(hourCell(screen, day + 10 * HOUR));
        click(withText(screen.getWindow().getDecorView(), "Записаться"));
        // With no reason to choose, the booking tap stops at this message and sends nothing to the
        // server.
        assertEquals(screen.getString(R.string.schedule_maintenance_reason_required), ShadowToast.getTextOfLatestToast());
        assertFalse(server.vehicle(VehicleManager.instance().getCurrentVehicle().getId()).has("maintenance"));
    }

    @Test
    public void hourGridOffersOnlyFreeHoursThatAreStillAhead() throws Exception {
        // As GetMaintenanceSchedule answers: hour of the day -> 1 busy, else free; in no order.
        JSONObject hours = new JSONObject().put("18", 0).put("9", 0).put("13", 1).put("10", 0);
        // The adapter is tested on its own; getView gets a fresh GridView as its parent, and the
        // text and state of each cell are read from the cell's first child.
        ScheduleGridAdapter grid = new ScheduleGridAdapter(null);

        // The hours come in the order 18, 9, 13, 10, and the grid must list them by time.
        grid.setSchedule(new MaintenaneSchedule(day(1), hours));
        grid.setSelectedTime(day(1) + 10 * HOUR);
        // 10:00 is both free and picked, so it reads "10:00(picked)"; 13:00 is busy, so it reads
        // "13:00(off)".
        assertEquals(Arrays.asList("09:00", "10:00(picked)", "13:00(off)", "18:00"), hourCells(grid));
        GridView cells = new GridView(RuntimeEnvironment.getApplication());
        // The drawable state of the current background is compared, so a busy cell must differ
        // from a free one in its look as well as in being disabled.
        assertNotSame("busy 13:00 looks unlike free 09:00",
                ((ViewGroup) grid.getView(0, null, cells)).getChildAt(0).getBackground().getCurrent().getConstantState(),
                ((ViewGroup) grid.getView(2, null, cells)).getChildAt(0).getBackground().getCurrent().getConstantState());

        // Yesterday's hours are past: none can be picked, free or not.
        grid.setSchedule(new MaintenaneSchedule(day(-1), hours));
        // On a day that is already past, even the free 09:00 is disabled.
        assertEquals(Arrays.asList("09:00(off)", "10:00(off)", "13:00(off)", "18:00(off)"), hourCells(grid));
    }

    private static List<String> hourCells(ScheduleGridAdapter grid) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            View hour = ((ViewGroup) grid.getView(i, null, new GridView(RuntimeEnvironment.getApplication()))).getChildAt(0);
            // Each cell becomes its text plus "(off)" when it is disabled and "(picked)" when it
            // is selected, for example "13:00(off)".
            cells.add(((TextView) hour).getText() + (hour.isEnabled() ? "" : "(off)") + (hour.isSelected() ? "(picked)" : ""));
        }
        return cells;
    }

    @Test
    public void calendarMarksEventDaysAndAddsAndDeletesEvents() {
        // The 1st and 2nd of next month: days of a later month's own page.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Both days are taken at their start of day, since dayCell and markedDays compare exact
        // millisecond values with the cell dates.
        long first = DateUtils.startOfDay(month.getTimeInMillis());
        month.add(Calendar.DATE, 1);
        long second = DateUtils.startOfDay(month.getTimeInMillis());
        addToDeviceCalendar(first + 9 * HOUR, "Замена масла");
        // An event at the current moment makes today's list non-empty when the screen opens.
        addToDeviceCalendar(System.currentTimeMillis(), "Мойка");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);

        MainActivity main = openMain("ivanov", "ivanov123");
        openSection(main, R.string.vehicle_services);
        clickService(main, main.getString(R.string.calendar_records));
        grantAsked(main);
        VehicleCalendarActivity screen = waitForNext(main, VehicleCalendarActivity.class);
        // Today is selected when the screen opens, so only today's event is listed.
        assertEquals(Arrays.asList("Мойка"), eventsListed(screen));
        // Page 0 holds only this month, so next month's first day must come from page 1.
        assertFalse("this month's page ends with the month", ((CalendarPickerView) monthPage(screen, 0)).isDateInCalendar(new Date(first)));
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        // The pager lays out and fills the new page only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(first), markedDays(screen, 1));
        click(dayCell(screen, 1, first));
        assertEquals(Arrays.asList("Замена масла"), eventsListed(screen));

        // A new event on the 2nd, 15:30, for 1 hour, reminded 15 minutes before.
        click(withText(screen.getWindow().getDecorView(), "Добавить событие"));
        VehicleNewCalendarEventActivity add = waitForNext(screen, VehicleNewCalendarEventActivity.class);
        ((EditText) add.findViewById(R.id.event_title_view)).setText("Шиномонтаж");
        ((EditText) add.findViewById(R.id.event_description_view)).setText("Зимняя резина");
        click(add.findViewById(R.id.event_start_day));
        DatePickerDialog date = (DatePickerDialog) add.getFragmentManager().findFragmentByTag("datePickerDialog");
        // After the two adds, month is the 2nd of next month, so its year and month with day 2
        // pick the second day.
        date.onDayOfMonthSelected(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 2);
        click(date.getDialog().findViewById(R.id.mdtp_ok));
        click(add.findViewById(R.id.event_start_time));
        TimePickerDialog time = (TimePickerDialog) add.getFragmentManager().findFragmentByTag("timePickerDialog");
        ((RadialPickerLayout) time.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(15, 30));
        click(time.getDialog().findViewById(R.id.mdtp_ok));
        click(add.findViewById(R.id.event_duration_view));
        // Item 4 of the duration list gives one hour, which the end time asserted below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        click(add.findViewById(R.id.event_remind_view));
        // Item 2 of the reminder list gives 15 minutes, which is the reminder value asserted
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(add).clickMenuItem(R.id.action_save);
        grantAsked(add);
        assertTrue(add.isFinishing());
        // Robolectric does not deliver the result of a finished activity by itself, so the add
        // screen's result is passed back to the calendar screen by hand.
        shadowOf(screen).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // The first day is still selected after the return, so the new event appears only once the
        // second day is tapped.
        assertEquals(Arrays.asList("Замена масла"), eventsListed(screen));
        click(dayCell(screen, 1, second));
        assertEquals(Arrays.asList("Шиномонтаж"), eventsListed(screen));
        assertEquals(Arrays.asList(first, second), markedDays(screen, 1));
        // The start is second plus 15 × 3,600,000 plus 30 × 60,000 ms, which is 15:30; the end is
        // one hour later, and the reminder is 15 minutes.
        assertEquals(Arrays.asList(second + 15 * HOUR + 30 * 60000, second + 16 * HOUR + 30 * 60000, 15L),
                deviceEvent("Шиномонтаж"));

        // Delete it, after the event's dialog and the prompt.
        View row = withText(screen.findViewById(R.id.events_list), "Шиномонтаж");
        // The climb stops at the RecyclerView's direct child, the row that takes the click, not
        // the title text inside it.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        click(row);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Зимняя резина", ((TextView) shown.findViewById(R.id.message)).getText().toString());
        click(shown.getButton(DialogInterface.BUTTON_POSITIVE));
        // A new dialog must be shown after the first one's positive button, so the deletion takes
        // a second confirmation.
        assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList(), eventsListed(screen));
        // After the deletion only the first day keeps its marker.
        assertEquals(Arrays.asList(first), markedDays(screen, 1));
        assertEquals(Arrays.asList(), deviceEvent("Шиномонтаж"));
    }

    /**
     * One hour in milliseconds, added to start of day values to get times on the grid.
     */
    private static final long HOUR = 3600000L;

    private static VehicleMaintenanceActivity maintenanceScreen() {
        MainActivity main = openMain("ivanov", "ivanov123");
        openSection(main, R.string.vehicle_services);
        VehicleMaintenanceActivity screen = openService(main, main.getString(R.string.maintenance_calendar_title), VehicleMaintenanceActivity.class);
        // Every booking test starts from the form for a new booking, that is, with no current
        // booking for the vehicle.
        waitFor("new booking form", () -> screen.findViewById(R.id.new_maintenance_record_layout).isShown());
        return screen;
    }

    /** The month page (0 = this month) that holds this day. */
    private static int pageOf(long day) {
        Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
        then.setTimeInMillis(day);
        // Pages are counted in months from the current one; for example, a day in January of the
        // next year, seen in December, gives (Y+1)×12+0 − (Y×12+11) = 1.
        return then.get(Calendar.YEAR) * 12 + then.get(Calendar.MONTH) - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH);
    }

    private static View hourCell(VehicleMaintenanceActivity screen, long time) {
        // Callers rely on a null result while the grid has not been filled yet.
        return find(screen.findViewById(R.id.schedule_grid_view),
                v -> v.getTag() instanceof MaintenanceHour && ((MaintenanceHour) v.getTag()).getTime() == time);
    }

    /** Picks the first calendar in the app's "choose a calendar" list. */
    private static void pickFirstCalendar() {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Only one calendar is seeded, so item 0 is that calendar; the looper is run afterwards so
        // the booking goes on past the chooser.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An event of the app in the device calendar, as an earlier visit to the screen would leave it. */
    private static void addToDeviceCalendar(long start, String title) {
        ContentValues event = new ContentValues();
        // Id 1 is the row id that the seeded calendar gets in its new table.
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, "[Autoconnex]\n");
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, start + HOUR);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
    }

    /** Start, end and reminder minutes of the event with this title in the device calendar. */
    private static List<Long> deviceEvent(String title) {
        List<Long> found = new ArrayList<>();
        // Columns 0, 1 and 2 are the id, start and end; the id is passed as text to pick the
        // reminders of that event.
        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND},
                CalendarContract.Events.TITLE + " = ?", new String[]{title}, null)) {
            // For each matching event, its start and end come first and then each of its reminder
            // minutes, so a missing title gives an empty list.
            while (events.moveToNext()) {
                found.add(events.getLong(1));
                found.add(events.getLong(2));
                try (Cursor reminders = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                        new String[]{CalendarContract.Reminders.MINUTES}, CalendarContract.Reminders.EVENT_ID + " = ?",
                        new String[]{events.getString(0)}, null)) {
                    while (reminders.moveToNext()) {
                        found.add(reminders.getLong(0));
                    }
                }
            }
        }
        return found;
    }

    /** The days of the given month page that carry the event marker. */
    private static List<Long> markedDays(VehicleCalendarActivity screen, int page) {
        List<Long> days = new ArrayList<>();
        // Cells that are not visible are skipped, and each marked cell gives the time of its
        // descriptor's date.
        collect(monthPage(screen, page), v -> v instanceof CalendarCellView && v.getVisibility() == View.VISIBLE && marked(v),
                v -> days.add(((MonthCellDescriptor) v.getTag()).getDate().getTime()));
        return days;
    }

    /** Titles in the list of the selected day's events. */
    private static List<String> eventsListed(VehicleCalendarActivity screen) {
        // Pending list updates on the main looper are run first, so the titles read match the
        // current selection.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        collect(screen.findViewById(R.id.events_list), v -> v.getId() == R.id.event_name, v -> titles.add(((TextView) v).getText().toString()));
        return titles;
    }

    private static boolean marked(View cell) {
        try {
            // The marker is a private field of the library's cell, read through reflection; any
            // reflection failure becomes an AssertionError that fails the test.
            Field hasEvents = CalendarCellView.class.getDeclaredField("hasEvents");
            hasEvents.setAccessible(true);
            return hasEvents.getBoolean(cell);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The month view of the given page of the pager (its tag is minus the page number). */
    private static View monthPage(android.app.Activity screen, int page) {
        // The tag is compared through Integer.equals, so views whose tag is null or of another
        // type never match.
        View view = find(screen.findViewById(R.id.pager), v -> v instanceof CalendarPickerView && Integer.valueOf(-page).equals(v.getTag()));
        assertNotNull("page " + page, view);
        return view;
    }

    /** The cell of this day on the given month page, where it can be picked. */
    private static View dayCell(android.app.Activity screen, int page, long day) {
        // Only a selectable cell whose date equals the day to the millisecond matches, so times
        // that are not at the start of a day find nothing and fail the assertion.
        View cell = find(monthPage(screen, page), v -> v.getTag() instanceof MonthCellDescriptor
                && ((MonthCellDescriptor) v.getTag()).getDate().getTime() == day && ((MonthCellDescriptor) v.getTag()).isSelectable());
        assertNotNull("no cell for " + new Date(day), cell);
        return cell;
    }

    /** Start times of the maintenance visits in the device calendar. */
    private static List<Long> maintenanceEventsInCalendar() {
        List<Long> starts = new ArrayList<>();
        // Visits are found by the description prefix through LIKE; no sort order is given, so the
        // list follows the provider's row order.
        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.DTSTART}, CalendarContract.Events.DESCRIPTION + " LIKE ?",
                new String[]{"[Запись в ТЦ]%"}, null)) {
            while (events.moveToNext()) {
                starts.add(events.getLong(0));
            }
        }
        return starts;
    }

    /**
     * The device calendar, which Robolectric lacks: calendars, events and reminders as tables of
     * CalendarContract's columns, in memory.
     */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Created in onCreate and used by every other call; it is never closed and lives as long
         * as the provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null as the path gives an in-memory database, so nothing persists between
            // providers.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, " + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
                    + " TEXT, " + CalendarContract.Calendars.CALENDAR_COLOR + " INTEGER)");
            // Tables are named after the last part of the calendar content URIs, so the first path
            // segment of a URI selects the table; deleted defaults to 0 for rows inserted without
            // it.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, " + CalendarContract.Events.CALENDAR_ID + " INTEGER, "
                    + CalendarContract.Events.TITLE + " TEXT, " + CalendarContract.Events.DESCRIPTION + " TEXT, "
                    + CalendarContract.Events.DTSTART + " INTEGER, " + CalendarContract.Events.DTEND + " INTEGER, "
                    + CalendarContract.Events.EVENT_TIMEZONE + " TEXT, " + CalendarContract.Events.DELETED + " INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, " + CalendarContract.Reminders.EVENT_ID + " INTEGER, "
                    + CalendarContract.Reminders.METHOD + " INTEGER, " + CalendarContract.Reminders.MINUTES + " INTEGER)");
            ContentValues calendar = new ContentValues();
            calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Личный");
            calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3D8FD6);
            db.insert("calendars", null, calendar);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the first path segment is used, so an id appended to the URI is ignored and the
            // selection alone filters rows.
            return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI the caller passed in.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // A URI with an id segment deletes that single row and ignores the caller's selection;
            // a URI without one uses the selection.
            if (uri.getPathSegments().size() > 1) {
                return db.delete(uri.getPathSegments().get(0), "_id = ?", new String[]{uri.getLastPathSegment()});
            }
            return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // As in query, an appended id is ignored and only the selection picks the rows to
            // change.
            return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
