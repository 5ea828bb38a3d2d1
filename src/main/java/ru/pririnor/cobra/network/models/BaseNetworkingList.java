/*
 * Base for JSON commands whose result is a list. Subclasses fill an ArrayList of items through
 * addItem or setItems, and callers read the items by position, by count, or as the live list.
 */
package ru.pririnor.cobra.network.models;

import java.util.ArrayList;
import java.util.Collection;

abstract public class BaseNetworkingList<T> extends JSONNetworkCmd {
    private ArrayList<T> items = new ArrayList<>();

    protected BaseNetworkingList() {
        super();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void addItem(T o) {
        items.add(o);
    }

    public void setItems(Collection<T> items) {
        // The collection passed in is copied, so later changes to it are not seen here. getItems,
        // by contrast, hands out the live list.
        this.items = new ArrayList<>(items);
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public void clearItems() {
        items.clear();
    }
}
