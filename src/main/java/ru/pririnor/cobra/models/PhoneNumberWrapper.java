/*
 * Pairs a phone number with its title and a flag saying whether to show the title; the
 * two-argument constructor sets that flag to true.
 */
package ru.pririnor.cobra.models;

public class PhoneNumberWrapper {

    private final String title;
    private final String number;
    private final boolean displayTitle;

    public PhoneNumberWrapper(String title, String number, boolean displayTitle) {
        this.title = title;
        this.number = number;
        this.displayTitle = displayTitle;
    }

    public PhoneNumberWrapper(String title, String number) {
        this(title, number, true);
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public boolean isDisplayTitle() {
        return displayTitle;
    }

}
