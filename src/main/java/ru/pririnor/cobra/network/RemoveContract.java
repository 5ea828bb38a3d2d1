/*
 * Removes a contract by its number, which is the only request parameter, and reads the updated
 * vehicle list from the reply. After the base parsing, the same response root is parsed into a new
 * VehicleList, which stays null until a response has been parsed.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Command to remove contract from list.
 */
public class RemoveContract extends JSONNetworkCmd {
    private VehicleList vehicleList;

    public RemoveContract(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    @Override
    protected void makeParams() {
        params.put("contractNumber", contractNumber);
    }

    @Override
    protected void parseJson(JSONObject src) {
        super.parseJson(src);

        vehicleList = new VehicleList();
        vehicleList.parseJson(src);
    }

    private final String contractNumber;

    public VehicleList getVehicleList() {
        return vehicleList;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    @Override
    public String getAction() {
        return "RemoveContract";
    }
}
