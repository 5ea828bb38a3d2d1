/*
 * Builds the vehicle settings menu, a list in which each row carries a ServiceItem that runs its
 * own action when tapped. Rows come first from the services in the current VehicleConfig, in their
 * order, and each is mapped by id to a settings screen or, for any other id, to a browser link.
 * Three fixed rows for maintenance, calendar records and geofence zones follow. Screens open
 * through startSettingsActivity with the chosen VehicleService as an extra. The calendar row goes
 * through VehicleSettingsFragmentPermissionsDispatcher, which calls openCalendar once
 * READ_CALENDAR is held.
 */
package ru.pririnor.cobra.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.GeofenceActivity;
import ru.pririnor.cobra.activities.VehicleAutostartSettings;
import ru.pririnor.cobra.activities.VehicleCalendarActivity;
import ru.pririnor.cobra.activities.VehicleMaintenanceActivity;
import ru.pririnor.cobra.activities.VehicleOdometerSettingsActivity;
import ru.pririnor.cobra.activities.VehiclePaymentFormActivity;
import ru.pririnor.cobra.activities.VehicleServicesActivity;
import ru.pririnor.cobra.activities.VehicleSpeedLimitSettingsActivity;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.adapters.VehicleServicesAdapter;
import ru.pririnor.cobra.menu.ServiceItem;
import ru.pririnor.cobra.models.VehicleService;
import ru.pririnor.cobra.network.VehicleConfig;
import ru.pririnor.cobra.ui.fragments.base.EventSubscribeFragment;
import ru.pririnor.cobra.utils.VehicleManager;

@RuntimePermissions
public class VehicleSettingsFragment extends EventSubscribeFragment {

    /**
     * Service ids from the vehicle config that get dedicated screens; any id not tested in the
     * loop falls through to the browser branch.
     */
    public static final int ID_AUTOlAUNCH = 1;
    public static final int ID_PAYMENT = 2;
    public static final int ID_SPEED_LIMIT = 3;
    public static final int ID_ODOMETER = 4;
    public static final int ID_SERVICES = 5;
    /**
     * Id for the locally built geofence row; the config loop does not test it, so a config service
     * with this id would still take the browser branch.
     */
    public static final int ID_GEOFENCES = 1100;

    private ListView listView;

    private VehicleServicesAdapter adapter;

