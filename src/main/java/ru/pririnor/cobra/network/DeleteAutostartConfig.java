package ru.pririnor.cobra.network;

import java.util.ArrayList;

import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.DemoUtils;

/**
 * Command to delete an autostart configuration.
 */
public class DeleteAutostartConfig extends JSONNetworkCmd {
    private final Vehicle vehicle;
    private final int id;

    public DeleteAutostartConfig(final Vehicle vehicle, final int id) {
        this.vehicle = vehicle;
        this.id = id;
    }

    @Override
    protected void makeParams() {
        params.put("id", String.valueOf(id));
    }

    @Override
    public void fillWithDemoData() {
        // Demo mode: the config is removed from the shared demo map, so later reads no longer
        // list it.
        ArrayList<AutostartConfig> configs = DemoUtils.autoStartMap.get(vehicle);

        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getId() == id) {
                configs.remove(i);
                return;
            }
        }
    }

    @Override
    public String getAction() {
        return Constants.ACTION.DeleteAutostartConfig;
    }
}
