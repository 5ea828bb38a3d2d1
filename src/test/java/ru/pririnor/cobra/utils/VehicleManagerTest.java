package ru.pririnor.cobra.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pririnor.cobra.models.Vehicle;

public class VehicleManagerTest {

    /** The side menu's vehicles: the favourites in the list's order, at most three; no favourite stands for all. */
    @Test
    public void favouritesKeepTheListOrderSkipUnknownIdsAndStopAtThree() {
        VehicleManager manager = new VehicleManager();
        List<Vehicle> vehicles = new ArrayList<>();
        for (int id = 1; id <= 4; id++) {
            Vehicle vehicle = new Vehicle();
            vehicle.setId(id);
            vehicles.add(vehicle);
        }
        manager.setVehicles(vehicles);

        manager.setFavoriteVehicleIds(Arrays.asList(4, 9, 2));
        assertEquals(Arrays.asList(2, 4), ids(manager.getFavoriteVehicles()));
        manager.setFavoriteVehicleIds(Collections.<Integer>emptyList());
        assertEquals(Arrays.asList(1, 2, 3), ids(manager.getFavoriteVehicles()));
        manager.setFavoriteVehicleIds(Arrays.asList(4, 3, 2, 1));
        assertEquals(Arrays.asList(1, 2, 3), ids(manager.getFavoriteVehicles()));
    }

    private static List<Integer> ids(List<Vehicle> vehicles) {
        List<Integer> ids = new ArrayList<>();
        for (Vehicle vehicle : vehicles) ids.add(vehicle.getId());
        return ids;
    }
}
