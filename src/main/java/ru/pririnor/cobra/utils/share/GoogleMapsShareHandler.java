/*
 * Starts navigation to the stored coordinates with a google.navigation view intent, sent only to
 * the package passed to init.
 */
package ru.pririnor.cobra.utils.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GoogleMapsShareHandler extends ShareHandler {

    @Override
    public void share(Context context) {
        String uri = String.format("google.navigation:ll=%1$s,%2$s",
                latitude, longitude);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Needs init called first, since info is dereferenced here.
        i.setPackage(info.packageName);

        context.startActivity(i);
    }

}
