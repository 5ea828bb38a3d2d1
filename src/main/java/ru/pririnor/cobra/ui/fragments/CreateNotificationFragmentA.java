/*
 * First step of a notification-creation wizard: it lists each vehicle from VehicleManager as a row
 * with a check box, and allows moving on once any box is ticked. onViewCreated inflates one row
 * per vehicle into the root layout. Each box is tagged with its Vehicle and kept in checkBoxes,
 * which isNextEnabled scans.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.ui.fragments.base.CreateNotificationBaseFragment;
import ru.pririnor.cobra.utils.VehicleManager;

public class CreateNotificationFragmentA extends CreateNotificationBaseFragment {

  private LinearLayout root;
  private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_notification_create_wizard_0, container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    root = (LinearLayout) view.findViewById(R.id.root);
    // A view made again (back from the next step) gets new boxes; the old view's go.
    checkBoxes.clear();

    List<Vehicle> vehicles = VehicleManager.instance().getVehicles();

    for (Vehicle vehicle : vehicles) {
      View child = createViewWithVehicle(vehicle);
      root.addView(child);
    }
  }

  private View createViewWithVehicle(Vehicle vehicle) {
    // Inflated with root as the parent but not attached, so the row takes root's layout params
    // while onViewCreated does the adding.
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_vehicle_choose, root, false);
    TextView label = (TextView) view.findViewById(R.id.vehicle_view);
    label.setText(vehicle.getName());
    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
    // The tag carries the Vehicle itself, so a ticked box can be mapped back to its vehicle
    // without a parallel list.
    checkBox.setTag(vehicle);
    checkBoxes.add(checkBox);
    return view;
  }

  @Override
  public boolean isNextEnabled() {
    // With no vehicles the list is empty, so this returns false and Next stays disabled.
    for (CheckBox checkBox : checkBoxes) {
      if (checkBox.isChecked()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onNext() {
    return false;
  }
}
