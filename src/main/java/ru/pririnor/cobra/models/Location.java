/*
 * Models a map point with an address, a speed and a timestamp. It can be filled from a streaming
 * JsonReader, from a JSONObject or from a Parcel, and written back to a Parcel so it can pass
 * between Android components. Coordinates are held as floats, so values read as doubles are
 * narrowed.
 */
package ru.pririnor.cobra.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;

import org.json.JSONObject;

import ru.pririnor.cobra.models.base.JSONParseable;

public class Location implements Parcelable, JSONParseable {

    private float latitude;
    private float longitude;
    private String address;
    private long timestamp;
    private int speed;

    public Location(float latitude, float longitude, String address, int speed, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.timestamp = timestamp;
        this.speed = speed;
    }

    /**
     * The reader must already be inside the object: parseJSON reads names until the object ends
     * but calls neither beginObject nor endObject, so the caller must make both calls.
     */
    public Location(JsonReader reader) {
        parseJSON(reader);
    }

    public Location(JSONObject json) {
        parseJSON(json);
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Location(Parcel parcel) {
        // Fields are read in the order writeToParcel writes them: latitude, longitude, address,
        // speed, timestamp. Changing the order on one side only would mix up the values.
        latitude = parcel.readFloat();
        longitude = parcel.readFloat();
        address = parcel.readString();
        speed = parcel.readInt();
        timestamp = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(latitude);
        parcel.writeFloat(longitude);
        parcel.writeString(address);
        parcel.writeInt(speed);
        parcel.writeLong(timestamp);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public void parseJSON(JsonReader jsonLocation) {
        try {
            while (jsonLocation.hasNext()) {
                String key = jsonLocation.nextName();

                if (key.equals("latitude")) {
                    // Narrowing to float keeps about seven significant digits, so a latitude such
                    // as 55.7512345 loses its last digit or two.
                    latitude = (float) jsonLocation.nextDouble();
                } else if (key.equals("longitude")) {
                    longitude = (float) jsonLocation.nextDouble();
                } else if (key.equals("address")) {
                    address = jsonLocation.nextString();
                } else if (key.equals("timestamp")) {
                    timestamp = jsonLocation.nextLong();
                } else if (key.equals("speed")) {
                    speed = jsonLocation.nextInt();
                } else {
                    // Unknown keys must be skipped so that the reader stays positioned at the next
                    // name.
                    jsonLocation.skipValue();
                }
            }
        } catch (IOException e) {
            // A read error stops parsing; fields read before it stay set, and the rest keep their
            // previous values.
            e.printStackTrace();
        }
    }

    @Override
    public void parseJSON(JSONObject jsonLocation) {
        // optDouble returns NaN for a missing key, so absent coordinates become NaN rather than 0;
        // a missing address, timestamp or speed becomes an empty string, 0 or 0.
        latitude = (float) jsonLocation.optDouble("latitude");
        longitude = (float) jsonLocation.optDouble("longitude");
        address = jsonLocation.optString("address");
        timestamp = jsonLocation.optLong("timestamp");
        speed = jsonLocation.optInt("speed");
    }
}
