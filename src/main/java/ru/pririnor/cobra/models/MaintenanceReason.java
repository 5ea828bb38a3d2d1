/*
 * Pairs an integer key with its reason text, read from a JSON object's key and value fields, and
 * passes it between Android components as a Parcelable.
 */
package ru.pririnor.cobra.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MaintenanceReason implements Parcelable {

    private final int key;
    private final String reason;

    public MaintenanceReason(JSONObject json) {
        // Missing fields give 0 and an empty string rather than an error.
        this.key = json.optInt("key");
        this.reason = json.optString("value");
    }

    public int getKey() {
        return key;
    }

    public String getReason() {
        return reason;
    }

    protected MaintenanceReason(Parcel parcel) {
        // Reads in the order writeToParcel writes: the key first, then the reason.
        key = parcel.readInt();
        reason = parcel.readString();
    }

    public static final Creator<MaintenanceReason> CREATOR = new Creator<MaintenanceReason>() {
        @Override
        public MaintenanceReason createFromParcel(Parcel in) {
            return new MaintenanceReason(in);
        }

        @Override
        public MaintenanceReason[] newArray(int size) {
            return new MaintenanceReason[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeString(reason);
    }

}
