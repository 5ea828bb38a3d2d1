/*
 * Posts a notification when a broadcast arrives carrying a "vehicle" parcelable, telling the user
 * that service mode is active for that vehicle. Tapping it opens the login screen. The
 * notification id is the vehicle's id, so a repeat alarm for the same vehicle replaces the earlier
 * notification instead of adding another.
 */
package ru.pririnor.cobra.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.LoginActivity;
import ru.pririnor.cobra.models.Vehicle;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationIntent = new Intent(context, LoginActivity.class);

        // The sender must put a Vehicle under "vehicle"; if it is absent, the name lookup below
        // throws.
        Vehicle vehicle = intent.getParcelableExtra("vehicle");
        int minutes = intent.getIntExtra("minutes", 1);

        String message = context.getResources().getString(R.string.service_mode_active, vehicle.getName() + "(" + vehicle.getRegNumber() + ")");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel setup runs before every notify; the builder below targets the "default" channel
        // id.
        NotificationHelper.createChannel(notificationManager);
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher)
                .setChannelId("default")
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);

        notificationManager.notify(vehicle.getId(), notificationCompatBuilder.build());
    }
}
