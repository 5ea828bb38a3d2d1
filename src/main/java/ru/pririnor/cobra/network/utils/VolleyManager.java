/*
 * Static front end to the app's networking. It owns one Volley queue, built on HttpsStack, and
 * sends batches of commands under a shared request code. requestsCache counts the outstanding
 * commands per non-default code. commandComplete decrements that count and posts the code as an
 * Integer on the event bus once the count reaches zero, which tells subscribers that the whole
 * batch finished. In demo mode each command runs on its own thread through DemoRunnable instead of
 * the queue. The class also holds a host override and a debug flag.
 */
package ru.pririnor.cobra.network.utils;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import ru.pririnor.cobra.App;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.Constants;
import ru.pririnor.cobra.network.GetGeozones;
import ru.pririnor.cobra.network.GetPendingRequests;
import ru.pririnor.cobra.network.LocalizeVehicleCommand;
import ru.pririnor.cobra.network.VehicleInfo;
import ru.pririnor.cobra.network.demo.DemoRunnable;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.HttpsStack;

public class VolleyManager {
    private static final RequestQueue requestQueue = Volley.newRequestQueue(App.instance, new HttpsStack());
    /**
     * Maps a request code to the number of its commands not yet completed; reads and updates in
     * execute and commandComplete synchronize on this object.
     */
    private static final SparseIntArray requestsCache = new SparseIntArray();
    public static final int TIMEOUT_MS = 5000;

    private static String host = null;

    private static boolean isDebug = false;

    public static void execute(int requestCode, JSONNetworkCmd... commands) {
        Log.d("VolleyManager", "execute");
        if (App.instance.isDemo) {
            synchronized (requestsCache) {
                requestsCache.put(requestCode, commands.length);
            }

            for (JSONNetworkCmd cmd : commands) {
                Log.d("VolleyManager", commands.getClass().toString());
                new Thread(new DemoRunnable(cmd, requestCode)).start();

            }
        } else {
            for (JSONNetworkCmd command : commands) {
                CommandRequest commandRequest = new CommandRequest(command, requestCode);
                // Uses each command's own timeout with zero retries, so a request that times out
                // fails at once rather than being re-sent.
                commandRequest.setRetryPolicy(new DefaultRetryPolicy(command.getTimeoutMs(), 0, 1));
                requestQueue.add(commandRequest);
            }

            // Batches under the default code are not counted, so no completion event is ever
            // posted for them. Example: execute(7, a, b, c) stores 3 under code 7, and the third
            // completion posts 7.
            if (requestCode != CommandRequest.DEFAULT_REQUEST_CODE) {
                synchronized (requestsCache) {
                    requestsCache.put(requestCode, commands.length);
                }
            }
        }
    }

    public static void execute(JSONNetworkCmd... commands) {
        execute(CommandRequest.DEFAULT_REQUEST_CODE, commands);
    }

    public static void cancelAll() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }


    /**
     * Cancels queued CommandRequests whose code matches, and also every queued request that is not
     * a CommandRequest.
     */
    public static void cancelAll(final int requestCode) {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                if (request instanceof CommandRequest) {
                    return requestCode == ((CommandRequest) request).getRequestCode();
                }
                return true;
            }
        });
    }

    public static void commandComplete(CommandRequest commandRequest) {
        synchronized (requestsCache) {
            int requestCode = commandRequest.getRequestCode();
            if (requestCode != CommandRequest.DEFAULT_REQUEST_CODE) {
                // SparseIntArray.get returns 0 for an absent key, so a completion with no stored
                // entry drops to -1 and posts the code at once.
                int requestsCount = requestsCache.get(requestCode);
                requestsCount--;
                requestsCache.put(requestCode, requestsCount);
                if (requestsCount <= 0) {
                    requestsCache.delete(requestCode);
                    // Posted as a boxed Integer, so subscribers must accept Integer to learn that
                    // the batch is done.
                    App.instance.getEventBus().postToMainThread(requestCode);
                }
            }
        }
    }

    public static void executeRequestUpdateVehicleInfoWithLocalize(Vehicle vehicle) {
        long timeNow = System.currentTimeMillis() / 1000;

        // Posted synchronously on the bus before any request starts, carrying the vehicle with
        // what set to 2.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = vehicle;
        App.instance.getEventBus().post(message);

        // Localization, pending requests and vehicle info run as one batch, and the code is posted
        // after all three complete.
        execute(Constants.REQUEST_UPDATE_VEHICLE_INFO,
                new LocalizeVehicleCommand(vehicle.getId()),
                new GetPendingRequests(vehicle),
                new VehicleInfo(vehicle)
        );
    }
    public static void executeRequestUpdateVehicleInfo(Vehicle vehicle) {
        final long timeNow = System.currentTimeMillis() / 1000;

        Message message = Message.obtain();
        message.what = 2;
        message.obj = vehicle;
        App.instance.getEventBus().post(message);

        // Same as the method above, except that geozones are fetched instead of localizing the
        // vehicle.
        execute(Constants.REQUEST_UPDATE_VEHICLE_INFO,
                new GetPendingRequests(vehicle),
                new VehicleInfo(vehicle),
                new GetGeozones(vehicle)
        );
    }

    public static void clear() {
        // Drops every pending count. A later completion for a dropped code then reads 0 and posts
        // the code straight away.
        requestsCache.clear();
    }

    public static String getHost() {
        // A null or empty override falls back to the built-in default server URL.
        return TextUtils.isEmpty(host) ? "https://mp.server.example/mobile/server/" : host;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isDebug) {
        VolleyManager.isDebug = isDebug;
    }

    public static void setHost(String host) {
        VolleyManager.host = host;
    }
}
