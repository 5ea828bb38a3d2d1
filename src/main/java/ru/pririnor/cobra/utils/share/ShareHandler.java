/*
 * Holds the destination coordinates and target app package that subclasses read in share; callers
 * set both through setLatitudeAndLongitude and init before calling share.
 */
package ru.pririnor.cobra.utils.share;

import android.content.Context;
import android.content.pm.PackageInfo;

public abstract class ShareHandler {

    /**
     * Stays 0.0 until setLatitudeAndLongitude runs.
     */
    protected double latitude;
    protected double longitude;
    protected PackageInfo info;

    public void setLatitudeAndLongitude(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    public void init(PackageInfo info) {
        this.info = info;
    }

    public abstract void share(Context ctx);
}
