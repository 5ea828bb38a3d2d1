package ru.pririnor.cobra.network;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;

/**
 * Base of reverse geocoding requests: a plain GET to a geocoder, whose reply gives an address.
 */
public abstract class GeocodeResult extends JSONNetworkCmd {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getAction() {
        return null;
    }
}
