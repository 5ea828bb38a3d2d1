/*
 * Robolectric tests of the History tab: each test writes events at times counted from the start of
 * today into the server's data for a vehicle, then opens the tab with openHistoryTab.
 * openHistoryTab also clears any period remembered from an earlier test and sets the main and
 * history fields that every list helper reads. The tests check the adapter's items (day headers
 * and events), rows rendered from the adapter, the period the date picker stores, the map opened
 * from an event and paging. events and addEvent build the server data; items, row and text read
 * the list; tap turns the date picker's month pager and clicks a calendar cell.
 */
package ru.pririnor.cobra.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthCellDescriptor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.activities.MainActivity;
import ru.pririnor.cobra.adapters.HistoryAdapter;
import ru.pririnor.cobra.constants.Constants;
import ru.pririnor.cobra.models.Event;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.VehicleManager;

/**
 * The History tab. Each test gives the stand-in server the vehicle's events, placed in days counted
 * from today.
 */
public class HistoryTest extends AppTestBase {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * JUnit makes a new instance per test, so today is worked out once for each test.
     */
    private final long today = day(0);
    private MainActivity main;
    private HistoryFragment history;

    @Test
    public void showsTodaysEventsUnderTheirDayAndRefreshes() throws Exception {
        // One event yesterday and three today; only today is shown at first, so one header plus
        // three events gives 4 items.
        events(5001, day(-1) + 20 * HOUR, today + 8 * HOUR, today + 9 * HOUR, today + 10 * HOUR);
        openHistoryTab(5001);
        waitFor("today's events", () -> items().size() == 4);
        assertEquals(header(today), text(0, R.id.event_date_title));
        // Newest first: row 1 is the 10:00 event, named "Событие 4" because it was added fourth.
        assertEquals(time(today + 10 * HOUR), text(1, R.id.event_time));
        assertEquals("Событие 4", text(1, R.id.event_name));
        assertEquals("Событие 2", text(3, R.id.event_name));

        // Added after the tab loaded, so it only appears after the pull.
        addEvent(5001, today + 11 * HOUR);
        SwipeRefreshLayout swipe = history.getView().findViewById(R.id.swipe_container);
        pull(swipe, history);
        // 5 items = one header plus four events.
        waitFor("refreshed", () -> items().size() == 5 && !swipe.isRefreshing());
        assertEquals("Событие 5", text(1, R.id.event_name));
    }

