/*
 * Holds one slot's start time and busy flag; isTimeAvailable compares that time with the current
 * clock, so its answer changes as time passes.
 */
package ru.pririnor.cobra.models;

public class MaintenanceHour {

    private final long time;
    private final boolean isBusy;

    public MaintenanceHour(long time, boolean isBusy) {
        this.time = time;
        this.isBusy = isBusy;
    }

    public long getTime() {
        return time;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public boolean isTimeAvailable() {
        return time > System.currentTimeMillis();
    }

}
