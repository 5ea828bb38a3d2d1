/*
 * Callbacks for changes to one GeoZone item (map visibility, deletion, title, radius), each
 * receiving that item.
 */
package ru.pririnor.cobra.utils;

import ru.pririnor.cobra.models.GeoZone;

public interface GeofenceItemActionListener {
    void onShowOnMapChanged(GeoZone item, boolean newState);

    void onDeleteZone(GeoZone item);

    void onTitleChanged(GeoZone item, String title);

    void onRadiusChanged(GeoZone item, int radius);
}
