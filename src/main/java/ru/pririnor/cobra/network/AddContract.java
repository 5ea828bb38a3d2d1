/*
 * Sends one contract number under the AddContract action; the reply gets only the base command's
 * parsing.
 */
package ru.pririnor.cobra.network;

import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

public class AddContract extends JSONNetworkCmd {

    private final String contractNumber;

    public AddContract(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    @Override
    protected void makeParams() {
        // The key matches Constants.BODY.ContractNumber and is camelCase, unlike the snake_case
        // keys of other commands.
        params.put("contractNumber", contractNumber);
    }

    @Override
    protected void parseJson(JSONObject json) {
        super.parseJson(json);
    }

    @Override
    public String getAction() {
        return Constants.ACTION.AddContract;
    }

}
