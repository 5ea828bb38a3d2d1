/*
 * Immutable description of one settings row: its title, a secondary title, and whether the row
 * shows a checkbox.
 */
package ru.pririnor.cobra.menu;

public class SettingsItem {

    private final String title;
    private final String secondTitle;
    private final boolean isCheckbox;

    public SettingsItem(String title, String secondTitle, boolean isCheckbox) {
        this.title = title;
        this.secondTitle = secondTitle;
        this.isCheckbox = isCheckbox;
    }

    public String getTitle() {
        return title;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public boolean isCheckbox() {
        return isCheckbox;
    }
}
