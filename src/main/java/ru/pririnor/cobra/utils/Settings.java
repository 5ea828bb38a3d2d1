/*
 * Stores the app's settings in one private SharedPreferences file, reached through the shared
 * instance. Each getter fetches the preferences again through App.instance, and every write goes
 * through its own editor and commit(). Named accessors cover fixed keys such as the vehicle id,
 * the tokens and the background flag. Generic set/get methods take any key, including the public
 * key names below. Per-account flags build their key with String.format, so each account gets its
 * own entry.
 */
package ru.pririnor.cobra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pririnor.cobra.App;

public class Settings
{
    /**
     * Holds no cached state, so every call reads the preference file again and sees the latest
     * commit.
     */
    public static final Settings instance = new Settings();

    /**
     * Public key names for callers of the generic set/get/has methods below.
     */
    public static final String PREF_MAP_TYPE = "map_type";
    public static final String PREF_OSM_MAP_STYLE = "osm_map_style";
    public static final String PREF_GOOGLE_MAP_STYLE = "google_map_style";
    public static final String PREF_IS_LAST_LOGIN_DEFAULT = "is_last_login_default";
    public static final String IS_SOUND_ENABLED = "is_sound_enabled";
    public static final String IS_LICENSE_AGREEMENT_ACCEPTED = "is_license_agreement_accepted";
    public static final String TOUCH_PASS = "TouchPass";
    public static final String TOUCH_SHORT_PASS = "TouchShortPass";
    public static final String TOUCH_LOGIN = "TouchLogin";
    public static final String TOUCH_ID_ASKED = "touch_id_asked";
    public static final String IS_NEVER_SHOW_RATE_DIALOG = "is_never_show_rate_dialog";
    public static final String LAST_TIME_RATE_DIALOG_SHOWED = "last_time_rate_dialog_showed";
    /**
     * String.format template: with argument "abc" it yields the key "is_subscription_enabled_abc".
     */
    public static final String SUBSCRIPTION_ENABLED = "is_subscription_enabled_%s";

    private static final String PREFS_NAME = "CobraSettings";
    private static final String LAST_VEHICLE_ID = "LastVehicleId";
    private static final String APP_IN_BG = "AppInBg";
    private static final String FIRST_LOGIN = "FirstLogin";
    private static final String TOKEN = "Token";
    private static final String SHORT_PASSWORD_ENABLED = "ShortPasswordEnabled";
    /**
     * With account "user1" this yields "ShortPasswordEnabled_user1", a key separate from
     * SHORT_PASSWORD_ENABLED.
     */
    private static final String SHORT_PASSWORD_ENABLED_FOR_ACCOUNT = "ShortPasswordEnabled_%s";
    private static final String GCM_TOKEN = "GcmToken";


    /**
     * App.instance must already be set before any method of this class runs.
     */
    private SharedPreferences getSharedPreferences()
    {
        return App.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setLastVehicleId(int id)
    {
        // commit() writes synchronously on the calling thread; its boolean result is discarded.
        getSharedPreferences().edit().putInt(LAST_VEHICLE_ID, id).commit();
    }

    public int getLastVehicleId()
    {
        // Returns -1 when no vehicle id has been stored yet.
        return getSharedPreferences().getInt(LAST_VEHICLE_ID, -1);
    }

    public boolean isAppInBg()
    {
        return getSharedPreferences().getBoolean(APP_IN_BG, false);
    }

    public void setAppInBg(boolean appInBg)
    {
        getSharedPreferences().edit().putBoolean(APP_IN_BG, appInBg).commit();
    }

    public boolean isFirstLogin()
    {
        // Defaults to true, so a fresh install counts as a first login until setFirstLogin(false)
        // is committed.
        return getSharedPreferences().getBoolean(FIRST_LOGIN, true);
    }

    public void setFirstLogin(boolean firstLogin)
    {
        getSharedPreferences().edit().putBoolean(FIRST_LOGIN, firstLogin).commit();
    }

    public String getToken()
    {
        // Yields an empty string rather than null when no token is stored.
        return getSharedPreferences().getString(TOKEN, new String());
    }

    public void setToken(String token)
    {
        getSharedPreferences().edit().putString(TOKEN, token).commit();
    }

    @Deprecated
    public boolean isShortPasswordEnabled()
    {
        // Reads only the global flag; values written here do not affect the per-account variant,
        // and the reverse also holds.
        return getSharedPreferences().getBoolean(SHORT_PASSWORD_ENABLED, false);
    }

    @Deprecated
    public void setShortPasswordEnabled(boolean enabled)
    {
        getSharedPreferences().edit().putBoolean(SHORT_PASSWORD_ENABLED, enabled).commit();
    }

    public boolean isShortPasswordEnabled(String account)
    {
        // Returns false when no entry exists for that account.
        return getSharedPreferences().getBoolean(String.format(SHORT_PASSWORD_ENABLED_FOR_ACCOUNT, account), false);
    }

    public void setShortPasswordEnabled(boolean enabled, String account)
    {
        getSharedPreferences().edit().putBoolean(String.format(SHORT_PASSWORD_ENABLED_FOR_ACCOUNT, account), enabled).commit();
    }

    public String getGCMToken()
    {
        return getSharedPreferences().getString(GCM_TOKEN, "");
    }

    public void setGCMToken(String token)
    {
        getSharedPreferences().edit().putString(GCM_TOKEN, token).commit();
    }

    /*
	 * Basic setters
	 */
    public void set(String key, int value)
    {
        // Overwrites whatever is stored under key; reading it back with a getter of another type
        // makes SharedPreferences throw ClassCastException.
        getSharedPreferences().edit().putInt(key, value).commit();
    }

    public void set(String key, long value)
    {
        getSharedPreferences().edit().putLong(key, value).commit();
    }

    public void set(String key, String value)
    {
        getSharedPreferences().edit().putString(key, value).commit();
    }

    public int getInt(String key)
    {
        // A missing key and a stored 0 both return 0; use has() to tell them apart.
        return getSharedPreferences().getInt(key, 0);
    }

    public long getLong(String key)
    {
        return getSharedPreferences().getLong(key, 0l);
    }

    public void set(String key, boolean val)
    {
        getSharedPreferences().edit().putBoolean(key, val).commit();
    }

    public boolean getBoolean(String key, boolean defaultVal)
    {
        return getSharedPreferences().getBoolean(key, defaultVal);
    }

    public boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }

    public boolean has(String key)
    {
        // True if any value of any type is stored under key.
        return getSharedPreferences().contains(key);
    }

    public String getString(String key)
    {
        // Returns an empty string when the key is missing.
        return getSharedPreferences().getString(key, "");
    }
}
