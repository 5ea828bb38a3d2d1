package ru.pririnor.cobra.utils.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YandexMapsShareHandler extends ShareHandler {

    public YandexMapsShareHandler(double lat, double lng) {
        setLatitudeAndLongitude(lat, lng);
    }

    @Override
    public void share(Context context) {
        // Yandex takes longitude first: a marker at the point, zoomed to street level.
        String uri = String.format("yandexmaps://maps.yandex.ru/?pt=%1$s,%2$s&z=16",
                longitude, latitude);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        i.setPackage(info.packageName);

        context.startActivity(i);
    }

}
