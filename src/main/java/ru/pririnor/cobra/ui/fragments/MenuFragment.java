/*
 * Shows the side menu: a button with the current user's full name above a RecyclerView of menu
 * rows that the host supplies through initMenuItems. onViewCreated must run before initMenuItems,
 * and initMenuItems before updateMenuItemsForSharedVehicle, getItems or updateAdapter, because the
 * list view and the adapter are set only in those steps. updateMenuItemsForSharedVehicle expands
 * or collapses a vehicle row by adding or removing its contract rows.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.MenuRecAdapter;
import ru.pririnor.cobra.menu.ContractMenuItem;
import ru.pririnor.cobra.menu.MenuItem;
import ru.pririnor.cobra.menu.VehicleMenuItem;
import ru.pririnor.cobra.models.Contract;
import ru.pririnor.cobra.models.User;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.utils.SimpleDividerItemDecoration;

public class MenuFragment extends Fragment {

    private Button userInfoView;
    private ListView menuList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_left_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuRecyclerList = view.findViewById(R.id.menu_recycler_list);
        menuRecyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // No divider is drawn under the last row, where next is null, or above a row tagged
        // "contract", so a vehicle and its contract rows read as one block.
        menuRecyclerList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()) {
            @Override
            public boolean isNeedDrawDividerBetween(View current, View next) {
                if (next == null) {
                    return false;
                }

                if (next.getTag() instanceof String &&
                        ((String) next.getTag()).equals("contract")) {
                    return false;
                }

                return true;
            }
        });
        menuList = view.findViewById(R.id.menu_list);
        userInfoView = view.findViewById(R.id.user_info_view);
        userInfoView.setText(User.getInstance().getFullName());
    }

    private RecyclerView menuRecyclerList;
    private MenuRecAdapter adapter;

    public void initMenuItems(List<MenuItem> items) {
        adapter = new MenuRecAdapter(getActivity(), items);
        menuRecyclerList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void updateMenuItemsForSharedVehicle(Vehicle vehicle) {
        List<MenuItem> items = adapter.getItems();
        // vehicleItemPos counts every row passed, not only vehicle rows, so it ends as the list
        // index of the vehicle with the same id. For example, rows [vehicle 1, vehicle 2,
        // contract] and vehicle 2 give 1. No match gives -1, and then nothing changes.
        int vehicleItemPos = 0;
        boolean found = false;
        for (MenuItem item : items) {
            if (item instanceof VehicleMenuItem) {
                Vehicle _vehicle = ((VehicleMenuItem) item).getVehicle();
                if (_vehicle.getId() == vehicle.getId()) {
                    found = true;
                    break;
                }
            }
            vehicleItemPos++;
        }
        if (!found) {
            vehicleItemPos = -1;
        }

        if (vehicleItemPos >= 0) {
            // The row after the vehicle decides the toggle: a contract row there means the vehicle
            // is expanded, and anything else means it is collapsed.
            ++vehicleItemPos;
            // A vehicle on the last row has nothing below it, so its contracts are inserted.
            MenuItem item = vehicleItemPos < items.size() ? items.get(vehicleItemPos) : null;
            if (item instanceof ContractMenuItem) {
                // Collapsing keeps every row except the contract rows whose vehicle has this
                // vehicle's id.
                List<MenuItem> newItems = new ArrayList<>();
                for (MenuItem _item : items) {
                    if (_item instanceof ContractMenuItem) {
                        ContractMenuItem _cmItem = (ContractMenuItem) _item;
                        if (_cmItem.getVehicle().getId() == vehicle.getId()) {
                            continue;
                        }
                    }
                    newItems.add(_item);
                    adapter.setItems(newItems);
                }
            } else {
                // Each contract goes in at the same index and pushes earlier ones down, so shared
                // contracts A, B appear as B, A under the vehicle.
                for (Contract contract : vehicle.getSharedFor()) {
                    items.add(vehicleItemPos, new ContractMenuItem(contract.getContractNumber(), vehicle));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public List<MenuItem> getItems() {
        return adapter.getItems();
    }

    public void updateAdapter() {
        adapter.notifyDataSetChanged();
    }
}
