/*
 * Lists vehicle services as one-line rows. getView inflates the settings row layout only when
 * nothing can be recycled, keeps a Holder in the row's tag, and binds the service title through
 * it. Recycled rows reuse their holder, so only the text changes on each call.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.models.VehicleService;

public class ServicesAdapter extends BaseListAdapter<VehicleService> {

    public ServicesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VehicleService item = getItem(position);

        Holder holder;
        // The new row takes layout params from the parent but is not attached here, because the
        // list attaches rows itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_main_settings_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.bindView(item);

        return convertView;
    }

    class Holder extends BaseListAdapter<VehicleService>.ViewHolder<VehicleService> {

        private TextView title;

        public Holder(View root) {
            super(root);

            // The row layout must contain a TextView with the id title.
            title = getTextView(R.id.title);
        }

        @Override
        public void bindView(VehicleService data) {
            // Only the title is shown, and it is overwritten on each bind, so a recycled row never
            // keeps an earlier service's text.
            title.setText(data.getTitle());
        }
    }
}
