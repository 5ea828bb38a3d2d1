/*
 * Receives Google Cloud Messaging pushes and turns their "data" payload into either a bus event or
 * a system notification. onMessageReceived hands the raw string to sendNotificationData. That
 * method URL-decodes it, parses JSON and reads the inner "data" object. Ping codes are posted to
 * the event bus only. Other messages are checked against the user's per-type subscription setting,
 * update the cached vehicle's location, raise a notification and are then posted to the bus.
 */
package ru.pririnor.cobra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.StringReader;
import java.net.URLDecoder;

import org.json.JSONObject;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.LoginActivity;
import ru.pririnor.cobra.models.PingPushMessage;
import ru.pririnor.cobra.models.PushMessage;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.VehiclePing;
import ru.pririnor.cobra.utils.IOUtils;
import ru.pririnor.cobra.utils.NotificationHelper;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.VehicleManager;

public class GCMIntentService
		extends GcmListenerService {

	/* *************************** Constants *********************************************** */

	public static final String TAG = "GCM Demo";
	/**
	 * Every notification from this service uses this id, so a new push replaces the one still
	 * shown instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;

	/* *************************** Fields ************************************************** */

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	/* *************************** Lifecycle *********************************************** */

	@Override
	public void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = data.getString("type");
		// Pushes without a "data" extra are ignored.
		if (data.containsKey("data")) {
			sendNotificationData(data.getString("data"));
		}
	}

	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent
				.getActivity(this, 0, new Intent(this, LoginActivity.class), 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("GCM Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private void sendNotificationData(String notificationData) {
		JsonReader reader = null;
		try {
			// Pluses become spaces and percent escapes are decoded, e.g. "a%20b+c" becomes "a b
			// c", before the text is parsed as JSON.
			notificationData = URLDecoder.decode(notificationData.replace("+", " "));
			JSONObject jsonObject = new JSONObject(notificationData);

			// The payload nests its fields under a second "data" key; if it is absent or not an
			// object, nothing happens.
			jsonObject = jsonObject.optJSONObject("data");
			if (jsonObject != null) {
				// ping messages are only forwarded to the event bus
				if (jsonObject.optInt("event_code") == VehiclePing.CODE) {
					PingPushMessage pingPushMessage = new PingPushMessage();
					pingPushMessage.parseJSON(jsonObject);
					App.instance.getEventBus().postToMainThread(pingPushMessage);
				} else {
					// PushMessage parses from a streaming JsonReader, so the inner object is
					// serialised back to text for it. The reader is closed in the finally block on
					// every path, including the early return below.
					reader = new JsonReader(
							new StringReader(jsonObject.toString()));
					PushMessage pushMessage = new PushMessage();
					pushMessage.parseJSON(reader);
					// A zero timestamp means the payload carried none, so the time of receipt is
					// used.
					if (pushMessage.getTimestamp() == 0) {
						pushMessage.setTimestamp(System.currentTimeMillis());
					}

					int eventType = pushMessage.getTypeId();

					// The key is built from the event type id. The default of true means types the
					// user never configured still notify.
					String prefKey = String.format(Settings.SUBSCRIPTION_ENABLED,
							eventType);
					boolean subscriptionEnabled = Settings.instance.getBoolean(prefKey,
							true);
					if (!subscriptionEnabled) {
						return;
					}

					mNotificationManager = (NotificationManager) this
							.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationHelper.createChannel(mNotificationManager);
					PendingIntent contentIntent = PendingIntent
							.getActivity(this, 0, new Intent(this, LoginActivity.class), PendingIntent.FLAG_IMMUTABLE);

					// Only a positive vehicle id with a location updates the matching vehicle in
					// VehicleManager; unknown ids are skipped.
					if (pushMessage.getVehicleId() > 0 && pushMessage.getLocation() != null) {
						Vehicle vehicle = VehicleManager.instance().getVehicleById(pushMessage.getVehicleId());
						if (vehicle != null) {
							vehicle.setLastLocation(pushMessage.getLocation());
						}
					}

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							this).setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(pushMessage.getName() + " " + pushMessage.getRegNumber())
							.setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage.getEventName()))
							.setContentText(pushMessage.getEventName())
							.setChannelId("default")
							.setDefaults(Notification.DEFAULT_ALL);
					mBuilder.setContentIntent(contentIntent);

					mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
					// The bus is posted only after the notification is shown, and not at all for
					// unsubscribed types.
					App.instance.getEventBus().postToMainThread(pushMessage);
				}
			}
		} catch (Exception e) {
			// Any parsing or notification failure drops this one message and is only logged.
			Log.w(TAG, "Push message dropped", e);
		} finally {
			if (reader != null) {
				IOUtils.silentClose(reader);
			}
		}
	}
}
