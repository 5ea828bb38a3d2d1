/*
 * Holds the app's in-memory vehicle data as one shared instance: the vehicle list, favorite ids,
 * the selected current vehicle, and per-vehicle caches for history intervals, configs, info,
 * pending requests, insurance rates and geo-zones. Network and UI code put results in with the
 * put/set methods and read them back by vehicle, or by the current vehicle through the no-argument
 * getters. The update methods find a vehicle by id in the list and copy the change onto the
 * current vehicle too, so both objects agree. Cache lookups use the Vehicle object as a HashMap
 * key, so a read only finds an entry stored under an equal key.
 */
package ru.pririnor.cobra.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import ru.pririnor.cobra.models.GeoZone;
import ru.pririnor.cobra.models.PendingRequest;
import ru.pririnor.cobra.models.Sensor;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.models.VehicleState;
import ru.pririnor.cobra.network.VehicleConfig;
import ru.pririnor.cobra.network.VehicleInfo;
import ru.pririnor.cobra.network.VehicleInsuranceInfo;
import ru.pririnor.cobra.ui.fragments.FragmentInsuranceRates;
import ru.pririnor.cobra.ui.fragments.FragmentInsuranceRates.InsuranceType;
import ru.pririnor.cobra.ui.fragments.TimeInterval;

public class VehicleManager {

    /**
     * Created once in the static initializer; with a protected constructor, callers outside the
     * package and its subclasses reach it only through instance().
     */
    private static final VehicleManager instance;

    static {
        instance = new VehicleManager();
    }

    protected VehicleManager() {

    }

    public static VehicleManager instance() {
        return instance;
    }

    /**
     * Selected vehicle that the no-argument getters and setHistoryTimeInterval use as their cache
     * key; it is compared with list entries by id.
     */
    private Vehicle currentVehicle;

    private ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();

    private ArrayList<Integer> favoriteCars = new ArrayList<Integer>();

    /**
     * Each map holds at most one value per vehicle key; a second put for the same key replaces the
     * first.
     */
    private HashMap<Vehicle, TimeInterval> vehicleIntervalsCache = new HashMap<Vehicle, TimeInterval>();

    private HashMap<Vehicle, VehicleConfig> vehicleConfigs = new HashMap<Vehicle, VehicleConfig>();
    private HashMap<Vehicle, VehicleInfo> vehicleInfoes = new HashMap<Vehicle, VehicleInfo>();

    private HashMap<Vehicle, PendingRequest> vehiclePengingRequests = new HashMap<>();

    /**
     * One map per insurance period, so a vehicle can hold day, week, month and year rates at the
     * same time.
     */
    private HashMap<Vehicle, VehicleInsuranceInfo> dayInsuranceInfo = new HashMap<>();
    private HashMap<Vehicle, VehicleInsuranceInfo> weekInsuranceInfo = new HashMap<>();
    private HashMap<Vehicle, VehicleInsuranceInfo> monthInsuranceInfo = new HashMap<>();
    private HashMap<Vehicle, VehicleInsuranceInfo> yearInsuranceInfo = new HashMap<>();

    private HashMap<Vehicle, List<GeoZone>> geoZones = new HashMap<>();

    public Vehicle getCurrentVehicle() {
        return currentVehicle;
    }

    public void setCurrentVehicle(Vehicle currentVehicle) {
        this.currentVehicle = currentVehicle;
    }

    public void setVehicles(Collection<Vehicle> vehicles) {
        // Copies the collection, so later changes to the caller's collection do not affect the
        // stored list.
        this.vehicles = new ArrayList<Vehicle>(vehicles);
    }

    /**
     * Returns the stored list itself, so changes made by a caller change the manager's list.
     */
    public List<Vehicle> getVehicles() {
        return vehicles;
    }

    /**
     * Returns the stored list, so a caller that adds or removes ids changes the favorites
     * directly.
     */
    public ArrayList<Integer> getFavoriteVehicleIds() {
        return favoriteCars;
    }

    public void setFavoriteVehicleIds(List<Integer> ids) {
        this.favoriteCars = new ArrayList<Integer>(ids);
    }

    public int size() {
        return vehicles.size();
    }

