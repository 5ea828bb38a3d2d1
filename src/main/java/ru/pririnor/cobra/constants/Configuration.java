/*
 * Global mutable switches that emulate an empty location, no vehicles, sample vehicles and
 * throttled responses, plus the throttling delay.
 */
package ru.pririnor.cobra.constants;

public class Configuration {

    public static boolean EMULATE_EMPTY_LOCATION = false;
    public static boolean EMULATE_NO_VEHICLES = false;
    public static boolean USE_SAMPLES_VEHICLES = false;
    public static boolean EMULATE_THROTTLING = false;
    public static long THROTTLING_TIME = 3000;

}
