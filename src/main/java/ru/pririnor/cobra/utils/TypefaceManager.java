/*
 * Loads Roboto font files from the app's assets on first request and keeps each Typeface in a
 * static field. Later calls return the same object for the rest of the process. Every getter
 * follows the same null-check-then-load pattern and needs App.instance to exist.
 */
package ru.pririnor.cobra.utils;

import android.graphics.Typeface;

import ru.pririnor.cobra.App;

public class TypefaceManager {

    /**
     * Each field stays null until its getter runs for the first time; nothing resets it
     * afterwards.
     */
    private static Typeface robotoCondencedRegular;
    private static Typeface robotoCondencedLight;
    private static Typeface robotoCondencedBold;
    private static Typeface robotoBold;
    private static Typeface robotoRegular;
    private static Typeface robotoMedium;
    private static Typeface robotoLight;

    public static Typeface getRobotoCondencedRegular() {
        // The null check is the only guard, so the asset is read once per process in the normal
        // single-threaded case.
        if (robotoCondencedRegular == null) {
            robotoCondencedRegular = Typeface.createFromAsset(App.instance.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        }
        return robotoCondencedRegular;
    }

    public static Typeface getRobotoCondencedLight() {
        if (robotoCondencedLight == null) {
            robotoCondencedLight = Typeface.createFromAsset(App.instance.getAssets(), "fonts/RobotoCondensed-Light.ttf");
        }
        return robotoCondencedLight;
    }

    public static Typeface getRobotoCondencedBold() {
        if (robotoCondencedBold == null) {
            robotoCondencedBold = Typeface.createFromAsset(App.instance.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        }
        return robotoCondencedBold;
    }

    public static Typeface getRobotoBold() {
        if (robotoBold == null) {
            robotoBold = Typeface.createFromAsset(App.instance.getAssets(), "fonts/Roboto-Bold.ttf");
        }
        return robotoBold;
    }

    /**
     * Same lazy pattern: loads fonts/Roboto-Regular.ttf on first call and returns the cached
     * Typeface after that.
     */
    public static Typeface getRobotoRegular() {
        if (robotoRegular == null) {
            robotoRegular = Typeface.createFromAsset(App.instance.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        return robotoRegular;
    }

    public static Typeface getRobotoMedium() {
        if (robotoMedium == null) {
            robotoMedium = Typeface.createFromAsset(App.instance.getAssets(), "fonts/Roboto-Medium.ttf");
        }
        return robotoMedium;
    }

    public static Typeface getRobotoLight() {
        if (robotoLight == null) {
            robotoLight = Typeface.createFromAsset(App.instance.getAssets(), "fonts/Roboto-Light.ttf");
        }
        return robotoLight;
    }

}
