/*
 * List adapter for the user's vehicles that shows name, registration number and a favourite star.
 * It recycles each row through a VehicleViewHolder kept in the view tag. The star comes from the
 * listener, asked by row position; when a contract number exists, it is appended after the
 * registration number.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.models.Vehicle;

public class AllCarsAdapter extends BaseListAdapter<Vehicle> {

    private AllCarsAdapterListener listener;

    public AllCarsAdapter(Context context, AllCarsAdapterListener listener) {
        super(context);
        this.listener = listener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Vehicle item = getItem(position);
        VehicleViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_all_cars_item, null);
            holder = new VehicleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VehicleViewHolder) convertView.getTag();
        }

        // The position is set before binding because bindView asks the listener about the star by
        // position.
        holder.position = position;
        holder.bindView(item);
        return convertView;
    }

    class VehicleViewHolder extends ViewHolder<Vehicle> {
        public TextView vehicle;
        public TextView vehicleNumber;
        public ImageView selectedStar;

        public VehicleViewHolder(View v) {
            super(v);
            vehicle = getTextView(R.id.title);
            vehicleNumber = getTextView(R.id.subtitle);
            selectedStar = getImageView(R.id.selected_star);
        }

        @Override
        public void bindView(Vehicle item) {
            vehicle.setText(item.getName());
            vehicleNumber.setText(item.getRegNumber());

            // Without a listener, every star shows as off.
            selectedStar.setImageResource(listener != null && listener.isVehicleFavorite(position) ? R.drawable.ic_star_on : R.drawable.ic_star_off);

            // Demo vehicles have no contract number: the reg number is shown alone.
            if (item.getContractNumber() == null) return;
            // For a registration "A123BC" and contract "77", this builds "A123BC   (77)".
            SpannableStringBuilder vehicleDetails = new SpannableStringBuilder(item.getRegNumber())
                    .append("   (")
                    .append(item.getContractNumber())
                    .append(")");
            // The span starts at the registration number's length, so only the spaced, bracketed
            // contract part is drawn in black; in the example above, that is characters 6 to 13.
            vehicleDetails.setSpan(new ForegroundColorSpan(Color.BLACK), item.getRegNumber().length(), vehicleDetails.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            vehicleNumber.setText(vehicleDetails);
        }
    }

    /**
     * Implemented by the screen that owns the list, which knows which position is the favourite.
     */
    public interface AllCarsAdapterListener {
        boolean isVehicleFavorite(int position);
    }

}
