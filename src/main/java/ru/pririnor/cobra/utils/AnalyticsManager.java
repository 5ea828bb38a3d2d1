/*
 * Holds a single shared instance and string constants for geocode request events with three
 * provider labels; logEvent accepts a category, action and label but returns without acting on
 * them.
 */
package ru.pririnor.cobra.utils;

public class AnalyticsManager {

    public static final AnalyticsManager instance = new AnalyticsManager();
    
    public static final String CATEGORY_GEOCODE = "geocode";
    public static final String ACTION_REQUEST = "request";
    public static final String LABEL_YANDEX = "yandex";
    public static final String LABEL_GOOGLE = "google";
    public static final String LABEL_APPLE = "apple";

    protected AnalyticsManager() {
    }

    public void logEvent(final String category, final String action, final String label) {}
}
