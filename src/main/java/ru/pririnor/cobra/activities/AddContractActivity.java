/*
 * Screen for adding a contract: it shows AddContractFragment, keeps the display awake and reacts
 * to the results of the add and verify requests delivered over the event bus. A verified code
 * replaces the vehicle list, picks the current vehicle, returns RESULT_OK and closes the screen.
 * Errors from either request are shown as toasts, and the screen stays open.
 */
package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.squareup.otto.Subscribe;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.AddContract;
import ru.pririnor.cobra.network.VehicleList;
import ru.pririnor.cobra.network.VerifyCode;
import ru.pririnor.cobra.ui.fragments.AddContractFragment;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.VehicleManager;

public class AddContractActivity
		extends SessionSupportActivity {

	/* *************************** Lifecycle *********************************************** */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_add_contract);

		setTitle(R.string.add_contract);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The container is replaced rather than added to, so it holds only one fragment.
		fragmentManager.beginTransaction().replace(R.id.fragment_container, new AddContractFragment()).commit();
	}

	/* *************************** Overridden methods ************************************** */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		switch (itemId) {
			case (android.R.id.home) : {
				// Up navigation closes the screen; the item still goes on to the superclass.
				finish();
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/* *************************** Listeners ************************************** */

	@SuppressWarnings("unused")
	@Subscribe
	public void onCodeVerified(VerifyCode message) {
		// On error the toast is shown and the activity stays open for another try.
		if (message.getError() != null) {
			Toast.makeText(this, message.getError().getHumanReadableMessage(), Toast.LENGTH_LONG).show();
		} else {
			VehicleList vehicleList = message.getVehicleList();
			// The returned list replaces the stored vehicles before the current one is chosen from
			// it.
			VehicleManager.instance().setVehicles(vehicleList.getItems());

			if (vehicleList.size() > 0) {
				// The vehicle saved as last used wins if it is still in the new list. Otherwise
				// the first vehicle is used. For example, a saved id of 7 missing from the new
				// list selects index 0. An empty list leaves the current vehicle untouched.
				int lastVehicleId = Settings.instance.getLastVehicleId();
				if (lastVehicleId > 0) {
					Vehicle lastVehicle = VehicleManager.instance().getVehicleById(lastVehicleId);
					if (lastVehicle != null) {
						VehicleManager.instance().setCurrentVehicle(lastVehicle);
					} else {
						VehicleManager.instance().setCurrentVehicle(VehicleManager.instance().getVehicles().get(0));
					}
				} else {
					VehicleManager.instance().setCurrentVehicle(VehicleManager.instance().getVehicles().get(0));
				}

			}

			setResult(RESULT_OK);
			finish();
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onContractAdded(AddContract message) {
		// A successful add needs no action here; only the error is shown.
		if (message.getError() != null) {
			Toast.makeText(this, message.getError().getHumanReadableMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
