package ru.pririnor.cobra.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A contract a vehicle is shared with. Only its number is kept.
 */
public class Contract implements Parcelable {

    private String contractNumber;

    /**
     * A null json (an array entry that is not an object) leaves the number null.
     */
    public Contract(JSONObject json) {
        if (json != null) {
            contractNumber = json.optString("contractNumber");
        }
    }

    protected Contract(Parcel in) {
        contractNumber = in.readString();
    }

    public String getContractNumber() {
        return contractNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contractNumber);
    }

    public static final Creator<Contract> CREATOR = new Creator<Contract>() {
        @Override
        public Contract createFromParcel(Parcel in) {
            return new Contract(in);
        }

        @Override
        public Contract[] newArray(int size) {
            return new Contract[size];
        }
    };
}
