/*
 * Turns the "body" array of a "GetVehicles" response into Vehicle objects stored in the inherited
 * item list. Entries that are not JSON objects, or that already match a stored vehicle, are
 * skipped. In demo mode the list is instead replaced with the vehicles from DemoUtils.
 */
package ru.pririnor.cobra.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.BaseNetworkingList;
import ru.pririnor.cobra.utils.DemoUtils;

public class VehicleList extends BaseNetworkingList<Vehicle> {

    @Override
    public String getAction() {
        return "GetVehicles";
    }

    public VehicleList() {
        super();
        setSamples("vehicle_list.json");
    }

    @Override
    protected void parseJson(JSONObject root) {
        super.parseJson(root);
        // The inherited parse runs first and records any server "error" object. The list is
        // cleared afterwards, so parsing again never piles up vehicles from an earlier response.
        clearItems();
        JSONArray body = root.optJSONArray("body");
        // A missing or non-array "body", which includes the error case, leaves the list empty.
        if (body == null) return;
        int length = body.length();
        for (int i = 0; i < length; i++) {
            JSONObject vehicleJson = body.optJSONObject(i);
            if (vehicleJson == null) continue;
            Vehicle v = new Vehicle();
            v.parseJSON(vehicleJson);
            // The duplicate check depends on how Vehicle defines equals. It is a linear scan for
            // each entry.
            if (!getItems().contains(v)) {
                addItem(v);
            }
        }
    }

    @Override
    public void fillWithDemoData() {
        List<Vehicle> vehicles = DemoUtils.getDemoVehicles();
        setItems(new ArrayList<>(vehicles));
    }
}
