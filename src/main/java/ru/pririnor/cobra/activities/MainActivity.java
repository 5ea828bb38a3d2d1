/*
 * Runs the logged-in main screen. It has a drawer holding MenuFragment, an action bar that shows
 * either the vehicle spinner or a title, and one content frame swapped by showContent.
 * selectVehicle is the single path for changing the vehicle, reached from the spinner, from a
 * vehicle row in the menu, or from vehiclesChanged. Contract removal and share-stop requests go
 * out through VolleyManager and come back as bus events; their new vehicle list goes through
 * vehicleListReceived into vehiclesChanged. initMenu rebuilds the menu and spinner from
 * VehicleManager on every onStart and after each list change.
 */
package ru.pririnor.cobra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;
import ru.pririnor.cobra.adapters.DropdownVehicleAdapter;
import ru.pririnor.cobra.adapters.MenuRecAdapter;
import ru.pririnor.cobra.constants.Constants;
import ru.pririnor.cobra.menu.EmptyMenuItem;
import ru.pririnor.cobra.menu.MenuItem;
import ru.pririnor.cobra.menu.VehicleMenuItem;
import ru.pririnor.cobra.models.PendingRequestsChanged;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.GetPendingRequests;
import ru.pririnor.cobra.network.RemoveContract;
import ru.pririnor.cobra.network.StopShareContract;
import ru.pririnor.cobra.network.VehicleList;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.AboutFragment;
import ru.pririnor.cobra.ui.fragments.AllCarsFragment;
import ru.pririnor.cobra.ui.fragments.MainFragment;
import ru.pririnor.cobra.ui.fragments.MenuFragment;
import ru.pririnor.cobra.ui.fragments.NoVehiclesFragment;
import ru.pririnor.cobra.ui.fragments.PhoneNumbersFragment;
import ru.pririnor.cobra.ui.fragments.SettingsFragment;
import ru.pririnor.cobra.ui.fragments.VehicleSettingsFragment;
import ru.pririnor.cobra.ui.fragments.base.SystemFragment;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.UIUtils;
import ru.pririnor.cobra.utils.VehicleManager;

/**
 * The screen after login: the side menu (MenuFragment) in a drawer and one content fragment at a
 * time, MainFragment's tabs first. It owns the choice of the current vehicle: the choice is stored,
 * posted on the bus and refreshed, and the current vehicle is produced for every new subscriber.
 */
