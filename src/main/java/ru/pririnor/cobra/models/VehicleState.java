/*
 * Snapshot of a vehicle's on-board systems, each held as an int from VehicleSystemState:
 * UNAVAILABLE -1, OFF 0, ON 1. By default every system is OFF and arming is UNAVAILABLE, which is
 * also what Vehicle.getState hands out when no state was set. All six values travel through a
 * Parcel as plain ints in one fixed order.
 */
package ru.pririnor.cobra.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleState implements Parcelable {

    private int engineStartState = VehicleSystemState.OFF;
    /**
     * Deprecated but still written to and read from the Parcel, so it keeps its slot in the
     * six-int layout.
     */
    @Deprecated
    private int lockState = VehicleSystemState.OFF;
    private int soundState = VehicleSystemState.OFF;
    private int engineLockState = VehicleSystemState.OFF;
    private int serviceState = VehicleSystemState.OFF;
    /**
     * The only field that defaults to UNAVAILABLE rather than OFF.
     */
    private int armedState = VehicleSystemState.UNAVAILABLE;

    public VehicleState() {

    }

    /**
     * Reads six ints in writeToParcel order.
     */
    public VehicleState(Parcel in) {
        engineStartState = in.readInt();
        lockState = in.readInt();
        soundState = in.readInt();
        engineLockState = in.readInt();
        serviceState = in.readInt();
        armedState = in.readInt();
    }


    @Deprecated
    public int getLockState() {
        return lockState;
    }

    @Deprecated
    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public int getSoundState() {
        return soundState;
    }

    public void setSoundState(int soundState) {
        this.soundState = soundState;
    }

    public int getEngineLockState() {
        return engineLockState;
    }

    public void setEngineLockState(int engineLockState) {
        this.engineLockState = engineLockState;
    }

    public int getServiceState() {
        return serviceState;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public int getEngineStartState() {
        return engineStartState;
    }

    public void setEngineStartState(int engineStartState) {
        this.engineStartState = engineStartState;
    }

    public int getArmedState() {
        return armedState;
    }

    public void setArmedState(int armedState) {
        this.armedState = armedState;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: engine start, lock, sound, engine lock,
        // service, armed.
        dest.writeInt(engineStartState);
        dest.writeInt(lockState);
        dest.writeInt(soundState);
        dest.writeInt(engineLockState);
        dest.writeInt(serviceState);
        dest.writeInt(armedState);
    }

    public static final Creator<VehicleState> CREATOR = new Creator<VehicleState>() {
        @Override
        public VehicleState createFromParcel(Parcel source) {
            return new VehicleState(source);
        }

        @Override
        public VehicleState[] newArray(int size) {
            return new VehicleState[size];
        }
    };


    /**
     * The setters accept any int; these three constants are the values the defaults use.
     */
    public static class VehicleSystemState {
        public static final int UNAVAILABLE = -1;
        public static final int OFF = 0;
        public static final int ON = 1;
    }
}
