/*
 * Builds the list of services for the current vehicle: one entry for each of four toggle commands
 * its VehicleConfig does not report as available, followed by the services the config lists.
 * Tapping any row opens the same web page through ACTION_VIEW. logoutOnStop is switched on in
 * onCreate and switched off in finish.
 */
package ru.pririnor.cobra.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.adapters.ServicesAdapter;
import ru.pririnor.cobra.models.VehicleService;
import ru.pririnor.cobra.network.StateToggleCommand;
import ru.pririnor.cobra.network.VehicleConfig;
import ru.pririnor.cobra.utils.VehicleManager;

public class VehicleServicesActivity extends VehicleSettingsBaseActivity implements AdapterView.OnItemClickListener {

    private static final int REQUEST_CODE_SERVICE = 100;
    private ListView listView;
    private ServicesAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logoutOnStop(true);
        setContentView(R.layout.activity_vehicle_services);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new ServicesAdapter(this);

        // commands the vehicle does not support are offered as services
        final VehicleConfig config = VehicleManager.instance().getVehicleConfig();
        if (!config.isCommandAvailable(StateToggleCommand.ENGINE_START)) {
            // The fallback entries all use id 0L, an empty string and null, so they differ only by
            // their title.
            adapter.addItem(new VehicleService(0L, getString(R.string.service_engine_start), "", null));
        }
        if (!config.isCommandAvailable(StateToggleCommand.LOCK_ON)) {
            adapter.addItem(new VehicleService(0L, getString(R.string.service_central_lock), "", null));
        }
        if (!config.isCommandAvailable(StateToggleCommand.ENGINE_LOCK_ON)) {
            adapter.addItem(new VehicleService(0L, getString(R.string.service_engine_lock), "", null));
        }
        if (!config.isCommandAvailable(StateToggleCommand.SIGNALS_ON)) {
            adapter.addItem(new VehicleService(0L, getString(R.string.service_signals), "", null));
        }

        // Config services are appended after the fallback entries, so they always follow them in
        // the list.
        adapter.addItems(config.getServices());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://vendor.example/products-services"));
        startActivityForResult(intent, REQUEST_CODE_SERVICE);
    }

    @Override
    public void finish() {
        // Switches off the flag set in onCreate once the activity has been told to finish.
        super.finish();
        logoutOnStop(false);
    }


}
