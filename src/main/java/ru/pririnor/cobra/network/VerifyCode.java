/*
 * Sends a "VerifyCode" request with the contract number and code as body params. It then reads the
 * same response a second time as a vehicle list, so after parsing, getVehicleList holds the
 * vehicles from its "body" array.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class VerifyCode extends JSONNetworkCmd {
    private final String contractNumber;
    private final String code;
    private VehicleList vehicleList;

    public VerifyCode(String contractNumber, String code) {
        super();
        this.contractNumber = contractNumber;
        this.code = code;
    }

    @Override
    public String getAction() {
        return "VerifyCode";
    }

    @Override
    protected void makeParams() {
        params.put("contractNumber", contractNumber);
        params.put("code", code);
    }

    @Override
    protected void parseJson(JSONObject root) {
        super.parseJson(root);
        vehicleList = new VehicleList();
        // The nested list parses the same root, so a server error object is stored on both this
        // command and the list.
        vehicleList.parseJson(root);
    }

    /**
     * Returns null until a response has been parsed.
     */
    public VehicleList getVehicleList() {
        return vehicleList;
    }
}
