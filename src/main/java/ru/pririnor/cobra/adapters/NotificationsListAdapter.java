/*
 * Lists Subscription entries with a title, an optional description and an enable checkbox. The
 * checkbox state is stored in Settings under a key formatted from Settings.SUBSCRIPTION_ENABLED
 * and the subscription id; binding reads that key, passing the subscription's own isEnabled value
 * as the default.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.models.Subscription;
import ru.pririnor.cobra.utils.Settings;

public class NotificationsListAdapter extends BaseListAdapter<Subscription> {

    public interface NotificationsListAdapterListener{
        public void subscriptionCheckedPressed(CheckBox subscriptionCheckBox);
    }

    private NotificationsListAdapterListener listener;

    public NotificationsListAdapter(final Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Subscription item = getItem(position);
        EntityViewHolder holder;

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_notifications, parent, false);
            holder = new EntityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EntityViewHolder) convertView.getTag();
        }
        holder.position = position;
        holder.bindView(item);
        return convertView;
    }

    class EntityViewHolder extends ViewHolder<Subscription> {
        public ImageButton delete;
        public TextView timeView;
        public TextView descriptionView;
        public CheckBox checked;

        public EntityViewHolder(View v) {
            super(v);
            delete = (ImageButton) v.findViewById(R.id.delete_btn);
            timeView = getTextView(R.id.time_view);
            descriptionView = getTextView(R.id.description_view);
            checked = getCheckbox(R.id.enable_checkbox);
            // One listener per row view; it takes the subscription from the checkbox tag, so a
            // recycled row writes the flag for the item it currently shows.
            checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    Subscription subscription = (Subscription) v.getTag();
                    Settings.instance.set(String.format(Settings.SUBSCRIPTION_ENABLED, subscription.getId()), cb.isChecked());
                }
            });

        }

        @Override
        public void bindView(Subscription item) {
            timeView.setText(item.getTitle());
            // An empty or null description hides its view, though its text is still set below.
            if(TextUtils.isEmpty(item.getDescription())){
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
            }
            descriptionView.setText(item.getDescription());

            checked.setChecked(isSubscriptionEnabled(item));
            // The tag is refreshed on every bind so the click handler sees this row's current
            // subscription.
            checked.setTag(item);
        }
    }

    private boolean isSubscriptionEnabled(Subscription item){
        // The key matches the one the checkbox writes; when no value is stored under it,
        // item.isEnabled() is used, so an untouched subscription with isEnabled true shows
        // checked.
        return Settings.instance.getBoolean(String.format(Settings.SUBSCRIPTION_ENABLED, item.getId()), item.isEnabled());
    }
}
