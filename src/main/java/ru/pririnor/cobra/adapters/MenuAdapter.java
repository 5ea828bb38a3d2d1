/*
 * Backs a side menu list that mixes plain menu items, vehicle items and empty spacer items.
 * MenuItemHolder styles each row by item kind, highlights the vehicle matching the last vehicle id
 * stored in Settings, and shows a remove or share action for trusted or shared vehicles. Clicks on
 * a row or on its action go to the hosting Context, which must implement MenuItemClickedListener.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.menu.EmptyMenuItem;
import ru.pririnor.cobra.menu.MenuItem;
import ru.pririnor.cobra.menu.VehicleMenuItem;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.TypefaceManager;

public class MenuAdapter extends BaseListAdapter<MenuItem>{

    /**
     * The two menuItemClicked overloads keep vehicle rows apart from other rows, while
     * menuActionClicked is fired by the per-vehicle action button.
     */
    public interface MenuItemClickedListener{
        public void menuItemClicked(MenuItem item);
        public void menuItemClicked(VehicleMenuItem item);
        public void menuActionClicked(Vehicle item);
    }

    private MenuItemClickedListener listener;

    public MenuAdapter(Context context) {
        super(context);
        // The context passed in must implement MenuItemClickedListener, otherwise this cast throws
        // ClassCastException when the adapter is built.
        listener = (MenuItemClickedListener) context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MenuItem item = getItem(position);
        MenuItemHolder holder;

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_left_menu_item, parent, false);
            holder = new MenuItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }
        // The position must be stored before bindView, because the vehicle highlight falls back to
        // position 0 when no last vehicle id is saved.
        holder.position = position;
        holder.bindView(item);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        MenuItem item = getItem(position);
        // Exact class comparison: only EmptyMenuItem itself is disabled, so a subclass of it would
        // still be enabled and clickable.
        if(item.getClass() == EmptyMenuItem.class){
            return false;
        }
        return true;
    }

    class MenuItemHolder extends ViewHolder<MenuItem> implements View.OnClickListener {
        public View contentLayout;
        public Button selectableBgButton;
        public TextView titleView, subTitleView;
        public ImageButton rightAction;

        public MenuItemHolder(View v) {
            super(v);
            contentLayout = v.findViewById(R.id.content_layout);
            selectableBgButton = getButton(R.id.selectable_bg);
            titleView = getTextView(R.id.title);
            subTitleView = getTextView(R.id.subtitle);
            rightAction = (ImageButton) v.findViewById(R.id.right_action);
            // Only the content area reports row clicks; the holder handles both its clicks and the
            // action button's, telling them apart by the tag type.
            contentLayout.setOnClickListener(this);
        }

        @Override
        public void bindView(MenuItem item) {
            // The tag carries the bound item to onClick, so a recycled row always reports the item
            // it currently shows.
            contentLayout.setTag(item);

            if(item.getIconResId() != 0){
                titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
                titleView.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.menu_item_icon_right_margin));
            } else {
                titleView.setCompoundDrawables(null, null, null, null);
            }

            // Hides an action left on a recycled row; only trusted or shared vehicle rows show one.
            rightAction.setVisibility(View.GONE);
            if(item instanceof VehicleMenuItem) {
                contentLayout.setBackgroundResource(R.drawable.menu_vehicle_item_bg_selector);
                int lastVehicleId = Settings.instance.getLastVehicleId();

                boolean isSelected = false;
                VehicleMenuItem vehicleMenuItem = (VehicleMenuItem) item;
                int vehicleId = vehicleMenuItem.getVehicle().getId();
                // A stored id above zero selects the vehicle with that id; otherwise the row at
                // position 0 is highlighted. With a stored id of 0, the vehicle at position 0 is
                // selected; with a stored id of 7, a vehicle with id 3 is not.
                if(lastVehicleId > 0){
                    if(lastVehicleId == vehicleId){
                        isSelected = true;
                    }
                } else {
                    if(position == 0){
                        isSelected = true;
                    }
                }
                contentLayout.setSelected(isSelected);
                titleView.setSelected(isSelected);
                subTitleView.setSelected(isSelected);
                Vehicle vehicle = vehicleMenuItem.getVehicle();
                rightAction.setTag(vehicle);
                rightAction.setOnClickListener(this);

                String subtitle = vehicle.getRegNumber();
                // The registration line is hidden when it is empty or when the vehicle id is -1.
                subTitleView.setVisibility(TextUtils.isEmpty(subtitle) || vehicleId == -1 ? View.GONE : View.VISIBLE);
                subTitleView.setText(subtitle);

                if (vehicle.isTrusted()) {
                    rightAction.setVisibility(View.VISIBLE);
                    rightAction.setImageResource(R.drawable.ic_remove);
                } else if (vehicle.isShared()) {
                    rightAction.setVisibility(View.VISIBLE);
                    rightAction.setImageResource(R.drawable.ic_share);
                } else {
                    rightAction.setVisibility(View.GONE);
                }
            }
            else if(item.getClass() == EmptyMenuItem.class){
                subTitleView.setVisibility(View.GONE);
                contentLayout.setBackgroundResource(android.R.color.transparent);
            } else {
                subTitleView.setVisibility(View.GONE);
                subTitleView.setSelected(false);
                titleView.setSelected(false);
                contentLayout.setBackgroundResource(R.drawable.menu_item_bg_selector);
                contentLayout.setSelected(false);
            }

            selectableBgButton.setTypeface(TypefaceManager.getRobotoRegular());
            titleView.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            // Vehicle tags come from the action button and MenuItem tags from the content area.
            if(v.getTag() instanceof Vehicle){
                listener.menuActionClicked((Vehicle)v.getTag());
            } else if(v.getTag() instanceof MenuItem) {
                MenuItem item = (MenuItem) v.getTag();
                // The cast selects the VehicleMenuItem overload; passing item uncast would always
                // call the MenuItem overload, since Java picks overloads by static type.
                if(item instanceof VehicleMenuItem){
                    listener.menuItemClicked((VehicleMenuItem)item);
                } else {
                    listener.menuItemClicked(item);
                }

                // Rebinds every row after a row click so the highlight is recomputed from the id
                // in Settings; action clicks do not refresh the list.
                notifyDataSetChanged();
            }
        }
    }
}
