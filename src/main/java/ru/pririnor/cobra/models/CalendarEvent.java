/*
 * Holds one calendar event that cannot be changed after construction and can be passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor work as a pair: both handle
 * the six fields in one fixed order of longs and strings. CREATOR calls that constructor when the
 * system rebuilds the object. calendarId and endTime travel through the parcel but have no getter.
 */
package ru.pririnor.cobra.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of a device calendar. Times are in milliseconds.
 */
public class CalendarEvent implements Parcelable {

    private final long eventId;
    private final long calendarId;
    private final String title;
    private final String description;
    private final long startTime;
    private final long endTime;

    public CalendarEvent(long eventId, long calendarId, String title, String description, long startTime, long endTime) {
        this.eventId = eventId;
        this.calendarId = calendarId;
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected CalendarEvent(Parcel in) {
        eventId = in.readLong();
        calendarId = in.readLong();
        // readString gives back null for a null written by writeString, so a null title or
        // description survives the round trip.
        title = in.readString();
        description = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    public long getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public int describeContents() {
        // 0 because the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match CalendarEvent(Parcel). If a field is added or moved here without
        // the same change there, every later read is shifted onto the wrong field.
        dest.writeLong(eventId);
        dest.writeLong(calendarId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    public static final Creator<CalendarEvent> CREATOR = new Creator<CalendarEvent>() {
        @Override
        public CalendarEvent createFromParcel(Parcel in) {
            return new CalendarEvent(in);
        }

        @Override
        public CalendarEvent[] newArray(int size) {
            // The returned array holds nulls; the caller fills it with createFromParcel.
            return new CalendarEvent[size];
        }
    };
}
