package ru.pririnor.cobra.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.pririnor.cobra.models.base.JSONParseable;

/**
 * A history event of a vehicle. The timestamp is in milliseconds; the location may be null.
 */
public class Event implements Parcelable, JSONParseable {

    private String name;
    private long timestamp;
    private Location location;

    public Event() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. A marker of 1 means a Location follows.
     */
    protected Event(Parcel in) {
        name = in.readString();
        timestamp = in.readLong();
        if (in.readInt() == 1) {
            location = in.readParcelable(Location.class.getClassLoader());
        }
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void parseJSON(JSONObject json) {
        name = json.optString("name");
        timestamp = json.optLong("timestamp");
        // Without a "location" object the event has no location and no map link.
        if (json.optJSONObject("location") != null) {
            location = new Location(json.optJSONObject("location"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(timestamp);
        if (location != null) {
            dest.writeInt(1);
            dest.writeParcelable(location, flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
