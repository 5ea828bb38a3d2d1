/*
 * Turns a URL-encoded JSON push payload into either an in-app event or a system notification.
 * sendNotificationData decodes the payload, reads its data object and posts ping events straight
 * to the main-thread event bus. Other messages are parsed into a PushMessage, filtered by a
 * setting for each event type, used to refresh a known vehicle's last location, shown as a
 * notification and then posted to the bus. createChannel creates the channel the builder names and
 * runs before each notify.
 */
package ru.pririnor.cobra.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.JsonReader;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.StringReader;
import java.net.URLDecoder;

import org.json.JSONObject;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.LoginActivity;
import ru.pririnor.cobra.models.PingPushMessage;
import ru.pririnor.cobra.models.PushMessage;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.VehiclePing;

public class NotificationHelper {
    /**
     * Every push notification uses this one id, so notify replaces the previous notification
     * instead of stacking a new one.
     */
    public static final int NOTIFICATION_ID = 10001;

    public static void sendNotificationData(Context context, String payload) {
        JsonReader reader = null;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Literal plus signs become spaces before percent escapes are decoded; the
            // one-argument decode uses the platform default charset.
            String message = URLDecoder.decode(payload.replace("+", " "));
            JSONObject json = new JSONObject(message);
            // Without a data object the method shows and posts nothing.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // optInt yields 0 when event_code is absent; ping messages skip the subscription
                // check and never produce a system notification.
                if (data.optInt("event_code") == VehiclePing.CODE) {
                    PingPushMessage pingPushMessage = new PingPushMessage();
                    pingPushMessage.parseJSON(data);
                    App.instance.getEventBus().postToMainThread(pingPushMessage);
                    return;
                }

                // The data object is serialized again and streamed because PushMessage parses from
                // a JsonReader; the finally block closes the reader.
                reader = new JsonReader(new StringReader(data.toString()));
                PushMessage pushMessage = new PushMessage();
                pushMessage.parseJSON(reader);
                // A zero timestamp is replaced by the time of receipt.
                if (pushMessage.getTimestamp() == 0)
                    pushMessage.setTimestamp(System.currentTimeMillis());
                int eventType = pushMessage.getTypeId();
                // Reads the setting named by formatting SUBSCRIPTION_ENABLED with the event type.
                // It defaults to true, so types never configured are shown, while a disabled type
                // is neither notified nor posted to the event bus.
                boolean enabled = Settings.instance
                        .getBoolean(String.format(Settings.SUBSCRIPTION_ENABLED, eventType), true);
                if (!enabled) return;
                PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, LoginActivity.class), PendingIntent.FLAG_IMMUTABLE);
                // The location update reaches only vehicles that VehicleManager already holds; the
                // notification is shown either way.
                if (pushMessage.getVehicleId() > 0 && pushMessage.getLocation() != null) {
                    Vehicle vehicle = VehicleManager.instance().getVehicleById(pushMessage.getVehicleId());
                    if (vehicle != null)
                        vehicle.setLastLocation(pushMessage.getLocation());
                }
                createChannel(mNotificationManager);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(pushMessage.getName() + " " + pushMessage.getRegNumber())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(pushMessage.getEventName()))
                        .setContentText(pushMessage.getEventName())
                        .setChannelId("default")
                        .setDefaults(Notification.DEFAULT_ALL)
                        ;
                mBuilder.setContentIntent(pIntent);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                App.instance.getEventBus().postToMainThread(pushMessage);
            }
        } catch (Exception e) {
            // Any parse, setting or lookup failure is logged and the message dropped, so a
            // malformed payload does not propagate an exception to the caller.
            Log.w("NotificationHelper", "Push message dropped", e);
        } finally {
            if (reader != null) IOUtils.silentClose(reader);
        }
    }

    /**
     * The "default" channel that every notification of the app is posted on; Android 8+ shows none without it.
     */
    public static void createChannel(NotificationManager mNotificationManager) {
        // NotificationChannel exists only from API 26; on older versions NotificationCompat
        // ignores the channel id set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Android keeps a channel's user-chosen settings when the same id is created again, so
            // calling this before each notify does not reset them.
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
}
