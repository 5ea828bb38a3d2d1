/*
 * Turns a JSON map of hour numbers to busy flags into MaintenanceHour slots with absolute times,
 * sorted earliest first.
 */
package ru.pririnor.cobra.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MaintenaneSchedule {

    private final List<MaintenanceHour> hours = new ArrayList<>(10);

    public MaintenaneSchedule(long startOfDay, JSONObject scheduleJson) {
        Iterator<String> timeStrings = scheduleJson.keys();

        while (timeStrings.hasNext()) {
            String timeString = timeStrings.next();
            // timeString: номер часа, отсчитываемый от startOfDay
            Integer hour = Integer.parseInt(timeString);
            // The long literal keeps the product from overflowing int; key 14 gives 14 × 3600000 =
            // 50400000 ms after startOfDay. Only a value of 1 marks the slot busy; a missing or
            // other value leaves it free.
            MaintenanceHour maintenanceHour = new MaintenanceHour((hour * 3600000L) + startOfDay, scheduleJson.optInt(timeString) == 1);
            hours.add(maintenanceHour);
        }

        // JSONObject gives no guaranteed key order, so the slots are sorted by time here.
        Collections.sort(hours, new Comparator<MaintenanceHour>() {

            @Override
            public int compare(MaintenanceHour t1, MaintenanceHour t2) {
                long x1 = t1.getTime(), x2 = t2.getTime();
                return (x1 < x2) ? -1 : ((x1 > x2) ? 1 : 0);
            }

        });
    }

    public List<MaintenanceHour> getHours() {
        return hours;
    }

}
