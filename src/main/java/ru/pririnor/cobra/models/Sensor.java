package ru.pririnor.cobra.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named reading shown as text, e.g. "Fuel" = "45 l". The value is replaced in place when a newer
 * reading with the same name arrives.
 */
public class Sensor implements Parcelable {

    private final String name;
    private String value;

    public Sensor(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Reads name before value, matching writeToParcel.
     */
    protected Sensor(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Creator<Sensor> CREATOR = new Creator<Sensor>() {
        @Override
        public Sensor createFromParcel(Parcel in) {
            return new Sensor(in);
        }

        @Override
        public Sensor[] newArray(int size) {
            return new Sensor[size];
        }
    };
}
