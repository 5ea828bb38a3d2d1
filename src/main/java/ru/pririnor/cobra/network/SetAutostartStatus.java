/*
 * Activates or deactivates one autostart configuration, identified by id, by sending the id and
 * the flag as string parameters. In demo mode it instead updates the matching configuration in the
 * demo map kept per vehicle.
 */
package ru.pririnor.cobra.network;

import java.util.ArrayList;

import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.DemoUtils;

/**
 * Command to set status of autostart configuration.
 */
public class SetAutostartStatus extends JSONNetworkCmd {
    private final int id;
    private final Vehicle vehicle;
    private final boolean status;

    public SetAutostartStatus(final Vehicle vehicle, final int id, final boolean status) {
        this.id = id;
        this.vehicle = vehicle;
        this.status = status;
    }

    @Override
    protected void makeParams() {
        params.put("id", String.valueOf(id));
        // String.valueOf turns the flag into "true" or "false".
        params.put("is_active", String.valueOf(status));
    }

    @Override
    public void fillWithDemoData() {
        // Looks up this vehicle's demo configurations and changes only the first entry whose id
        // matches; if none matches, nothing changes.
        ArrayList<AutostartConfig> configs = DemoUtils.autoStartMap.get(vehicle);

        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getId() == id) {
                configs.get(i).setActive(status);
                return;
            }
        }
    }

    public String getAction() {
        return "SetAutostartStatus";
    }
}
