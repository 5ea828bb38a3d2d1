/*
 * Loads the current vehicle's service intervals with a GetServiceOdometer request and shows them
 * in two spinners offering the same thirty choices. The response arrives at
 * odometerSettingsLoaded, an Otto @Subscribe method, which hides the loading bar and shows either
 * the settings or the retry view. retryLoad returns to the loading state and sends the request
 * again. The content view's visibility serves as the shared flag that decides whether onStop
 * writes the values back with SetServiceOdometer.
 */
package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.network.GetServiceOdometer;
import ru.pririnor.cobra.network.SetServiceOdometer;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.utils.VehicleManager;

/**
 * Edits two service intervals in steps of 1000 km. It loads them on create and posts them back
 * whenever the screen stops with them shown.
 */
public class VehicleOdometerSettingsActivity extends VehicleSettingsBaseActivity {
    private ViewGroup content;
    private ViewGroup retryLayout;
    private ProgressBar loadingBar;

    private Spinner nextToSpinner;
    private Spinner interserviceToSpinner;
    private ArrayAdapter<String> nextToAdapter;
    private ArrayAdapter<String> interserviceToAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odometer_settings);

        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);

        content = (ViewGroup) findViewById(R.id.content);
        content.setVisibility(View.INVISIBLE);

        retryLayout = (ViewGroup) findViewById(R.id.retry_load_view);
        retryLayout.setVisibility(View.INVISIBLE);

        nextToSpinner = (Spinner) findViewById(R.id.next_to_spinner);
        interserviceToSpinner = (Spinner) findViewById(R.id.interservice_to_spinner);

        // Each spinner gets its own list from fillNextToItems, with position i standing for (i +
        // 1) * 1000 km.
        nextToAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fillNextToItems());
        nextToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nextToSpinner.setAdapter(nextToAdapter);

        interserviceToAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fillNextToItems());
        interserviceToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        interserviceToSpinner.setAdapter(interserviceToAdapter);

        VolleyManager.execute(new GetServiceOdometer(VehicleManager.instance().getCurrentVehicle()));
    }

    /**
     * Builds 30 labels from 1000 to 30,000 km in steps of 1000, formatted with the km_format
     * string. Index 0 is 1000 km and index 29 is 30,000 km.
     */
    private List<String> fillNextToItems() {
        final String format = getString(R.string.km_format);
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 1; i <= 30; i++) {
            items.add(String.format(format, (i * 1000)));
        }
        return items;
    }

    @Override
    protected void onStop() {
        // Maps a position back to km, e.g. position 4 gives 5 * 1000 = 5000 km. This is sent on
        // every stop once the settings are shown: while loading or on the retry view the spinners
        // sit at position 0, which would send 1000 km. With error 13 they are shown at 1000 km.
        if (content.getVisibility() == View.VISIBLE) {
            int nextService = nextToSpinner.getSelectedItemPosition() + 1;
            int interService = interserviceToSpinner.getSelectedItemPosition() + 1;
            VolleyManager.execute(new SetServiceOdometer(VehicleManager.instance().getCurrentVehicle(), nextService * 1000, interService * 1000));
        }
        super.onStop();
    }

    @Subscribe
    public void odometerSettingsLoaded(GetServiceOdometer getServiceOdometer) {
        // The bar is hidden on every outcome, success or error.
        loadingBar.setVisibility(View.INVISIBLE);
        if (getServiceOdometer.getError() != null) {
            // error 13: no odometer settings stored yet, show the defaults
            if (getServiceOdometer.getError().getCode() == 13) {
                retryLayout.setVisibility(View.INVISIBLE);
                content.setVisibility(View.VISIBLE);
            } else {
                retryLayout.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
            }
        } else {
            retryLayout.setVisibility(View.INVISIBLE);
            content.setVisibility(View.VISIBLE);

            // Reverses the position mapping: 5000 / 1000 - 1 = 4. Integer division truncates, so
            // 5500 also selects 5000 km. Values below 1000 or above 30,999 give a position outside
            // 0 to 29.
            nextToSpinner.setSelection(getServiceOdometer.getServiceOdometer() / 1000 - 1);
            interserviceToSpinner.setSelection(getServiceOdometer.getInterserviceOdometer() / 1000 - 1);
        }
    }

    /**
     * Hiding the content here means onStop sends nothing until a new response shows the settings
     * again.
     */
    public void retryLoad(View view) {
        loadingBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);

        // Sends the same request as onCreate, and the answer again arrives at
        // odometerSettingsLoaded.
        VolleyManager.execute(new GetServiceOdometer(VehicleManager.instance().getCurrentVehicle()));
    }
}
