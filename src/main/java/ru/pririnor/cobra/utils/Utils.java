/*
 * Collects static helpers that read device and app state through the global App.instance context,
 * turn maps into JSON request payloads, and show a dialog that opens the app's store page.
 * mapToJsonObject feeds mapToJsonString, and packRequestBody wraps an already built JSONObject
 * together with flat string parameters. The methods share no state, but those that use
 * App.instance need it set before they are called.
 */
package ru.pririnor.cobra.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;

public class Utils {

    /**
     * Reads the ANDROID_ID secure setting through the application's content resolver.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(App.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when there is no default network, so the null check
        // makes the result false rather than throwing.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String mapToJsonString(Map<String, Object> map) {
        return mapToJsonObject(map).toString();
    }

    /**
     * Only String values and Object[] values are copied; a value of any other type, including
     * null, is skipped and its key does not appear in the result.
     */
    public static JSONObject mapToJsonObject(Map<String, Object> map) {
        JSONObject json = new JSONObject();

        try {
            for (String key : map.keySet()) {
                Object o = map.get(key);
                if (o instanceof String) {
                    json.put(key, (String)o);
                } else if (o instanceof Object[]) {
                    JSONArray array = new JSONArray();
                    // Array elements are added as they are, without converting nested maps or
                    // arrays.
                    for (Object item : (Object[])o) {
                        array.put(item);
                    }
                    json.put(key, array);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The base parameters become top-level keys and the body is nested under "body", e.g.
     * {token=abc} with body {x:1} gives {"token":"abc","body":{"x":1}}; a base key named "body" is
     * overwritten by the nested object.
     */
    public static JSONObject packRequestBody(Map<String, String> baseParams, JSONObject body) {
        JSONObject json = new JSONObject();
        try {
            for (String key : baseParams.keySet()) {
                json.put(key, baseParams.get(key));
            }
            json.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    public static final int getCurrentBuild() {
        PackageManager manager = App.instance.getApplicationContext().getPackageManager();
        int versionCode = 0;
        try {
            // If the app's own package cannot be found, the method returns 0 instead of a version
            // code.
            PackageInfo info = manager.getPackageInfo(App.instance.getApplicationContext().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        return versionCode;
    }

    public static void showNeedUpdateDialog(final Context context) {
        new AlertDialog.Builder(context).setMessage("Требуется обновить приложение").setPositiveButton("Обновить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the store app's market URI first; if no activity can handle it, the
                    // web store URL for the same package is opened instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }
}