public class MainActivity extends SessionSupportActivity implements MenuRecAdapter.MenuItemClickedListener,
        AllCarsFragment.FavoriteCarsChangeListener {

    /**
     * Set by WebViewPaymentActivity, which was started from the vehicle services section.
     */
    private static final String FROM_PAYMENT = "from_payment";

    /**
     * Lets onActivityResult recognise the AddContractActivity result.
     */
    private static final int ADD_CONTRACT_REQUEST = 1;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Spinner vehicleSpinner;
    private MenuFragment menuFragment;
    /**
     * The fragment last passed to showContent. vehiclesChanged and the vehicle row handler check
     * its type to decide what to show next.
     */
    private Fragment currentFragment;

    /**
     * menuItemClicked matches these rows by identity, so they are created once in onCreate and
     * reused by every initMenu.
     */
    private MenuItem servicesItem, settingsItem, phonesItem, aboutItem, addContractItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Registered as a drawer listener so its icon follows the drawer. syncState in
        // onPostCreate sets its initial state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The vehicle drop-down is shown instead of the title in action bar mode 1.
        vehicleSpinner = new Spinner(actionBar.getThemedContext());
        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's adapter is a DropdownVehicleAdapter over VehicleManager's
                // vehicles, so each item is a Vehicle.
                Vehicle vehicle = (Vehicle) parent.getItemAtPosition(position);
                // The listener can also fire for the spinner's initial selection or after
                // showCurrentVehicle. This check keeps those cases from running selectVehicle
                // again, which would repost the vehicle and request its info again.
                if (!vehicle.equals(VehicleManager.instance().getCurrentVehicle())) {
                    selectVehicle(vehicle);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        actionBar.setCustomView(vehicleSpinner);

        // MenuItem is abstract, so each section row is an empty anonymous subclass labelled from
        // resources.
        servicesItem = new MenuItem(getString(R.string.vehicle_services)) {};
        settingsItem = new MenuItem(getString(R.string.settings)) {};
        phonesItem = new MenuItem(getString(R.string.phones)) {};
        aboutItem = new MenuItem(getString(R.string.about_app)) {};
        addContractItem = new MenuItem(getString(R.string.add_contract)) {};

        menuFragment = new MenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, menuFragment).commit();

        // Login leaves the current vehicle as it was when the account has no vehicle.
        Vehicle vehicle = VehicleManager.instance().size() > 0 ? VehicleManager.instance().getCurrentVehicle() : null;
        if (vehicle == null) {
            // Clearing the current vehicle lets produceCurrentVehicle and initMenu see that there
            // is none, so the services row is left out of the menu.
            VehicleManager.instance().setCurrentVehicle(null);
            showContent(new NoVehiclesFragment(), null);
        } else {
            // The vehicle login chose (the last one, else the first) is the one the menu marks.
            Settings.instance.setLastVehicleId(vehicle.getId());
            // Coming back from payment opens vehicle services directly. The services row's name is
            // only a fallback title, used if that fragment is not a SystemFragment.
            if (getIntent().getBooleanExtra(FROM_PAYMENT, false)) {
                showContent(new VehicleSettingsFragment(), servicesItem.getName());
            } else {
                showContent(new MainFragment(), null);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MenuFragment has its view from here on; the menu is rebuilt on every start, so it shows
        // the favourites and vehicles as they are now.
        initMenu();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The toggle takes the home button to open or close the drawer, so the superclass handles
        // the item only when the toggle did not.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddContractActivity has already put the new vehicle list and current vehicle into
        // VehicleManager.
        if (requestCode == ADD_CONTRACT_REQUEST && resultCode == RESULT_OK) {
            vehiclesChanged();
        }
    }

    /**
     * Menu: the favourite vehicles, "All cars" (a pseudo-vehicle with ALL_CARS_MENU_ITEM_ID), a
     * spacer and the sections. Vehicle services need a current vehicle.
     */
    private void initMenu() {
        List<MenuItem> items = new ArrayList<>();
        // Favourites come first, in the order getFavoriteVehicles returns them.
        for (Vehicle vehicle : VehicleManager.instance().getFavoriteVehicles()) {
            items.add(new VehicleMenuItem(vehicle));
        }
        Vehicle allCars = new Vehicle();
        // menuItemClicked(VehicleMenuItem) recognises this row by its id and opens AllCarsFragment
        // instead of selecting a vehicle.
        allCars.setId(Constants.ALL_CARS_MENU_ITEM_ID);
        allCars.setName(getString(R.string.all_cars));
        items.add(new VehicleMenuItem(allCars));
        items.add(new EmptyMenuItem());
        // Without a current vehicle the services row is left out, so VehicleSettingsFragment
        // cannot be opened from the menu.
        if (VehicleManager.instance().getCurrentVehicle() != null) {
            items.add(servicesItem);
        }
        items.add(settingsItem);
        items.add(phonesItem);
        items.add(aboutItem);
        items.add(addContractItem);
        menuFragment.initMenuItems(items);

        // A new adapter is built on each call so the spinner picks up the current vehicle list.
        DropdownVehicleAdapter adapter = new DropdownVehicleAdapter(getSupportActionBar().getThemedContext(),
                R.layout.listitem_dropdown_item, VehicleManager.instance().getVehicles());
        vehicleSpinner.setAdapter(adapter);
        showCurrentVehicle();
    }

    private void showCurrentVehicle() {
        // indexOf relies on Vehicle.equals. A null current vehicle, or one not in the list, gives
        // -1, and then the spinner is not moved.
        int position = VehicleManager.instance().getVehicles().indexOf(VehicleManager.instance().getCurrentVehicle());
        if (position >= 0) {
            vehicleSpinner.setSelection(position, false);
        }
    }

    /**
     * Replaces the content. A SystemFragment sets the action bar itself; any other fragment gets a
     * plain title.
     */
    private void showContent(Fragment fragment, String title) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

        // Plain fragments get mode 0: the title is shown and the spinner hidden. Mode 1 from a
        // SystemFragment shows the spinner in place of the title, and any other mode behaves like
        // 0.
        int actionbarMode = 0;
        if (fragment instanceof SystemFragment) {
            actionbarMode = ((SystemFragment) fragment).getActionbarMode();
            // A SystemFragment's own title replaces the title argument.
            title = ((SystemFragment) fragment).getTitle();
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(actionbarMode == 1);
        actionBar.setDisplayShowTitleEnabled(actionbarMode != 1);
        actionBar.setTitle(title);
    }

    private void selectVehicle(Vehicle vehicle) {
        // The new state is stored before the post, so bus subscribers and the adapters refreshed
        // below read the new current vehicle from VehicleManager.
        VehicleManager.instance().setCurrentVehicle(vehicle);
        Settings.instance.setLastVehicleId(vehicle.getId());
        App.instance.getEventBus().post(vehicle);
        // Requests fresh info for the chosen vehicle.
        VolleyManager.executeRequestUpdateVehicleInfo(vehicle);

        // Keeps the spinner in step when the choice came from the menu or from vehiclesChanged.
        showCurrentVehicle();
        menuFragment.updateAdapter();
    }

    /**
     * After the vehicle list was replaced: keeps the current vehicle if it is still there, else
     * takes the first one, or shows NoVehiclesFragment when none is left.
     */
    private void vehiclesChanged() {
        Vehicle current = VehicleManager.instance().getCurrentVehicle();
        // The vehicle is looked up by id in the new list because the object held as current comes
        // from the old list. For example, if id 7 is still present, getVehicleById(7) returns the
        // new object.
        Vehicle vehicle = current != null ? VehicleManager.instance().getVehicleById(current.getId()) : null;
        if (vehicle == null && VehicleManager.instance().size() > 0) {
            vehicle = VehicleManager.instance().getVehicles().get(0);
        }

        if (vehicle == null) {
            VehicleManager.instance().setCurrentVehicle(null);
            showContent(new NoVehiclesFragment(), null);
        } else if (currentFragment instanceof NoVehiclesFragment) {
            // Leaving the no-vehicles screen: the first vehicle is selected and announced, then
            // the tabs are shown.
            selectVehicle(vehicle);
            showContent(new MainFragment(), null);
        } else if (vehicle.equals(current)) {
            // When equals treats the fresh object as the same vehicle, only the stored object is
            // swapped; nothing is posted or requested.
            VehicleManager.instance().setCurrentVehicle(vehicle);
        } else {
            // The current vehicle is gone or was never set, so the first one is selected and
            // announced.
            selectVehicle(vehicle);
        }
        // After the no-vehicles branch, currentFragment is NoVehiclesFragment, so an open
        // AllCarsFragment is replaced by a fresh one only when vehicles remain.
        if (currentFragment instanceof AllCarsFragment) {
            showContent(new AllCarsFragment(), null);
        }
        // The menu and spinner are rebuilt last, after the current vehicle is settled.
        initMenu();
    }

    private void vehicleListReceived(JSONNetworkCmd cmd, VehicleList vehicleList) {
        if (cmd.getError() != null) {
            // On error the stored list stays as it was, and only the message is shown.
            Toast.makeText(this, cmd.getError().getHumanReadableMessage(), Toast.LENGTH_LONG).show();
        } else {
            VehicleManager.instance().setVehicles(vehicleList.getItems());
            // Favourites of vehicles the account no longer has are dropped.
            for (Iterator<Integer> ids = VehicleManager.instance().getFavoriteVehicleIds().iterator(); ids.hasNext(); ) {
                if (VehicleManager.instance().getVehicleById(ids.next()) == null) {
                    ids.remove();
                }
            }
            vehiclesChanged();
        }
    }

    /* *************************** Menu ************************************** */

    @Override
    public void menuItemClicked(MenuItem item) {
        // Rows are compared by identity with the fields created in onCreate.
        if (item == servicesItem) {
            showContent(new VehicleSettingsFragment(), item.getName());
        } else if (item == settingsItem) {
            showContent(new SettingsFragment(), null);
        } else if (item == phonesItem) {
            showContent(PhoneNumbersFragment.newInstance(), null);
        } else if (item == aboutItem) {
            showContent(new AboutFragment(), null);
        } else if (item == addContractItem) {
            // The answer comes back in onActivityResult under ADD_CONTRACT_REQUEST.
            startActivityForResult(new Intent(this, AddContractActivity.class), ADD_CONTRACT_REQUEST);
            UIUtils.activityAnimationStart(this);
        }
        // The drawer closes after every section click, adding a contract included.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void menuItemClicked(VehicleMenuItem item) {
        Vehicle vehicle = item.getVehicle();
        if (vehicle.getId() == Constants.ALL_CARS_MENU_ITEM_ID) {
            showContent(new AllCarsFragment(), null);
        } else {
            selectVehicle(vehicle);
            // Choosing a vehicle while another section is open switches back to the tabs; an open
            // MainFragment is kept.
            if (!(currentFragment instanceof MainFragment)) {
                showContent(new MainFragment(), null);
            }
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The action of a vehicle row: a trusted vehicle's contract is removed, a shared vehicle's
     * contract rows are shown or hidden.
     */
    @Override
    public void menuActionClicked(Vehicle vehicle) {
        if (vehicle.isTrusted()) {
            // The answer arrives later on the bus as a RemoveContract, in contractRemoved.
            VolleyManager.execute(new RemoveContract(vehicle.getContractNumber()));
        } else if (vehicle.isShared()) {
            menuFragment.updateMenuItemsForSharedVehicle(vehicle);
        }
    }

    /**
     * Detaches a contract the vehicle is shared with.
     */
    @Override
    public void menuActionClicked(String contractNumber) {
        // The answer arrives in contractShareStopped with the new vehicle list.
        VolleyManager.execute(new StopShareContract(contractNumber));
    }

    @Override
    public void favoriteCarsChanged() {
        // Rebuilds the menu so it shows the changed favourites.
        initMenu();
    }

    /* *************************** Bus ************************************** */

    @Produce
    public Vehicle produceCurrentVehicle() {
        // Otto calls this when a subscriber for Vehicle registers, so the subscriber gets the
        // current vehicle at once. When the vehicle is null, Otto delivers nothing.
        return VehicleManager.instance().getCurrentVehicle();
    }

    @Subscribe
    public void pendingRequestsLoaded(GetPendingRequests cmd) {
        if (cmd.getError() == null) {
            // Only the first pending request is kept for the vehicle, and an empty result clears
            // that vehicle's requests.
            if (cmd.size() > 0) {
                VehicleManager.instance().putPendingRequest(cmd.getItem(0), cmd.getVehicle());
            } else {
                VehicleManager.instance().clearPendingRequests(cmd.getVehicle());
            }
            // Posted after every successful load, so listeners re-read from VehicleManager. An
            // error changes nothing and posts nothing.
            App.instance.getEventBus().post(new PendingRequestsChanged());
        }
    }

    @Subscribe
    public void contractRemoved(RemoveContract cmd) {
        // Both response handlers share vehicleListReceived, because each response carries the
        // account's new vehicle list.
        vehicleListReceived(cmd, cmd.getVehicleList());
    }

    @Subscribe
    public void contractShareStopped(StopShareContract cmd) {
        vehicleListReceived(cmd, cmd.getVehicleList());
    }
}
