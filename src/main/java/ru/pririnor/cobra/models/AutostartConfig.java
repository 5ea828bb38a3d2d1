/*
 * Holds one autostart schedule read from JSON: an id, a name, a time-of-day shift, a week-days
 * value and an active flag. parseJSON moves the server's shift by the device's raw time-zone
 * offset, and getTimeShift then places that shift on today by adding DateUtils.startOfDay of the
 * current time.
 */
package ru.pririnor.cobra.models;

import java.util.TimeZone;

import org.json.JSONObject;

import ru.pririnor.cobra.models.base.JSONParseable;
import ru.pririnor.cobra.utils.DateUtils;

public class AutostartConfig implements JSONParseable {

    public AutostartConfig() {}

    private int id;
    private String name;
    private long timeShift;
    private int weekDays;
    private boolean isActive;

    @Override
    public void parseJSON(JSONObject jsonAutostart) {
        //задаем часовой пояс
        int tz = TimeZone.getDefault().getRawOffset();

        id = jsonAutostart.optInt("id");
        name = jsonAutostart.optString("name");
        // getRawOffset ignores daylight saving; for a zone at UTC+3 it is 10800000, so a
        // time_shift of 3600000 is stored as 14400000. A missing key counts as 0 before the offset
        // is added.
        timeShift = jsonAutostart.optLong("time_shift") + tz;
        weekDays = jsonAutostart.optInt("week_days");
        isActive = jsonAutostart.optBoolean("is_active");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimeShift() {
        return DateUtils.startOfDay(System.currentTimeMillis()) + timeShift;
    }

    public long getPlainTimeShift() {
        return timeShift;
    }

    public void setTimeShift(long timeShift) {
        // Stores the value as given, without the zone offset that parseJSON adds.
        this.timeShift = timeShift;
    }

    public int getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(int weekDays) {
        this.weekDays = weekDays;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

}