    /**
     * Keeps list order, not favorite-id order: with vehicles ids 2, 5, 7 and favorites [7, 2] the
     * result is [2, 7]. When there are no favorite ids, all vehicles are used instead, e.g. 5
     * vehicles and no favorites give the first 3.
     */
    public List<Vehicle> getFavoriteVehicles() {
        List<Vehicle> favoriteList = new ArrayList<Vehicle>();
        if (favoriteCars.size() > 0) {
            for (Vehicle vehicle : vehicles) {
                if (favoriteCars.contains(vehicle.getId())) {
                    favoriteList.add(vehicle);
                }
            }
        } else {
            favoriteList.addAll(vehicles);
        }
        if (favoriteList.size() > 3) {
            // Capped at three entries; subList returns a view of the freshly built local list, not
            // of the stored vehicles.
            return favoriteList.subList(0, 3);
        }
        return favoriteList;
    }

    public void setHistoryTimeInterval(TimeInterval timeInterval) {
        // If no current vehicle is set, the interval is stored under a null key, which HashMap
        // accepts.
        vehicleIntervalsCache.put(currentVehicle, timeInterval);
    }

    public TimeInterval getHistoryTimeInterval() {
        return vehicleIntervalsCache.containsKey(currentVehicle) ? vehicleIntervalsCache.get(currentVehicle) : null;
    }

    public void setHistoryTimeIntervalForVehicle(Vehicle vehicle, TimeInterval timeInterval) {
        vehicleIntervalsCache.put(vehicle, timeInterval);
    }

    public TimeInterval getHistoryTimeIntervalForVehicle(Vehicle vehicle) {
        return vehicleIntervalsCache.containsKey(vehicle) ? vehicleIntervalsCache.get(vehicle) : null;
    }

    /**
     * Linear scan returning the first vehicle with a matching id, or null when none matches.
     */
    public Vehicle getVehicleById(int id) {
        for (Vehicle v : vehicles) {
            if (v.getId() == id) {
                return v;
            }
        }
        return null;
    }

    public void updateVehicleSignalsState(int vehicleId, int state) {
        // If the id is not in the list, nothing changes, not even the current vehicle when it has
        // that id.
        Vehicle vehicle = getVehicleById(vehicleId);
        if (vehicle != null) {
            vehicle.getState().setSoundState(state);
            
            // The current vehicle, if one is selected, is matched by id, not by reference, since it
            // can be a separate object from the list entry; both copies are updated so they stay in
            // step.
            if (getCurrentVehicle() != null && vehicle.getId() == getCurrentVehicle().getId()) {
                getCurrentVehicle().getState().setSoundState(state);
            }
        }
    }

    public void updateVehicleEngineState(int vehicleId, int state) {
        Vehicle vehicle = getVehicleById(vehicleId);
        if (vehicle != null) {
            vehicle.getState().setEngineStartState(state);

            if (getCurrentVehicle() != null && vehicle.getId() == getCurrentVehicle().getId()) {
                getCurrentVehicle().getState().setEngineStartState(state);
            }
        }
    }

    public void updateVehicleEngineLockState(int vehicleId, int state) {
        Vehicle vehicle = getVehicleById(vehicleId);
        if (vehicle != null) {
            vehicle.getState().setEngineLockState(state);

            if (getCurrentVehicle() != null && vehicle.getId() == getCurrentVehicle().getId()) {
                getCurrentVehicle().getState().setEngineLockState(state);
            }
        }
    }

    public void updateVehicleLockState(int vehicleId, int state) {
        Vehicle vehicle = getVehicleById(vehicleId);
        if (vehicle != null) {
            vehicle.getState().setLockState(state);

            if (getCurrentVehicle() != null && vehicle.getId() == getCurrentVehicle().getId()) {
                getCurrentVehicle().getState().setLockState(state);
            }
        }
    }

    public void updateVehicleServiceState(int vehicleId, int state) {
        Vehicle vehicle = getVehicleById(vehicleId);
        if (vehicle != null) {
            vehicle.getState().setServiceState(state);

            if (getCurrentVehicle() != null && vehicle.getId() == getCurrentVehicle().getId()) {
                getCurrentVehicle().getState().setServiceState(state);
            }
        }
    }

    public void updateVehicleState(int vehicleId, VehicleState state) {
        Vehicle vehicle = getVehicleById(vehicleId);
        if (vehicle != null) {
            // The same VehicleState object is assigned to both the list entry and the current
            // vehicle, so a later change to it shows on both.
            vehicle.setState(state);
            if (getCurrentVehicle() != null && vehicle.getId() == getCurrentVehicle().getId()) {
                getCurrentVehicle().setState(state);
            }
        }
    }

