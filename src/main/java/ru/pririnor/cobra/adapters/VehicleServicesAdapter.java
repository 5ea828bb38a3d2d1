/*
 * Lists service menu entries as rows that show an icon to the left of the name, reusing the main
 * settings row layout. getView keeps a Holder in each row's tag and rebinds it to the item at each
 * position.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.menu.ServiceItem;

public class VehicleServicesAdapter extends BaseListAdapter<ServiceItem> {

    public VehicleServicesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceItem item = getItem(position);

        Holder holder;
        if (convertView == null) {
            // Inflating with a null parent means the layout_ attributes on the row root are not
            // turned into layout params at inflate time.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_main_settings_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.bindView(item);

        return convertView;
    }

    class Holder extends BaseListAdapter<ServiceItem>.ViewHolder<ServiceItem> {

        private TextView title;

        public Holder(View root) {
            super(root);

            title = getTextView(R.id.title);
        }

        @Override
        public void bindView(ServiceItem data) {
            // The icon resource goes on the left side, and zero means no drawable on the other
            // sides. It is set on every bind, so a recycled row shows the current item's icon.
            title.setCompoundDrawablesWithIntrinsicBounds(data.getIconResId(), 0, 0, 0);
            title.setText(data.getName());
        }
    }
}
