/*
 * Sets and cancels one one-shot alarm per vehicle, which sends a broadcast to AlarmReceiver after
 * a given number of minutes. Both methods build the same PendingIntent keyed by vehicle id, so
 * clearReminder cancels what scheduleReminder set.
 */
package ru.pririnor.cobra.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import ru.pririnor.cobra.App;
import ru.pririnor.cobra.models.Vehicle;

public class ScheduleUtils {


    public static void scheduleReminder(Context context, int minutes, Vehicle vehicle) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("vehicle", vehicle);
        intent.putExtra("minutes", minutes);
        // Using the vehicle id as request code gives one alarm per vehicle. Extras do not count
        // when PendingIntents are matched, so rescheduling replaces the pending alarm, and
        // FLAG_UPDATE_CURRENT swaps in the new extras.
        PendingIntent sender = PendingIntent.getBroadcast(context, vehicle.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) App.instance.getSystemService(context.ALARM_SERVICE);

        // Elapsed realtime keeps counting while the device sleeps, and the alarm wakes it. The int
        // product turns 15 minutes into 900000 ms and holds up to 35791 minutes.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + minutes * 60 * 1000, sender);
    }

    public static void clearReminder(Context context, int minutes, Vehicle vehicle) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("vehicle", vehicle);
        intent.putExtra("minutes", minutes);
        PendingIntent sender = PendingIntent.getBroadcast(context, vehicle.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) App.instance.getSystemService(context.ALARM_SERVICE);
        // Only the target class and vehicle id need to match; the minutes extra does not affect
        // which alarm is cancelled.
        am.cancel(sender);
    }
}
