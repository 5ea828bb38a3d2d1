/*
 * RecyclerView adapter for the side menu, holding plain, vehicle, empty and contract items.
 * getItemViewType marks ContractMenuItem entries as contract rows and everything else as menu
 * rows; onCreateViewHolder inflates a layout for that type and onBindViewHolder picks the binder
 * by the holder's class. Menu rows use the same highlight and action rules as the list adapter,
 * and also show a word beside the action and, for trusted vehicles, the contract number. Row,
 * action and detach clicks all reach the hosting Context, which must implement
 * MenuItemClickedListener.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.menu.ContractMenuItem;
import ru.pririnor.cobra.menu.EmptyMenuItem;
import ru.pririnor.cobra.menu.MenuItem;
import ru.pririnor.cobra.menu.VehicleMenuItem;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.TypefaceManager;

public class MenuRecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder treats any value other than
     * ITEM_MENU as a contract row.
     */
    private static final int ITEM_MENU = 1;
    private static final int ITEM_CONTRACT = 2;

    public interface MenuItemClickedListener {
        public void menuItemClicked(MenuItem item);
        public void menuItemClicked(VehicleMenuItem item);
        public void menuActionClicked(Vehicle item);
        /**
         * Receives a contract number from a contract row's detach button, alongside the Vehicle
         * overload used by vehicle rows.
         */
        public void menuActionClicked(String contractNumber);
    }

    protected List<MenuItem> items;
    private MenuItemClickedListener listener;

    public MenuRecAdapter(Context context, List<MenuItem> items) {
        // The constructor copies the given list, so later changes to the caller's list do not
        // reach the adapter.
        this.items = new ArrayList<MenuItem>(items);
        // Throws ClassCastException if the context does not implement MenuItemClickedListener.
        listener = (MenuItemClickedListener) context;

    }

    /**
     * Unlike the constructor, this keeps the caller's list itself and notifies no observers; the
     * RecyclerView shows the new items only after a notify call.
     */
    public void setItems(List<MenuItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        MenuItem item = items.get(position);
        if (item instanceof ContractMenuItem) {
            return ITEM_CONTRACT;
        }
        return ITEM_MENU;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_MENU) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_left_menu_item, parent, false);
            return new MenuItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_contract_left_menu_item, parent, false);
            return new ContractMenuItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class was chosen from getItemViewType for the same position, so an item here
        // is always a ContractMenuItem and the cast holds.
        if (holder instanceof ContractMenuItemViewHolder) {
            ContractMenuItem item = (ContractMenuItem) items.get(position);
            ((ContractMenuItemViewHolder) holder).bind(item);
        } else {
            MenuItem item = items.get(position);
            ((MenuItemViewHolder) holder).bind(item, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, so changes made through it alter what the adapter shows.
     */
    public List<MenuItem> getItems() {
        return items;
    }

    class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View contentLayout;
        public Button selectableBgButton;
        public TextView titleView, subTitleView;
        public ImageButton rightAction;
        public TextView rightActionWord;

        public MenuItemViewHolder(View v) {
            super(v);
            contentLayout = v.findViewById(R.id.content_layout);
            selectableBgButton = (Button) v.findViewById(R.id.selectable_bg);
            titleView = (TextView) v.findViewById(R.id.title);
            subTitleView = (TextView) v.findViewById(R.id.subtitle);
            rightAction = (ImageButton) v.findViewById(R.id.right_action);
            rightActionWord = (TextView) v.findViewById(R.id.right_action_word);
            // Row clicks come from the content area; the action button gets this same listener
            // during bind.
            contentLayout.setOnClickListener(this);
        }

        public void bind(MenuItem item, int position) {
            contentLayout.setTag(item);

            if (item.getIconResId() != 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
                titleView.setCompoundDrawablePadding(App.instance.getResources().getDimensionPixelSize(R.dimen.menu_item_icon_right_margin));
            } else {
                titleView.setCompoundDrawables(null, null, null, null);
            }

            // Hides an action left on a recycled row; only trusted or shared vehicle rows show one.
            rightAction.setVisibility(View.GONE);
            // The action word is reset with the icon here and set again to match it at the end of
            // the vehicle branch.
            rightActionWord.setVisibility(View.GONE);
            if (item instanceof VehicleMenuItem) {
                contentLayout.setBackgroundResource(R.drawable.menu_vehicle_item_bg_selector);
                int lastVehicleId = Settings.instance.getLastVehicleId();

                boolean isSelected = false;
                VehicleMenuItem vehicleMenuItem = (VehicleMenuItem) item;
                int vehicleId = vehicleMenuItem.getVehicle().getId();
                // A saved id above zero selects the vehicle with that id; otherwise position 0 is
                // selected. With a saved id of 0, whichever vehicle sits at index 0 is
                // highlighted.
                if (lastVehicleId > 0) {
                    if (lastVehicleId == vehicleId) {
                        isSelected = true;
                    }
                } else {
                    if (position == 0) {
                        isSelected = true;
                    }
                }
                contentLayout.setSelected(isSelected);
                titleView.setSelected(isSelected);
                subTitleView.setSelected(isSelected);
                Vehicle vehicle = vehicleMenuItem.getVehicle();
                rightAction.setTag(vehicle);
                rightAction.setOnClickListener(this);

                String regNumber = vehicle.getRegNumber();

                // An empty registration number leaves the subtitle blank, and the visibility check
                // below also hides it.
                if (!TextUtils.isEmpty(regNumber)) {
                    if (vehicle.isTrusted()) {
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(vehicle.getRegNumber())
                                .append("   (")
                                .append(vehicle.getContractNumber())
                                .append(")");

                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
                        // The span starts right after the registration number and runs to the end,
                        // so only the contract part is black. "A123" with contract "77" gives
                        // "A123   (77)", length 11, with characters 4 to 11 colored.
                        stringBuilder.setSpan(colorSpan, vehicle.getRegNumber().length(), stringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        subTitleView.setText(stringBuilder);
                    } else {
                        subTitleView.setText(regNumber);
                    }
                } else {
                    subTitleView.setText("");
                }

                // Hidden for an empty registration number or a vehicle id of -1, even though its
                // text was set above.
                subTitleView.setVisibility(TextUtils.isEmpty(regNumber) || vehicleId == -1 ? View.GONE : View.VISIBLE);

                if (vehicle.isTrusted()) {
                    rightAction.setVisibility(View.VISIBLE);
                    rightAction.setImageResource(R.drawable.ic_action_remove);
                    rightActionWord.setText(R.string.event_delete);
                } else if (vehicle.isShared()) {
                    rightAction.setVisibility(View.VISIBLE);
                    rightAction.setImageResource(R.drawable.ic_share);
                    rightActionWord.setText(R.string.access);
                } else {
                    rightAction.setVisibility(View.GONE);
                }
                // The word follows the icon's visibility, so it shows only for trusted or shared
                // vehicles.
                rightActionWord.setVisibility(rightAction.getVisibility());
            } else if (item.getClass() == EmptyMenuItem.class) {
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
            if (v.getTag() instanceof Vehicle) {
                listener.menuActionClicked((Vehicle) v.getTag());
            } else if (v.getTag() instanceof MenuItem) {
                MenuItem item = (MenuItem) v.getTag();
                // The cast selects the VehicleMenuItem overload, since Java picks overloads by
                // static type.
                if (item instanceof VehicleMenuItem) {
                    listener.menuItemClicked((VehicleMenuItem) item);
                } else {
                    listener.menuItemClicked(item);
                }

                // Rebinds every row after a row click so the highlight is recomputed from
                // Settings; action clicks do not refresh.
                notifyDataSetChanged();
            }
        }
    }

    class ContractMenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View contentLayout;
        public Button detachButton;
        public TextView contractNumber;

        public ContractMenuItemViewHolder(View v) {
            super(v);
            contentLayout = v.findViewById(R.id.content_layout);
            contractNumber = (TextView) v.findViewById(R.id.contract_number_view);
            detachButton = (Button) v.findViewById(R.id.right_action);
            // Only the detach button is clickable here; it finds its contract in the tag set by
            // bind.
            detachButton.setOnClickListener(this);
        }

        public void bind(ContractMenuItem contract) {
            contractNumber.setText(contract.getName());
            detachButton.setTag(contract);
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof ContractMenuItem) {
                ContractMenuItem item = (ContractMenuItem) v.getTag();
                // The contract item's name is passed as the contract number to the String
                // overload.
                listener.menuActionClicked(item.getName());
            }
        }
    }
}
