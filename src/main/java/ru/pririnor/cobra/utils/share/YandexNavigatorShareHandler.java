/*
 * Opens the navigator app, limited by setPackage to the package in the inherited info, and asks it
 * for a route to the inherited latitude and longitude.
 */
package ru.pririnor.cobra.utils.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YandexNavigatorShareHandler extends ShareHandler {

    @Override
    public void share(Context context) {
        // Builds a route from the current position to the point.
        String uri = String.format("yandexnavi://build_route_on_map?lat_to=%1$s&lon_to=%2$s",
                latitude, longitude);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        i.setPackage(info.packageName);

        context.startActivity(i);
    }

}
