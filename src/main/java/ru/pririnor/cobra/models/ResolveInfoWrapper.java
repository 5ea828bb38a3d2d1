/*
 * Groups a ResolveInfo with a title and icon in public, freely assignable fields.
 */
package ru.pririnor.cobra.models;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class ResolveInfoWrapper {

    public ResolveInfo resolveInfo;
    public String title;
    public Drawable icon;

}
