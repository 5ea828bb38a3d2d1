/*
 * Gathers app-wide values: map-type preference codes, menu and login codes, timeouts and limits,
 * push and demo tokens, and the event codes allowed in history.
 */
package ru.pririnor.cobra.constants;

public class Constants {

    public static int PREF_MAP_GOOGLE = 0;
    public static int PREF_MAP_OSM = 2;
    /**
     * Built once when the class loads, so the array keeps 0 and 2 even if the non-final PREF_MAP
     * values are reassigned later.
     */
    public static int[] MAP_TYPES = new int[] { PREF_MAP_GOOGLE, PREF_MAP_OSM };

    public final static int ALL_CARS_MENU_ITEM_ID = -1;
    public final static int BUTTON_ACTIVATION_TIME_DEFAULT = 3;

    public final static int DO_LOGIN = 100;
    public final static int LOGIN_STARTED = 1;
    public final static int COMMAND_TIMEOUT = 30000;

    public static final String PUSH_RECIEVED = "push_received";

    public final static int MAX_FAV_CARS_COUNT = 3;

    public static final String DEMO_TOKEN = "demo_token";

    public static final long GCM_PROJECT_ID = 540682014387L;

    public static final long RATE_DIALOG_SHOW_INTERVAL = 21600000; // 6 hours

    /**
     * The codes are mostly ascending but not sorted, so lookups should scan the array rather than
     * binary search it.
     */
    public static final int ALLOWED_HISTORY_EVENT_CODES[] =
            new int[] {22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 36, 37,
                       39, 40, 41, 46, 52, 53, 61, 64, 65, 66, 67, 101, 102, 143,
                       1362, 1441, 1442, 1443, 1444, 1445, 1446, 1447, 1764,
                       1785, 1784, 1785, 1786, 1787, 1790, 1791, 1792, 1793,
                       1796, 1797, 1798, 1799, 1800, 1815, 1816, 1817, 1818,
                       1819, 1820, 1821, 1822, 1823, 1825, 1826, 1827, 1828, 1829 };

    public static final int EVENT_CODE_PAYMENT_RECIEVED = 1992;
}
