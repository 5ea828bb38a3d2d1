/*
 * Wraps one weekday text in a public final field set at construction.
 */
package ru.pririnor.cobra.models;

public class AutoStartDay {

    public AutoStartDay(String text) {
        this.weekDay = text;
    }

    public final String weekDay;

}
