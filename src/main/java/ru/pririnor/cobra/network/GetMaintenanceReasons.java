/*
 * Sends the GetMaintenanceReasons action and, after the base parse of the reply, turns each object
 * in the "body" array into a MaintenanceReason, kept in array order in reasons.
 */
package ru.pririnor.cobra.network;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pririnor.cobra.models.MaintenanceReason;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Loads the list of reasons a maintenance visit can be booked for.
 */
public class GetMaintenanceReasons extends JSONNetworkCmd {

    /**
     * parseJson only adds to this list and never clears it, so parsing a second reply with the
     * same command appends to the first reply's reasons.
     */
    private final List<MaintenanceReason> reasons = new ArrayList<>();

    @Override
    protected void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONArray jsonBody = jsonRoot.optJSONArray("body");

        // A body that is missing or is not an array leaves reasons unchanged. Non-object entries
        // are skipped, so a body of [{...}, 5] gives one reason.
        if (jsonBody != null) {
            for (int i = 0; i < jsonBody.length(); i++) {
                JSONObject json = jsonBody.optJSONObject(i);
                if (json != null) {
                    reasons.add(new MaintenanceReason(json));
                }
            }
        }
    }

    public List<MaintenanceReason> getReasons() {
        return reasons;
    }

    @Override
    public String getAction() {
        return Constants.ACTION.GetMaintenanceReasons;
    }
}
