/*
 * Holds one vehicle's data. parseJSON fills it from a server JSON object, and the Parcel
 * constructor fills it from an Android Parcel; writeToParcel writes it back so it can pass between
 * components. The Parcel constructor and writeToParcel share one field order, with int markers in
 * front of the optional parts, so a change to one must be mirrored in the other. Equality and
 * hashing rest on id and name alone, so instances can act as map keys even when their other fields
 * differ.
 */
package ru.pririnor.cobra.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pririnor.cobra.models.base.JSONParseable;

public class Vehicle implements Parcelable, JSONParseable {

    private int id;
    private String name;
    private Location lastLocation;
    private VehicleState state;
    private String regNumber;
    /**
     * Starts as an empty list so the Parcel constructor can read straight into it; setSensors may
     * replace it with null.
     */
    private List<Sensor> sensors = new ArrayList<>();
    private boolean isTheft;
    private int isManaged;
    private long contractId;
    private String contractNumber;
    private boolean isTrusted;
    private boolean isShared;
    /**
     * Filled only by parseJSON and the Parcel constructor, and both add to this list rather than
     * replacing it.
     */
    private List<Contract> sharedFor = new ArrayList<>();

    public Vehicle() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. state and isManaged are not
     * in the stream, so a rebuilt Vehicle reports a default state and isManaged 0.
     */
    public Vehicle(final Parcel in) {
        id = in.readInt();
        name = in.readString();
        regNumber = in.readString();
        isTheft = in.readInt() == 1;
        // A leading 1 means a Location follows; 0 leaves lastLocation null.
        if (in.readInt() == 1) {
            lastLocation = in.readParcelable(Location.class.getClassLoader());
        }
        // A 0 marker, written when sensors was null, leaves the list empty rather than null.
        if (in.readInt() == 1) {
            in.readTypedList(sensors, Sensor.CREATOR);
        }
        contractId = in.readLong();
        contractNumber = in.readString();
        isTrusted = in.readInt() == 1;
        isShared = in.readInt() == 1;
        // Here the marker is the list size: for example 2 is followed by two Contracts, while 0
        // means nothing follows.
        if (in.readInt() > 0) {
            in.readTypedList(sharedFor, Contract.CREATOR);
        }
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public VehicleState getState() {
        // A missing state yields a fresh VehicleState with every system OFF and armedState
        // UNAVAILABLE. That instance is not stored, so changes to it are lost unless it is passed
        // to setState.
        return state == null ? new VehicleState() : state;
    }

    public void setState(VehicleState state) {
        this.state = state;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public List<Sensor> getSensors() {
        return sensors;
    }

    public void setSensors(List<Sensor> sensors) {
        this.sensors = sensors;
    }

    public boolean isTheft() {
        return isTheft;
    }

    public void setTheft(boolean isTheft) {
        this.isTheft = isTheft;
    }

    /**
     * Kept as the raw int from the JSON field, not a boolean, and shown that way by toString.
     */
    public int isManaged() {
        return isManaged;
    }

    public void setManaged(int isManaged) {
        this.isManaged = isManaged;
    }

    public long getContractId() {
        return contractId;
    }

    public void setContractId(long contractId) {
        this.contractId = contractId;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public void setTrusted(boolean isTrusted) {
        this.isTrusted = isTrusted;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    public List<Contract> getSharedFor() {
        return sharedFor;
    }


    @Override
    public String toString() {
        return "id: " + id + "\nname: " + name + "\nnumber: " + regNumber + "\nmanaged: " + isManaged + "\nisTheft: " + isTheft + "\n";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        Vehicle other = (Vehicle) obj;
        // Names match when both are null or when they are equal by equals. Other fields are
        // ignored, so two records with the same id and name are equal even if their state differs.
        return id == other.getId() && (this.name == other.name || (this.name != null && this.name.equals(other.name)));
    }


    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike. Example: id 5 with a
        // null name gives 5; name "a" (hash 97) with id 5 gives 97*37+5 = 3594. Overflow just
        // wraps.
        return (name == null ? 0 : name.hashCode()) * 37 + id;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(regNumber);
        dest.writeInt(isTheft ? 1 : 0);
        // Presence marker that the reader checks before it calls readParcelable.
        if (lastLocation != null) {
            dest.writeInt(1);
            dest.writeParcelable(lastLocation, flags);
        } else {
            dest.writeInt(0);
        }
        if (sensors != null) {
            dest.writeInt(1);
            dest.writeTypedList(sensors);
        } else {
            dest.writeInt(0);
        }
        dest.writeLong(contractId);
        dest.writeString(contractNumber);
        dest.writeInt(isTrusted ? 1 : 0);
        dest.writeInt(isShared ? 1 : 0);
        // A size, not a 0/1 marker: the constructor reads the list only when this value is above
        // 0.
        dest.writeInt(sharedFor.size());
        if (sharedFor.size() > 0) {
            dest.writeTypedList(sharedFor);
        }
    }


    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(final Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(final int size) {
            return new Vehicle[size];
        }
    };


    @Override
    public void parseJSON(final JSONObject json) {
        // Missing keys fall back to the org.json opt defaults: 0 for numbers, an empty string for
        // strings, false for booleans.
        id = json.optInt("vehicle_id");
        name = json.optString("name");
        regNumber = json.optString("reg_number");
        isTheft = json.optBoolean("is_theft");
        // If last_location is absent or is not an object, any earlier lastLocation is kept.
        if (json.optJSONObject("last_location") != null) {
            lastLocation = new Location(json.optJSONObject("last_location"));
        }
        isManaged = json.optInt("isManaged");
        contractId = json.optLong("contractId");
        isTrusted = json.optBoolean("isTrusted");
        isShared = json.optBoolean("isShared");
        contractNumber = json.optString("contractNumber");
        JSONArray sharedForArray = json.optJSONArray("sharedFor");
        if (sharedForArray != null) {
            int length = sharedForArray.length();
            for (int i = 0; i < length; i++) {
                // optJSONObject yields null for an element that is not an object, and that null is
                // passed to the Contract constructor as is.
                JSONObject jsonObject = sharedForArray.optJSONObject(i);
                sharedFor.add(new Contract(jsonObject));
            }
        }
    }
}
