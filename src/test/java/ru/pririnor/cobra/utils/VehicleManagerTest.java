/*
 * Plain JUnit tests of VehicleManager with no activity: the side menu's vehicles drawn from the
 * favourite ids, and updates by id reaching a listed vehicle.
 */
package ru.pririnor.cobra.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pririnor.cobra.models.Sensor;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.models.VehicleState;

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

        // Order follows the list, not the ids: 4, 9, 2 gives 2 then 4, and 9, which no vehicle
        // has, is dropped.
        manager.setFavoriteVehicleIds(Arrays.asList(4, 9, 2));
        assertEquals(Arrays.asList(2, 4), ids(manager.getFavoriteVehicles()));
        // With no favourites, the first three listed vehicles are shown.
        manager.setFavoriteVehicleIds(Collections.<Integer>emptyList());
        assertEquals(Arrays.asList(1, 2, 3), ids(manager.getFavoriteVehicles()));
        // With all four as favourites the result is still cut at three, in list order: 1, 2, 3.
        manager.setFavoriteVehicleIds(Arrays.asList(4, 3, 2, 1));
        assertEquals(Arrays.asList(1, 2, 3), ids(manager.getFavoriteVehicles()));
    }

    /** A listed vehicle takes its update while no vehicle is current (none selected yet). */
    @Test
    public void updatesReachAListedVehicleWithNoCurrentOne() {
        VehicleManager manager = new VehicleManager();
        Vehicle vehicle = new Vehicle();
        vehicle.setId(7);
        vehicle.setState(new VehicleState());
        manager.setVehicles(Collections.singletonList(vehicle));

        // Both updates find the vehicle by id 7 alone, although setVehicles made no vehicle
        // current.
        manager.updateVehicleLockState(7, 1);
        manager.updateVehicleSensors(7, Collections.<Sensor>emptyList());
        assertEquals(1, vehicle.getState().getLockState());
        // Afterwards the sensors equal the empty list that was passed.
        assertEquals(Collections.emptyList(), vehicle.getSensors());
    }

    private static List<Integer> ids(List<Vehicle> vehicles) {
        List<Integer> ids = new ArrayList<>();
        for (Vehicle vehicle : vehicles) ids.add(vehicle.getId());
        return ids;
    }
}
