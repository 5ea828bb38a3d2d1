/*
 * Menu item constructed with an empty title string.
 */
package ru.pririnor.cobra.menu;

public class EmptyMenuItem extends MenuItem {

    public EmptyMenuItem() {
        super("");
    }
}
