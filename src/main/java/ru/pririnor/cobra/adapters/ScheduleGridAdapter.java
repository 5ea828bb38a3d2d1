/*
 * Feeds a grid of time slots from a schedule. Each cell is a text view inside an inflated
 * container and shows the slot time as hours and minutes. A cell is marked selected when its time
 * equals the stored selected time, and enabled only when the hour is not busy and its time is
 * available. The shared click listener goes on each new cell, and the hour itself is stored in the
 * cell's tag so the listener can tell which slot was tapped. setSelectedTime refreshes the grid,
 * but setSchedule does not, so the caller has to trigger a refresh after it.
 */
package ru.pririnor.cobra.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.MaintenanceHour;
import ru.pririnor.cobra.models.MaintenaneSchedule;

public class ScheduleGridAdapter extends BaseAdapter {

    /**
     * Pattern HH:mm gives 24-hour time in the device's default time zone, so a slot at five past
     * two in the afternoon shows as 14:05.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private View.OnClickListener itemClickListener;
    private MaintenaneSchedule schedule;
    /**
     * Milliseconds, compared with each hour's getTime. The initial zero matches a slot only if an
     * hour's time is exactly zero.
     */
    private long selectedTime = 0;

    public ScheduleGridAdapter(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSchedule(MaintenaneSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public int getCount() {
        // With no schedule the grid has no cells, so getView and getItem are never asked to read
        // the null schedule.
        return schedule == null ? 0 : schedule.getHours().size();
    }

    @Override
    public Object getItem(int position) {
        return schedule.getHours().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView;
        ViewGroup itemContainer;
        if (convertView == null) {
            itemContainer = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_schedule_hour, parent, false);
            // The text view must be the first child of the container layout. The click listener is
            // attached only here, and recycled cells keep it.
            itemView = (TextView) itemContainer.getChildAt(0);
            itemView.setOnClickListener(itemClickListener);
        } else {
            itemContainer = (ViewGroup) convertView;
            itemView = (TextView) itemContainer.getChildAt(0);
        }

        MaintenanceHour hour = schedule.getHours().get(position);

        // Selection needs an exact millisecond match, so the selected time has to come from an
        // hour of this schedule.
        itemView.setSelected(schedule.getHours().get(position).getTime() == selectedTime);
        itemView.setEnabled(!hour.isBusy() && hour.isTimeAvailable());
        // The tag is rewritten on every bind, so a recycled cell always points at the hour it
        // currently shows.
        itemView.setTag(schedule.getHours().get(position));
        itemView.setText(sdf.format(new Date(schedule.getHours().get(position).getTime())));

        return itemContainer;
    }

    public void setSelectedTime(long selectedTime) {
        this.selectedTime = selectedTime;
        // Refreshing every cell clears the mark on the previously selected slot as well as marking
        // the new one.
        notifyDataSetChanged();
    }

    public long getSelectedTime() {
        return selectedTime;
    }
}
