/*
 * Holds a start and an end time in ms, fixed at construction. The constructor does not check that
 * start comes before end.
 */
package ru.pririnor.cobra.ui.fragments;

/**
 * A period between two times in ms.
 */
public class TimeInterval {

    private final long startTime;
    private final long endTime;

    public TimeInterval(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