    /**
     * Kept as a field, unlike the maintenance service, because openCalendar can run later from the
     * permission result and needs it then.
     */
    private VehicleService calendarService;
    private VehicleService geofenceService;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout params are not applied; the
        // list itself is returned as the fragment's view.
        listView = (ListView) inflater.inflate(R.layout.fragment_main_settings, null);
        // Tapping a row casts the adapter item to ServiceItem and runs its makeAction; every item
        // added in onViewCreated is a ServiceItem subclass.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ServiceItem)adapter.getItem(position)).makeAction();
            }
        });
        return listView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires VehicleManager to hold a config with a non-null service list, since both are
        // used directly.
        final VehicleConfig vehicleConfig = VehicleManager.instance().getVehicleConfig();
        adapter = new VehicleServicesAdapter(getActivity());
        // Example: config services with ids 2 and 7 give a payment-form row and a browser row, and
        // the three fixed rows then bring the total to five rows.
        for (final VehicleService service : vehicleConfig.getServices()) {
            if (service.getId() == ID_AUTOlAUNCH) {
                ServiceItem serviceItem = new ServiceItem(R.drawable.ic_autolauch, service.getTitle()) {
                    @Override
                    public void makeAction() {
                        startSettingsActivity(service, VehicleAutostartSettings.class);
                    }
                };
                serviceItem.setService(service);
                adapter.addItem(serviceItem);
            } else if (service.getId() == ID_SPEED_LIMIT) {
                ServiceItem serviceItem = new ServiceItem(R.drawable.ic_speed, service.getTitle()) {
                    @Override
                    public void makeAction() {
                        startSettingsActivity(service, VehicleSpeedLimitSettingsActivity.class);
                    }
                };
                serviceItem.setService(service);
                adapter.addItem(serviceItem);
            } else if (service.getId() == ID_ODOMETER) {
                ServiceItem serviceItem = new ServiceItem(R.drawable.ic_service_settings, service.getTitle()) {
                    @Override
                    public void makeAction() {
                        startSettingsActivity(service, VehicleOdometerSettingsActivity.class);
                    }
                };
                serviceItem.setService(service);
                adapter.addItem(serviceItem);
            } else if (service.getId() == ID_SERVICES) {
                ServiceItem serviceItem = new ServiceItem(R.drawable.ic_list, service.getTitle()) {
                    @Override
                    public void makeAction() {
                        startSettingsActivity(service, VehicleServicesActivity.class);
                    }
                };
                serviceItem.setService(service);
                adapter.addItem(serviceItem);
            } else if (service.getId() == ID_PAYMENT) {
                ServiceItem serviceItem = new ServiceItem(R.drawable.ic_payment, service.getTitle()) {
                    @Override
                    public void makeAction() {
                        startSettingsActivity(service, VehiclePaymentFormActivity.class);
                    }
                };
                serviceItem.setService(service);
                adapter.addItem(serviceItem);
            } else {
                // Прочие сервисы открываются по ссылке в браузере
                ServiceItem serviceItem = new ServiceItem(R.drawable.ic_payment, service.getTitle()) {
                    @Override
                    public void makeAction() {
                        // The URI is opened with ACTION_VIEW for any app that handles it; if none
                        // can, startActivity throws ActivityNotFoundException.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getService().getUrl()));
                        startActivity(browserIntent);
                    }
                };
                serviceItem.setService(service);
                adapter.addItem(serviceItem);
            }
        }

        //Календарь
        calendarService= new VehicleService(1000l, getString(R.string.calendar_records), "","");
        // The maintenance (900) and calendar (1000) services are built locally, not from config,
        // so these rows appear for every vehicle.
        final VehicleService maintenanceService = new VehicleService(900l, getString(R.string.maintenance_calendar_title), "","");
        ServiceItem maintenanceServiceItem = new ServiceItem(R.drawable.ic_payment, getString(R.string.maintenance_calendar_title)) {
            @Override
            public void makeAction() {
                startSettingsActivity(maintenanceService, VehicleMaintenanceActivity.class);
            }
        };
        maintenanceServiceItem.setService(maintenanceService);
        adapter.addItem(maintenanceServiceItem);


        ServiceItem menuItem = new ServiceItem(R.drawable.ic_payment, getString(R.string.calendar_records)) {
            @Override
            public void makeAction() {
                // The calendar opens only through the dispatcher, which checks READ_CALENDAR
                // first; calling openCalendar directly would skip that check.
                VehicleSettingsFragmentPermissionsDispatcher.openCalendarWithPermissionCheck(VehicleSettingsFragment.this);

            }
        };
        menuItem.setService(calendarService);
        adapter.addItem(menuItem);

        //Geo
        geofenceService= new VehicleService(ID_GEOFENCES, getString(R.string.geofence_zones), "","");
        ServiceItem fenceItem = new ServiceItem(R.drawable.ic_payment, getString(R.string.geofence_zones)) {
            @Override
            public void makeAction() {
                startSettingsActivity(geofenceService, GeofenceActivity.class);
            }
        };
        fenceItem.setService(geofenceService);
        adapter.addItem(fenceItem);

        // The adapter is attached only after all rows are added, so the list shows the complete
        // menu at once.
        listView.setAdapter(adapter);
    }

    // Методы
    @NeedsPermission(Manifest.permission.READ_CALENDAR)
    public void openCalendar() {
        startSettingsActivity(calendarService, VehicleCalendarActivity.class);
    }

    /**
     * Every dedicated row opens through here, so each settings activity receives its
     * VehicleService under VehicleSettingsBaseActivity.SERVICE.
     */
    private void startSettingsActivity(VehicleService service, Class<?> aClass) {
        Intent intent = new Intent(getActivity(), aClass);
        intent.putExtra(VehicleSettingsBaseActivity.SERVICE, service);
        startActivity(intent);
        // overridePendingTransition must follow startActivity immediately to replace the default
        // transition with a slide in from the right.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which opens the calendar only when the request code
        // matches and the permission was granted.
        VehicleSettingsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


}
