/*
 * Reads and writes device calendar entries through the CalendarContract provider, using the
 * application context from App.instance. Events the app creates are tagged with a fixed prefix
 * line at the start of their description. General events (addEventToCalendar, readCalendarEvents)
 * use one prefix and maintenance bookings (addMaintenanceToCalendar, removeMaintenanceEvent) use
 * another, so later queries can find them with a LIKE match on that prefix. All times are epoch
 * milliseconds.
 */
package ru.pririnor.cobra.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import ru.pririnor.cobra.App;
import ru.pririnor.cobra.models.CalendarEvent;
import ru.pririnor.cobra.models.CalendarInfo;

public class CalendarUtils {

    /**
     * Returns each calendar the provider exposes as an id and display name, reading columns 0 and
     * 1 by position, so their order in the projection must not change.
     */
    public static List<CalendarInfo> getCalendarList() {
        String[] EVENT_PROJECTION = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.CALENDAR_COLOR
        };

        Cursor calendarCur = App.instance.getContentResolver()
                .query(CalendarContract.Calendars.CONTENT_URI,
                        EVENT_PROJECTION,
                        null,
                        null,
                        null);
        List<CalendarInfo> calendars = new ArrayList<>();
        while (calendarCur.moveToNext()) {
            final long id = calendarCur.getLong(0);
            final String displayName = calendarCur.getString(1);

            calendars.add(new CalendarInfo(id, displayName));
        }
        calendarCur.close();

