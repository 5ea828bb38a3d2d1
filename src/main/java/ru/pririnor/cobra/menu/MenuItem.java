package ru.pririnor.cobra.menu;

/**
 * A row of a menu: a name and an optional icon.
 */
public abstract class MenuItem {

    private final String name;

    public MenuItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 0 means no icon.
     */
    public int getIconResId() {
        return 0;
    }
}
