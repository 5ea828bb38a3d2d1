/*
 * Mutable holder grouping a share handler with the title and icon shown for it.
 */
package ru.pririnor.cobra.models;

import android.graphics.drawable.Drawable;

import ru.pririnor.cobra.utils.share.ShareHandler;

public class PackageInfoWrapper {

    public ShareHandler handler;
    public String title;
    public Drawable icon;

}