        return calendars;
    }

    public static long addEventToCalendar(final long start, final long duration, final long reminder, long calendarID, String name, String description) {
        // The prefix line lets readCalendarEvents find this event later through its description
        // LIKE match; changing or removing it hides the event from that query.
        description = "[Autoconnex]\n" + description;

        long eventID = 0;

        final ContentResolver resolver = App.instance.getContentResolver();

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.DTSTART, start);
        // DTEND is an absolute time: a start of 1000000 with a duration of 3600000 ends at
        // 4600000.
        event.put(CalendarContract.Events.DTEND, start + duration);
        event.put(CalendarContract.Events.TITLE, name);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarID);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        // The new row's id is the last path segment of the returned URI, and the reminder row must
        // reference it, so the event has to be inserted first.
        eventID = Long.parseLong(eventUri.getLastPathSegment());


        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // reminder is in milliseconds while MINUTES expects minutes: 900000 ms becomes 15, and
        // integer division drops any remainder, so 90000 ms becomes 1.
        reminders.put(CalendarContract.Reminders.MINUTES, reminder/60000);

        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminders);

        return eventID;
    }

    /**
     * Deletes a single event through its appended-id URI; the deleted row count is only logged.
     */
    public static void removeEvent(final long id) {
        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
        int rows = App.instance.getContentResolver().delete(deleteUri, null, null);
        Log.d("Calendar", "Deleted: " + rows);
    }

    /**
     * Finds maintenance events by the maintenance prefix and an exact start time, then deletes
     * each by id. eventDate must equal, to the millisecond, the DTSTART that
     * addMaintenanceToCalendar stored.
     */
    public static void removeMaintenanceEvent(long eventDate) {
        final String [] EVENT_PROJECTION = new String [] {
                CalendarContract.Events._ID,                           // 0
                CalendarContract.Events.CALENDAR_ID,                             // 1
                CalendarContract.Events.TITLE,                             // 2
                CalendarContract.Events.DESCRIPTION,                             // 3
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND
        };

        Cursor oldEvents = App.instance.getContentResolver()
                .query(CalendarContract.Events.CONTENT_URI,
                        EVENT_PROJECTION,
                        CalendarContract.Events.DESCRIPTION + " LIKE ? AND "
                                + CalendarContract.Events.DTSTART + " = ?",
                        new String[]{"[Запись в ТЦ]%", String.valueOf(eventDate)},
                        null);

        // moveToFirst returns false when nothing matched, so the do-while body never runs on an
        // empty cursor.
        if (oldEvents.moveToFirst()) {
            do {
                final long id = oldEvents.getLong(0);
                removeEvent(id);
            } while (oldEvents.moveToNext());
        }
    }

    public static long addMaintenanceToCalendar(long eventDate, long calendarID, String name, String description) {
        // This is the same prefix that removeMaintenanceEvent matches on; unlike general events,
        // no reminder row is added here.
        description = "[Запись в ТЦ]\n" + description;

        long eventID = 0;

        final ContentResolver resolver = App.instance.getContentResolver();

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.DTSTART, eventDate);
        // maintenance events last one hour
        event.put(CalendarContract.Events.DTEND, eventDate + 3600000L);
        event.put(CalendarContract.Events.TITLE, name);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarID);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        eventID = Long.parseLong(eventUri.getLastPathSegment());

        return eventID;
    }

    /**
     * Returns the app's general events, matched by description prefix, with their calendar id,
     * title, description, start, end and event id.
     */
    public static List<CalendarEvent> readCalendarEvents() {
        List<CalendarInfo> calendars = getCalendarList();

        List<CalendarEvent> calendarEvents = new ArrayList<>();

        final String [] EVENT_PROJECTION = new String [] {
                CalendarContract.Events.CALENDAR_ID,                             // 0
                CalendarContract.Events.TITLE,                             // 1
                CalendarContract.Events.DESCRIPTION,                             // 2
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events._ID
        };

        Cursor calEvCursor = App.instance.getContentResolver()
                .query(CalendarContract.Events.CONTENT_URI,
                        EVENT_PROJECTION,
                        CalendarContract.Events.DESCRIPTION + " LIKE ? AND "
                                + "(" + CalendarContract.Events.DELETED + " != 1" + ")",
                        new String[] {
                                "[Autoconnex]%"
                        },
                        null);

        if (calEvCursor.moveToFirst()) {
            do {
                // Columns are read by position, so these indexes must follow the projection order
                // above, with _ID at index 5.
                final long calendarId = calEvCursor.getLong(0);
                final String title = calEvCursor.getString(1);
                final String description = calEvCursor.getString(2);
                final long eventStart = calEvCursor.getLong(3);
                final long eventEnd = calEvCursor.getLong(4);
                final long eventId = calEvCursor.getLong(5);
                calendarEvents.add(new CalendarEvent(eventId, calendarId, title, description, eventStart, eventEnd));
            } while (calEvCursor.moveToNext());
        }

        return calendarEvents;
    }

    /**
     * Queries events whose title starts with a third prefix, that begin at or after start and end
     * strictly before end, and logs each title; the method returns nothing to the caller.
     */
    public static void readCalendarEvents(long start, long end) {
        List<CalendarInfo> calendars = getCalendarList();

        List<String> calendarNames = new ArrayList<>();
        List<String> calendarDescriptions = new ArrayList<>();
        List<String> eventNames = new ArrayList<>();
        List<String> eventDescriptions = new ArrayList<>();

        final String [] EVENT_PROJECTION = new String [] {
                CalendarContract.Events.CALENDAR_ID,                             // 0
                CalendarContract.Events.TITLE,                             // 1
                CalendarContract.Events.DESCRIPTION,                             // 2
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND
        };

        Cursor calEvCursor = App.instance.getContentResolver()
                .query(CalendarContract.Events.CONTENT_URI,
                        EVENT_PROJECTION,
                        CalendarContract.Events.TITLE + " LIKE ? AND "
                                + CalendarContract.Events.DTSTART
                                + " >= ? AND " + CalendarContract.Events.DTEND + " < ?",
                        new String[] {
                                "[Автоконнекс]%", String.valueOf(start), String.valueOf(end)
                        },
                        null);

        if (calEvCursor.moveToFirst()) {
            do {
                final String eventTitle = calEvCursor.getString(1);
                eventNames.add(eventTitle);
                Log.d("Name", eventTitle);

                final String eventDescription = calEvCursor.getString(2);
                eventDescriptions.add(eventDescription);
            } while (calEvCursor.moveToNext());
        }
    }

}