    public void updateVehicleSensors(int vehicleId, List<Sensor> sensors) {
        Vehicle vehicle = getVehicleById(vehicleId);
        if (vehicle != null) {
            // Both vehicles get the same sensor list object rather than separate copies.
            vehicle.setSensors(sensors);
            if (getCurrentVehicle() != null && vehicle.getId() == getCurrentVehicle().getId()) {
                getCurrentVehicle().setSensors(sensors);
            }
        }
    }

    public VehicleConfig getVehicleConfig(Vehicle vehicle) {
        return vehicleConfigs.containsKey(vehicle) ? vehicleConfigs.get(vehicle) : null;
    }

    public VehicleConfig getVehicleConfig() {
        // Returns null when no vehicle is selected or no config was stored for it.
        return currentVehicle != null ? getVehicleConfig(currentVehicle) : null;
    }

    public void putVehicleConfig(VehicleConfig vehicleConfig) {
        // The key comes from the config's own vehicle, not from the current vehicle.
        vehicleConfigs.put(vehicleConfig.getVehicle(), vehicleConfig);
    }

    public VehicleInfo getVehicleInfo(Vehicle vehicle) {
        return vehicleInfoes.containsKey(vehicle) ? vehicleInfoes.get(vehicle) : null;
    }

    public List<GeoZone> getGeoZones(Vehicle vehicle) {
        // When nothing is stored, a new empty list is returned but not put in the map, so items
        // added to it are not kept.
        return geoZones.containsKey(vehicle) ? geoZones.get(vehicle) : new ArrayList<GeoZone>();
    }

    public void setGeoZones(List<GeoZone> geoZoneList, Vehicle vehicle) {
        geoZones.put(vehicle, geoZoneList);
    }

    public void putInsuranceInfo(VehicleInsuranceInfo vehicleInsuranceInfo) {
        // Chooses the map by the info's period; an info whose type is none of the four periods is
        // not stored.
        FragmentInsuranceRates.InsuranceType insuranceType = vehicleInsuranceInfo.getType();
        if (insuranceType == InsuranceType.DAY) {
            dayInsuranceInfo.put(vehicleInsuranceInfo.getVehicle(), vehicleInsuranceInfo);
        } else if (insuranceType == InsuranceType.WEEK) {
            weekInsuranceInfo.put(vehicleInsuranceInfo.getVehicle(), vehicleInsuranceInfo);
        } else if (insuranceType == InsuranceType.MONTH) {
            monthInsuranceInfo.put(vehicleInsuranceInfo.getVehicle(), vehicleInsuranceInfo);
        } else if (insuranceType == InsuranceType.YEAR) {
            yearInsuranceInfo.put(vehicleInsuranceInfo.getVehicle(), vehicleInsuranceInfo);
        }
    }

    public VehicleInsuranceInfo getInsuranceInfo(Vehicle vehicle, InsuranceType type) {
        // Reads from the map matching the requested period; any other type gives null.
        if (type == InsuranceType.DAY) {
            return dayInsuranceInfo.containsKey(vehicle) ? dayInsuranceInfo.get(vehicle) : null;
        } else if (type == InsuranceType.WEEK) {
            return weekInsuranceInfo.containsKey(vehicle) ? weekInsuranceInfo.get(vehicle) : null;
        } else if (type == InsuranceType.MONTH) {
            return monthInsuranceInfo.containsKey(vehicle) ? monthInsuranceInfo.get(vehicle) : null;
        } else if (type == InsuranceType.YEAR) {
            return yearInsuranceInfo.containsKey(vehicle) ? yearInsuranceInfo.get(vehicle) : null;
        } else {
            return null;
        }
    }

    public void putVehicleInfo(VehicleInfo vehicleInfo) {
        vehicleInfoes.put(vehicleInfo.getVehicle(), vehicleInfo);
    }

    public VehicleInfo getVehicleInfo() {
        return currentVehicle != null ? getVehicleInfo(currentVehicle) : null;
    }

    public void putPendingRequest(PendingRequest request, Vehicle vehicle) {
        // A vehicle holds at most one pending request; putting another replaces it.
        vehiclePengingRequests.put(vehicle, request);
    }

    public PendingRequest getPendingRequests() {
        // With no current vehicle this looks up the null key, which gives null unless a request
        // was stored under a null vehicle.
        return getPendingRequests(currentVehicle);
    }

    public PendingRequest getPendingRequests(Vehicle vehicle) {
        return vehiclePengingRequests.containsKey(vehicle) ? vehiclePengingRequests.get(vehicle) : null;
    }

    public void clearPendingRequests(Vehicle vehicle) {
        // Removes the single request stored for the vehicle; it does nothing when none exists.
        vehiclePengingRequests.remove(vehicle);
    }
}
