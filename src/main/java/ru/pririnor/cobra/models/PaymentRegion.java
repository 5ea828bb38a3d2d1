package ru.pririnor.cobra.models;

import java.io.Serializable;

/**
 * Serializable so it can travel as an intent extra.
 */
public class PaymentRegion implements Serializable {

    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
