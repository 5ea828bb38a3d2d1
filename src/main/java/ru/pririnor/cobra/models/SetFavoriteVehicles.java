package ru.pririnor.cobra.models;

import ru.pririnor.cobra.network.models.BaseNetworkingList;

/**
 * Sends the favorite vehicle ids as a JSON array of numbers under "favorite_vehicles". The reply
 * is not used.
 */
public class SetFavoriteVehicles extends BaseNetworkingList<Long> {

    @Override
    protected void makeParams() {
        // An Object[] becomes a JSON array; a List would be dropped from the body.
        params.put("favorite_vehicles", getItems().toArray());
    }

    @Override
    public String getAction() {
        return "SetFavoriteVehicles";
    }
}
