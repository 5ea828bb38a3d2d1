/*
 * Adapter for an event history list in which Event rows are grouped under EventDate header rows
 * that the caller places between them. The exact class of each item picks the view type, the
 * layout and the holder, and recycled rows keep their holder in the view tag. newEventDate builds
 * a header from a timestamp using default-locale day, month and weekday names. Event rows show the
 * event's name and time, and a location icon when the event has a location.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.models.Event;
import ru.pririnor.cobra.utils.TypefaceManager;

public class HistoryAdapter extends BaseListAdapter<Object> {

    private static final int TYPE_EVENT = 0;
    private static final int TYPE_DATE = 1;
    /**
     * Shared "HH:mm" formatter for event times in the default locale.
     */
    private SimpleDateFormat eventTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public HistoryAdapter(Context context) {
        super(context);
    }

    /**
     * An exact class match, as in the other mixed adapters: only Event and EventDate objects get a
     * valid type.
     */
    private int getType(Object o) {
        Class type = o.getClass();
        if (type == Event.class)
            return TYPE_EVENT;
        if (type == EventDate.class)
            return TYPE_DATE;

        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return getType(getItem(position));
    }

    private ViewHolder<Object> instantiateItem(View v, int type) {
        switch (type) {
            case TYPE_DATE:
                return new DateViewHolder(v);
            case TYPE_EVENT:
                return new EventViewHolder(v);
        }
        return null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);

        int type = getItemViewType(position);
        ViewHolder holder;

        // New rows are inflated and given a holder by type; recycled ones reuse the holder in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutForType(type), null);
            holder = instantiateItem(convertView, type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;
        holder.bindView(item);

        return convertView;
    }

    /**
     * Builds the header model from a timestamp, using new default-locale formatters on each call.
     * A March 5 timestamp gives "05 March" and that day's full weekday name in an English locale,
     * and month names change with the locale.
     */
    public static EventDate newEventDate(long timestamp) {

        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE", Locale.getDefault());

        return new EventDate(sdf.format(date), sdfWeek.format(date));
    }

    /**
     * Returns layout for different view types.
     *
     * @param type
     *            See @TYPE_XXX
     * @return Layout ID
     */
    private int getLayoutForType(int type) {
        switch (type) {
            case TYPE_EVENT:
                return R.layout.listitem_event_item;
            case TYPE_DATE:
                return R.layout.listitem_event_date_item;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    class DateViewHolder extends ViewHolder<Object> {

        private TextView eventDateTextView;

        public DateViewHolder(View v) {
            super(v);
            eventDateTextView = getTextView(R.id.event_date_title);
            eventDateTextView.setTypeface(TypefaceManager.getRobotoBold());
            // The header row is disabled so it acts as a label rather than a selectable entry.
            v.setEnabled(false);
        }

        @Override
        public void bindView(Object item) {
            EventDate date = (EventDate) item;
            // Puts the weekday above the date, both uppercased; for example "TUESDAY\n05 MARCH".
            eventDateTextView.setText((date.getWeekDay() + "\n" + date.getDate()).toUpperCase(Locale.getDefault()));
        }
    }

    class EventViewHolder extends ViewHolder<Object> {
        public TextView eventName;
        public TextView eventTime;
        public ImageView locationView;

        public EventViewHolder(View v) {
            super(v);
            eventName = getTextView(R.id.event_name);
            eventName.setTypeface(TypefaceManager.getRobotoRegular());
            eventTime = getTextView(R.id.event_time);
            eventTime.setTypeface(TypefaceManager.getRobotoRegular());
            locationView = getImageView(R.id.location_view);
        }

        @Override
        public void bindView(Object item) {
            Event event = (Event) item;
            eventName.setText(event.getName());
            String timeFormatted = eventTimeFormat.format(new Date(event.getTimestamp()));
            eventTime.setText(timeFormatted);
            // INVISIBLE rather than GONE keeps the icon's space, so times stay aligned whether or
            // not an event has a location.
            locationView.setVisibility(event.getLocation() != null ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Immutable header model holding two preformatted strings; newEventDate is the usual way to
     * make one.
     */
    public static class EventDate {
        private final String date;
        private final String weekDay;

        public EventDate(String date, String weekDay) {
            this.date = date;
            this.weekDay = weekDay;
        }

        public String getDate() {
            return date;
        }

        public String getWeekDay() {
            return weekDay;
        }
    }

    public interface AllCarsAdapterListener {
        boolean isVehicleFavorite(int position);
    }

}
