package ru.pririnor.cobra.models;

/**
 * A device calendar: its id in the calendar provider and its display name.
 */
public class CalendarInfo {

    private final long id;
    private final String name;

    public CalendarInfo(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
