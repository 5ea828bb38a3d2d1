/*
 * Shows a mixed list in which VehicleNotificationItem entries and VehicleNotificationType entries
 * use different row layouts and holders. getItemViewType sorts each item by its class, and
 * getLayout and getHolder both switch on that type, so all three must change together when a kind
 * of row is added. getView inflates a layout and creates a holder only when no row is recycled,
 * stores the holder in the tag, records the current position on it, and binds the item. Items of
 * any other class get type -1.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.models.AutoStartDay;
import ru.pririnor.cobra.models.VehicleNotificationType;

public class VehicleNotificationsAdapter extends BaseListAdapter<Object> {

    /**
     * These ids are the only values that getLayout and getHolder recognise.
     */
    private final int TYPE_NOTIFICATION = 1;
    private final int TYPE_NOTIFICATION_TYPE = 2;

    public VehicleNotificationsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getItem(position);

        // The check is by runtime class, which is how one list can hold both kinds of entry.
        if (data instanceof VehicleNotificationItem) {
            return TYPE_NOTIFICATION;
        } else if (data instanceof VehicleNotificationType) {
            return TYPE_NOTIFICATION_TYPE;
        }

        return -1;
    }

    /**
     * Maps a position through its view type to a layout id. For example, a VehicleNotificationType
     * at position 3 gets type 2 and the alarm type row layout.
     */
    private int getLayout(int position) {

        int type = getItemViewType(position);

        switch (type) {
            case TYPE_NOTIFICATION:
                return R.layout.listitem_notifications_type;
            case TYPE_NOTIFICATION_TYPE:
                return R.layout.listitem_notifications_alarm_type;
        }

        return -1;
    }

    /**
     * Mirrors getLayout, so the holder created matches the views of the layout just inflated for
     * the same position.
     */
    private ViewHolder getHolder(int position, View root) {

        int type = getItemViewType(position);

        switch (type) {
            case TYPE_NOTIFICATION:
                return new EntityViewHolder(root);
            case TYPE_NOTIFICATION_TYPE:
                return new NotificationTypeViewHolder(root);
        }

        return null;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        Object item = getItem(pos);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayout(pos), parent, false);
            holder = getHolder(pos, convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder made for its layout, and the common ViewHolder
            // type covers both holder classes.
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is written on every call, because a recycled holder may have served another
        // position before.
        holder.position = pos;

        holder.bindView(item);

        return convertView;
    }

    class EntityViewHolder extends ViewHolder {
        public TextView timeView;
        public CheckBox checked;
        public ImageButton delete;

        public EntityViewHolder(View root) {
            super(root);

            // The delete button is looked up directly by id, while the text and checkbox use the
            // base holder's helpers.
            delete = root.findViewById(R.id.delete_btn);
            timeView = getTextView(R.id.time_view);
            checked = getCheckbox(R.id.enable_checkbox);
        }

        @Override
        public void bindView(Object data) {
            VehicleNotificationItem item = (VehicleNotificationItem) data;
        }
    }

    class NotificationTypeViewHolder extends ViewHolder {
        public TextView typeTextView;
        public CheckBox checked;

        public NotificationTypeViewHolder(View root) {
            super(root);

            // Only the type text view is looked up for this row.
            typeTextView = root.findViewById(R.id.notification_type_view);
        }

        @Override
        public void bindView(Object data) {
            VehicleNotificationType type = (VehicleNotificationType) data;
        }
    }

    class DayViewHolder extends ViewHolder {
        private TextView dayView;

        public DayViewHolder(View root) {
            super(root);

            // Needs a layout that contains a view with the id day_label.
            dayView = getTextView(R.id.day_label);
        }

        @Override
        public void bindView(Object data) {
            AutoStartDay autoStartDay = (AutoStartDay) data;

            // Shows the weekDay value exactly as stored in the day entry.
            dayView.setText(autoStartDay.weekDay);
        }
    }
}
