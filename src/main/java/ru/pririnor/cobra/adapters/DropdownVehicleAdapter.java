/*
 * Spinner adapter for vehicles that uses the same two-line layout for the closed spinner and its
 * dropdown rows. Each row shows the vehicle name above its registration number. When the
 * registration number is null or empty, the second line is hidden so the name stands alone.
 * Inflated rows are reused through an AutoHolder kept in the view tag.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.Vehicle;

public class DropdownVehicleAdapter extends ArrayAdapter<Vehicle> {

    public DropdownVehicleAdapter(Context context, int resource, List<Vehicle> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoHolder holder;
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the parent's layout params
            // apply; the adapter returns the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_dropdown_item, parent, false);
            holder = new AutoHolder();
            holder.autoTitle = (TextView)(convertView.findViewById(R.id.title));
            holder.autoRegNumber = (TextView)(convertView.findViewById(R.id.subtitle));
            convertView.setTag(holder);
        } else {
            holder = (AutoHolder) convertView.getTag();
        }

        Vehicle item = getItem(position);
        holder.autoTitle.setText(item.getName());
        holder.autoRegNumber.setText(item.getRegNumber());
        // GONE rather than INVISIBLE, so a vehicle without a registration number takes no space
        // for the missing line.
        holder.autoRegNumber.setVisibility(TextUtils.isEmpty(item.getRegNumber()) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        AutoHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_dropdown_item, parent, false);
            holder = new AutoHolder();
            holder.autoTitle = (TextView)(convertView.findViewById(R.id.title));
            holder.autoRegNumber = (TextView)(convertView.findViewById(R.id.subtitle));
            convertView.setTag(holder);
        } else {
            holder = (AutoHolder) convertView.getTag();
        }

        Vehicle item = getItem(position);
        holder.autoTitle.setText(item.getName());
        holder.autoRegNumber.setText(item.getRegNumber());
        holder.autoRegNumber.setVisibility(TextUtils.isEmpty(item.getRegNumber()) ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Caches the two text views so recycled rows skip findViewById.
     */
    class AutoHolder {
        TextView autoTitle;
        TextView autoRegNumber;
    }

}