    @Test
    public void anEmptyDayShowsTheNoEventsText() {
        openHistoryTab(5003);
        TextView empty = history.getView().findViewById(R.id.empty_list_item);
        String expected = String.format(main.getString(R.string.no_events_for_date),
                new SimpleDateFormat("dd MMMM", Locale.getDefault()).format(new Date(today)));
        waitFor("no events text", () -> expected.equals(empty.getText().toString()) && empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void thePickedPeriodIsLoadedIntoTheTab() throws Exception {
        // Two of the five events are at or after today's start, so today shows one header and one
        // event.
        events(5001, day(-3) + HOUR, day(-2) + HOUR, day(-2) + 2 * HOUR, day(-1) + HOUR, today + HOUR);
        openHistoryTab(5001);
        waitFor("today", () -> items().size() == 2);

        DatePickerFragment picker = openDatePicker();
        // The first tap picks the start day, the second the end day.
        tap(picker, day(-2));
        tap(picker, day(-1));
        click(picker.getView().findViewById(R.id.apply_date_selection));
        // 5 items = two headers, the one event of day -1 and the two of day -2.
        waitFor("period loaded", () -> items().size() == 5);
        assertEquals(header(day(-1)), text(0, R.id.event_date_title));
        assertEquals("Событие 4", text(1, R.id.event_name));
        assertEquals(header(day(-2)), text(2, R.id.event_date_title));
        assertEquals("Событие 3", text(3, R.id.event_name));
        assertEquals("Событие 2", text(4, R.id.event_name));
        TimeInterval period = VehicleManager.instance().getHistoryTimeInterval();
        assertEquals(day(-2), period.getStartTime());
        // The picker ends the period 24 hours after the start of its last day.
        assertEquals(day(-1) + DAY, period.getEndTime());
    }

    @Test
    public void anEventWithALocationOpensOnTheMap() throws Exception {
        Settings.instance.set(Settings.PREF_MAP_TYPE, Constants.PREF_MAP_OSM);
        events(5001, today + HOUR, today + 2 * HOUR);
        JSONArray list = server.vehicle(5001).getJSONArray("events");
        // The first event loses its location; the second gets known coordinates and an address.
        list.getJSONObject(0).remove("location");
        JSONObject place = list.getJSONObject(1).getJSONObject("location").put("latitude", 55.7601).put("longitude", 37.6186)
                .put("address", "Москва, Театральная площадь, 1");
        openHistoryTab(5001);
        // 3 items = header plus two events; newest first, so row 1 is the located event and row 2
        // the one without a location.
        waitFor("events", () -> items().size() == 3);
        ListView listView = history.getView().findViewById(R.id.listview);
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.location_view).getVisibility());

        // The event without a location is clicked; the tabs must stay shown.
        listView.performItemClick(row(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no location, no map", content(main) instanceof MainFragment);

        assertEquals(View.VISIBLE, row(1).findViewById(R.id.location_view).getVisibility());
        listView.performItemClick(row(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment shown = content(main);
        assertTrue(shown instanceof BaseMapFragment);
        View map = shown.getView();
        assertEquals(View.GONE, map.findViewById(R.id.update_data_btn).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.goto_nav_btn).getVisibility());
        String time = new SimpleDateFormat(main.getString(R.string.map_timestamp_format), Locale.getDefault())
                .format(new Date(place.getLong("timestamp")));
        assertEquals(time, ((TextView) map.findViewById(R.id.data_date_view)).getText().toString());
        assertEquals("Москва, Театральная площадь, 1", ((TextView) map.findViewById(R.id.location_view)).getText().toString());
        MapView osm = map.findViewById(R.id.osm_map_view);
        // Allows 0.005 degrees of difference in the map centre.
        assertEquals(55.7601, osm.getMapCenter().getLatitude(), 0.005);
        assertEquals(37.6186, osm.getMapCenter().getLongitude(), 0.005);

        // Back leaves the map and returns to the tabs.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("back to the tabs", content(main) instanceof MainFragment);
    }

    /**
     * 23 events over three days come in pages of 10, newest first: each day gets one header, also
     * when a page ends inside a day, and the short last page ends the paging.
     */
    @Test
    public void pagesAddEventsUnderOneHeaderPerDay() throws Exception {
        List<Long> times = new ArrayList<>();
        // Events per day for days -3, -2 and -1, each placed at whole hours from 01:00.
        int[] perDay = {8, 9, 6};
        for (int day = 0; day < 3; day++) {
            for (int i = 0; i < perDay[day]; i++) times.add(day(day - 3) + (i + 1) * HOUR);
        }
        // One event today, outside the period posted below.
        times.add(today + HOUR);
        events(5001, times.stream().mapToLong(Long::longValue).toArray());
        openHistoryTab(5001);
        waitFor("today", () -> items().size() == 2);
        // The period a date picker posts.
        App.instance.getEventBus().post(new TimeInterval(day(-3), today));
        ListView listView = history.getView().findViewById(R.id.listview);
        // Each poll scrolls to the last row, which makes the list load the next page.
        waitFor("all pages while scrolling down", () -> {
            listView.setSelection(listView.getCount() - 1);
            // 26 = 23 events + 3 day headers.
            return items().size() == 26;
        });
        List<Object> items = items();
        assertEquals(header(day(-1)), text(0, R.id.event_date_title));
        // Day -1's 6 events fill rows 1-6, day -2 has its header at 7 with rows 8-16, and day -3
        // has its header at 17 with rows 18-25; the first page ends inside day -2 without a second
        // header.
        int[] headerAt = {0, 7, 17};
        for (int i = 0; i < items.size(); i++) {
            boolean header = i == headerAt[0] || i == headerAt[1] || i == headerAt[2];
            assertEquals("row " + i, header, items.get(i) instanceof HistoryAdapter.EventDate);
        }
        // The second-to-last time is day -1's last event, the newest inside the period.
        assertEquals(times.get(times.size() - 2).longValue(), ((Event) items.get(1)).getTimestamp());
        // The first time added is the oldest and ends up in the last row.
        assertEquals(times.get(0).longValue(), ((Event) items.get(25)).getTimestamp());
    }

    /** Up to 14 days: a later end is refused with the app's message, the 14th day is taken. */
    @Test
    public void aPeriodIsAtMostFourteenDays() {
        openHistoryTab(5001);
        DatePickerFragment picker = openDatePicker();
        TextView interval = picker.getView().findViewById(R.id.interval_text_view);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        // From day -20, ending at day -6 spans 15 days and is refused; ending at day -7 spans 14.
        long start = day(-20);
        tap(picker, start);
        tap(picker, day(-6));
        assertEquals(main.getString(R.string.interval_max_length_exceed, 14), ShadowToast.getTextOfLatestToast());
        // The refused tap keeps the start and leaves the end empty.
        assertEquals(format.format(new Date(start)) + " - ", interval.getText().toString());

        tap(picker, day(-7));
        assertEquals(format.format(new Date(start)) + " - " + format.format(new Date(day(-7))), interval.getText().toString());
        click(picker.getView().findViewById(R.id.apply_date_selection));
        waitFor("period stored", () -> VehicleManager.instance().getHistoryTimeInterval().getStartTime() == start);
        // The end is the start of the last day plus one DAY.
        assertEquals(day(-7) + DAY, VehicleManager.instance().getHistoryTimeInterval().getEndTime());
    }

    @Test
    public void aFailedLoadStopsTheSpinner() throws Exception {
        openHistoryTab(5001);
        SwipeRefreshLayout swipe = history.getView().findViewById(R.id.swipe_container);
        // The vehicle is no longer the account's: the server refuses its events.
        server.vehicle(5001).put("owner", "petrov");
        pull(swipe, history);
        waitFor("spinner stopped", () -> !swipe.isRefreshing());
    }

    private void openHistoryTab(int vehicleId) {
        // The period chosen in an earlier test of this process is forgotten.
        for (int id : new int[]{5001, 5003}) {
            Vehicle vehicle = new Vehicle();
            vehicle.setId(id);
            vehicle.setName(id == 5001 ? "Toyota Camry" : "Kia Rio");
            VehicleManager.instance().setHistoryTimeIntervalForVehicle(vehicle, null);
        }
        main = openMain("ivanov", "ivanov123", vehicleId);
        // The History tab is page 2 of the main tabs.
        history = openTab(main, 2, HistoryFragment.class);
    }

    /** Replaces the vehicle's events on the server: "Событие 1", "Событие 2", ... at the given times. */
    private void events(int vehicleId, long... times) throws Exception {
        // An empty array replaces any earlier events before the new ones are added.
        server.vehicle(vehicleId).put("events", new JSONArray());
        for (long time : times) addEvent(vehicleId, time);
    }

    private void addEvent(int vehicleId, long time) throws Exception {
        JSONObject v = server.vehicle(vehicleId);
        JSONArray list = v.getJSONArray("events");
        // ids start at 100 and names count up from 1 in the order added; the location is copied
        // from last_location through toString, so setting its timestamp does not change
        // last_location or other events.
        list.put(new JSONObject().put("id", 100 + list.length()).put("event_code", 1840).put("name", "Событие " + (list.length() + 1))
                .put("timestamp", time).put("location", new JSONObject(v.getJSONObject("last_location").toString()).put("timestamp", time)));
    }

    private List<Object> items() {
        ListView listView = history.getView().findViewById(R.id.listview);
        return ((HistoryAdapter) listView.getAdapter()).getItems();
    }

    private View row(int position) {
        ListView listView = history.getView().findViewById(R.id.listview);
        // A fresh view built with no view to reuse, so it reflects the adapter's current item.
        return listView.getAdapter().getView(position, null, listView);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private static String header(long day) {
        Date date = new Date(day);
        // Weekday, a line break, then day and month, upper-cased in the default locale, matching
        // the list's day header.
        return (new SimpleDateFormat("EEEE", Locale.getDefault()).format(date) + "\n"
                + new SimpleDateFormat("dd MMMM", Locale.getDefault()).format(date)).toUpperCase(Locale.getDefault());
    }

    private static String time(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    private DatePickerFragment openDatePicker() {
        click(history.getView().findViewById(R.id.select_period_button));
        DatePickerFragment picker = (DatePickerFragment) history.getChildFragmentManager().findFragmentByTag("date_picker");
        assertNotNull("date picker shown", picker);
        return picker;
    }

    /** Turns the picker to the day's month (the last page is this month) and taps the day. */
    private static void tap(DatePickerFragment picker, long day) {
        Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
        then.setTimeInMillis(day);
        // Counts whole months back, for example now in month 2 and the day in month 11 of the year
        // before: 1 * 12 + 2 - 11 = 3.
        int monthsBack = (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
        ViewPager pager = picker.getView().findViewById(R.id.pager);
        // The last page is the current month, so count - 1 - monthsBack is the day's month.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1 - monthsBack, false);
        shadowOf(Looper.getMainLooper()).idle();
        CalendarPickerView calendar = ((DatePickerFragment.DatePageAdapter) pager.getAdapter()).getView(pager.getCurrentItem());
        // Looks through the calendar's month rows for the cell whose date falls at the start of
        // the given day.
        for (int month = 0; month < calendar.getAdapter().getCount(); month++) {
            View cell = find(calendar.getAdapter().getView(month, null, calendar), v -> v instanceof CalendarCellView
                    && v.getTag() instanceof MonthCellDescriptor && DateUtils.startOfDay(((MonthCellDescriptor) v.getTag()).getDate().getTime()) == day);
            if (cell != null) {
                click(cell);
                return;
            }
        }
        // Thrown when no cell on the page has that day.
        throw new AssertionError("no cell for " + new Date(day));
    }
}
