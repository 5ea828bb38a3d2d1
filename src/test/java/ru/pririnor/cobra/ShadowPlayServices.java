package ru.pririnor.cobra;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays a device that has Play services: the app's own availability check stays as it is.
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowPlayServices {

    /** What the check answers; a test sets another ConnectionResult to play a device without Play services. */
    public static int result = ConnectionResult.SUCCESS;

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return result;
    }
}
