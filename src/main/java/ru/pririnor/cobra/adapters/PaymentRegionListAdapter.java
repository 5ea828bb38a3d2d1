/*
 * Shows PaymentRegion entries as rows displaying each region's name, reusing a recycled row and
 * its tagged RegionHolder when one is given and inflating a new row otherwise.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.models.PaymentRegion;

public class PaymentRegionListAdapter extends BaseListAdapter<PaymentRegion> {

    public PaymentRegionListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentRegion item = getItem(position);
        RegionHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_payment_region, parent, false);
            holder = new RegionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RegionHolder) convertView.getTag();
        }
        holder.bindView(item);

        return convertView;
    }


    /**
     * The title view is found once per inflated row; bindView only replaces its text.
     */
    class RegionHolder extends ViewHolder<PaymentRegion> {
        private TextView title;

        public RegionHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.region_tite);
        }

        @Override
        public void bindView(PaymentRegion item) {
            title.setText(item.getName());
        }
    }
}
