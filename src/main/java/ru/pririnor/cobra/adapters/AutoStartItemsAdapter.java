/*
 * Adapter for a mixed autostart list of AutoStartDay header rows and AutostartConfig entries, each
 * with its own layout and holder. The item's exact class sets the view type, which picks the
 * layout and holder. Entry rows show the start time and an enabled checkbox. Clicks on the
 * checkbox and the delete button go to the callback with the config stored in the view's tag.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.models.AutoStartDay;
import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.utils.DateUtils;

public class AutoStartItemsAdapter extends BaseListAdapter<Object> {

    /**
     * View type ids; they must stay within 0 to getViewTypeCount() minus 1.
     */
    private static final int TYPE_DAY = 0;
    private static final int TYPE_CONFIG = 1;
    /**
     * One formatter is shared by all entry rows and gives 24-hour "HH:mm" in the default locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private AutoStartItemsAdapterCallback callback;

    public AutoStartItemsAdapter(Context context, AutoStartItemsAdapterCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Uses an exact class match, so a subclass of either model gets -1; the list must hold only
     * AutoStartDay and AutostartConfig objects.
     */
    private int getType(Object o) {
        Class type = o.getClass();
        if (type == AutostartConfig.class)
            return TYPE_CONFIG;
        if (type == AutoStartDay.class)
            return TYPE_DAY;

        return -1;
    }

    public int getItemViewType(int position) {
        return getType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);

        int type = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutForType(type), null);
            holder = instantiateItem(convertView, type);
            convertView.setTag(holder);
        } else {
            // Because of getItemViewType and getViewTypeCount, a recycled view has the same type,
            // so its tag holds the matching holder.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;
        holder.bindView(item);

        return convertView;
    }

    private ViewHolder<Object> instantiateItem(View view, int type) {
        switch (type) {
            case TYPE_DAY:
                return new DayViewHolder(view);
            case TYPE_CONFIG:
                return new EntityViewHolder(view);
        }
        return null;
    }

    private int getLayoutForType(int type) {
        switch (type) {
            case TYPE_DAY:
                return R.layout.listitem_autostart_day;
            case TYPE_CONFIG:
                return R.layout.listitem_autostart_entity;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type ids above, 2, or the list's view recycling would mix
        // layouts.
        return 2;
    }

    class DayViewHolder extends ViewHolder<Object> {
        private TextView dayView;

        public DayViewHolder(View v) {
            super(v);
            dayView = getTextView(R.id.day_label);
        }

        @Override
        public void bindView(Object item) {
            AutoStartDay day = (AutoStartDay) item;
            // The day row just shows the model's weekDay text.
            dayView.setText(day.weekDay);
        }
    }

    class EntityViewHolder extends ViewHolder<Object> {

        public TextView timeView;
        public CheckBox checked;
        public ImageButton delete;

        public EntityViewHolder(View v) {
            super(v);
            delete = (ImageButton) v.findViewById(R.id.delete_btn);
            timeView = getTextView(R.id.time_view);
            checked = getCheckbox(R.id.enable_checkbox);
            // Listeners are attached once per holder and read the config from the view tag only at
            // click time. This keeps them correct after a row is recycled for another entry.
            checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.checkboxPressed((CheckBox) v);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.configDeletePressed((AutostartConfig) v.getTag());
                }
            });
        }

        @Override
        public void bindView(Object item) {

            AutostartConfig config = (AutostartConfig) item;

            // The shown time is the start of today, as given by DateUtils.startOfDay, plus the
            // config's plain time shift. From a local midnight, a shift of 27,000,000 ms formats
            // as "07:30".
            long start = DateUtils.startOfDay(System.currentTimeMillis());
            long timeShift = config.getPlainTimeShift();
            Date date = new Date(start + timeShift);

            timeView.setText(sdf.format(date));
            checked.setChecked(config.isActive());

            // The tags are refreshed on every bind, so the callbacks get the config now shown in
            // this row.
            checked.setTag(config);
            delete.setTag(config);

        }
    }

    /**
     * Implemented by the autostart screen to toggle and delete configs; checkboxPressed receives
     * the CheckBox, whose tag is its AutostartConfig.
     */
    public interface AutoStartItemsAdapterCallback {
        void checkboxPressed(CheckBox checkbox);

        void configDeletePressed(AutostartConfig config);
    }
}
