/*
 * A menu row for a vehicle service that carries its own icon. Subclasses supply makeAction. The
 * VehicleService is attached later through setService, so getService returns null until then.
 */
package ru.pririnor.cobra.menu;

import ru.pririnor.cobra.models.VehicleService;

/**
 * A vehicle service row; makeAction runs when it is chosen.
 */
public abstract class ServiceItem extends MenuItem {

    private final int iconResId;
    private VehicleService service;

    public ServiceItem(int iconResId, String name) {
        super(name);
        this.iconResId = iconResId;
    }

    /**
     * Returns the icon given to the constructor instead of MenuItem's 0.
     */
    @Override
    public int getIconResId() {
        return iconResId;
    }

    public VehicleService getService() {
        return service;
    }

    public void setService(VehicleService service) {
        this.service = service;
    }

    public abstract void makeAction();
}
