/*
 * Immutable description of a service offered for a vehicle: an id, a title, a link and an icon
 * link. It can be built from server JSON, from explicit values or from a Parcel. The Parcel
 * constructor reads id, title, url and iconUrl in the order writeToParcel writes them. That order
 * differs from the field declaration order, so the two methods must change together.
 */
package ru.pririnor.cobra.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VehicleService implements Parcelable {

    private final long id;
    private final String title;
    private final String iconUrl;
    private final String url;

    public VehicleService(Parcel in) {
        id = in.readLong();
        title = in.readString();
        url = in.readString();
        iconUrl = in.readString();
    }

    /**
     * Absent keys give id 0 and empty strings, following the org.json opt defaults.
     */
    public VehicleService(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        iconUrl = json.optString("icon_url");
        url = json.optString("url");
    }

    /**
     * Argument order is title, then url, then iconUrl; swapping the last two strings still
     * compiles.
     */
    public VehicleService(long id, String title, String url, String iconUrl) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }


    @Override
    public String toString() {
        return "id: " + id + ", title: " + title + ", url: " + url + " image: " + iconUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(iconUrl);
    }

    public static final Creator<VehicleService> CREATOR = new Creator<VehicleService>() {
        public VehicleService[] newArray(int size) {
            return new VehicleService[size];
        }

        public VehicleService createFromParcel(Parcel source) {
            return new VehicleService(source);
        }
    };
}
