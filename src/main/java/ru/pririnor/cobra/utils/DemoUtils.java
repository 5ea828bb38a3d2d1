/*
 * Supplies fixed demo data (vehicles, phone numbers, subscriptions, vehicle configs and info, and
 * pending command requests), with text taken from string resources through App.instance.
 * getDemoVehicles creates three vehicles whose ids choose the branches in getVehicleConfig and
 * getVehicleInfo, and it registers each vehicle in autoStartMap. getVehicleInfo keeps state across
 * calls in infoMap, so after the first call for an id, later calls copy back whatever the stored
 * object holds. All fields are static and shared by every caller in the process.
 */
package ru.pririnor.cobra.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.models.Location;
import ru.pririnor.cobra.models.PendingRequest;
import ru.pririnor.cobra.models.PhoneNumber;
import ru.pririnor.cobra.models.Sensor;
import ru.pririnor.cobra.models.Subscription;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.models.VehicleService;
import ru.pririnor.cobra.models.VehicleState;
import ru.pririnor.cobra.network.StateToggleCommand;
import ru.pririnor.cobra.network.VehicleConfig;
import ru.pririnor.cobra.network.VehicleInfo;

public class DemoUtils {
    /**
     * Last id handed out by getIdCounter; it starts at 0 and, being private, is changed only in
     * this class.
     */
    private static int id;
    /**
     * One autostart list per demo vehicle, filled with empty lists by getDemoVehicles; a Vehicle
     * from a later call replaces an earlier key only if Vehicle's equals and hashCode say they
     * match.
     */
    public static HashMap<Vehicle,ArrayList<AutostartConfig>>  autoStartMap = new HashMap<>();
    public static PendingRequest pendingRequest;
    public static SparseArray<Boolean> notificationsEnabled = new SparseArray<>();
    static {
        pendingRequest = null;
    }

    /**
     * Pre-increments, so the first call returns 1, then 2, 3 and so on; getSubscriptions draws
     * three ids per call, getting 1, 2, 3 the first time and 4, 5, 6 the next.
     */
    public static int getIdCounter() {
        id++;
        return id;
    }

    /**
     * Builds three new Vehicle objects on each call, all with the same coordinates and address
     * string; ids 36462 and 36582 get their own branches in getVehicleConfig and getVehicleInfo,
     * while 36382 takes the default branch.
     */
    public static List<Vehicle> getDemoVehicles() {
        List<Vehicle> list = new ArrayList<>();
        String location = App.instance.getString(R.string.demo_address);

        Vehicle vehicle1 = new Vehicle();
        vehicle1.setId(36382);
        vehicle1.setName(App.instance.getString(R.string.demo_vehicle_1));
        vehicle1.setRegNumber(App.instance.getString(R.string.demo_vehicle_reg_number_1));
        vehicle1.setManaged(2);
        // The L suffix makes the product long arithmetic; 1407147289 * 1000 would exceed the int
        // range. The result is of the same size as the literal vehicle2 passes.
        vehicle1.setLastLocation(new Location(55.703780f, 37.596214f, location, 0, 1407147289L * 1000L));
        vehicle1.setTheft(true);

        Vehicle vehicle2 = new Vehicle();
        vehicle2.setId(36582);
        vehicle2.setName(App.instance.getString(R.string.demo_vehicle_2));
        vehicle2.setRegNumber(App.instance.getString(R.string.demo_vehicle_reg_number_2));
        vehicle2.setManaged(1);
        vehicle2.setLastLocation(new Location(55.703780f, 37.596214f, location, 0, 1167609600000L));
        vehicle2.setTheft(false);

        Vehicle vehicle3= new Vehicle();
        vehicle3.setId(36462);
        vehicle3.setName(App.instance.getString(R.string.demo_vehicle_3));
        vehicle3.setRegNumber(App.instance.getString(R.string.demo_vehicle_reg_number_3));
        vehicle3.setManaged(2);
        vehicle3.setLastLocation(new Location(55.70378F, 37.596214F, location, 0, 1407147289L*1000L));
        vehicle3.setTheft(false);

        // The returned order is vehicle3, vehicle1, vehicle2, not the order of construction.
        list.add(vehicle3);
        list.add(vehicle1);
        list.add(vehicle2);

        // put adds a new key or replaces the list of an equal one, so each call can drop autostart
        // entries stored for an equal earlier vehicle.
        for (Vehicle vehicle: list) {
            autoStartMap.put(vehicle,new ArrayList<AutostartConfig>());
        }

        return list;
    }

    /**
     * Returns three newly built entries whose names come from resource titles 2, 1 and 3, in that
     * order.
     */
    public static List<PhoneNumber> getPhoneNumbers() {
        List<PhoneNumber> list = new ArrayList<>();
        PhoneNumber p = null;
        p = new PhoneNumber();
        p.setName(App.instance.getString(R.string.demo_phone_numbers_title_2));
        p.setNumber("+7 000 000 00 01");
        list.add(p);

        p = new PhoneNumber();
        p.setName(App.instance.getString(R.string.demo_phone_numbers_title_1));
        p.setNumber("+7 000 000 00 02");
        p.setNumber("8 800 000 00 00");
        list.add(p);

        p = new PhoneNumber();
        p.setName(App.instance.getString(R.string.demo_phone_numbers_title_3));
        p.setNumber("+7 000 000 00 03");
        list.add(p);

        return list;
    }

    /**
     * Each call draws fresh ids from getIdCounter, so the same titles come back with new ids every
     * time.
     */
    public static List<Subscription> getSubscriptions() {
        List<Subscription> list = new ArrayList<>();
        Subscription s;

        s = new Subscription(getIdCounter(), App.instance.getString(R.string.demo_subscription_title_1), new String());
        list.add(s);

        s = new Subscription(getIdCounter(), App.instance.getString(R.string.demo_subscription_title_2), new String());
        list.add(s);

        s = new Subscription(getIdCounter(), App.instance.getString(R.string.demo_subscription_title_3), new String());
        list.add(s);

        return list;
    }


    /**
     * Last VehicleInfo object seen for each vehicle id, written and read by getVehicleInfo.
     */
    public static SparseArray<VehicleInfo> infoMap = new SparseArray<>();

    /**
     * Fills the passed config in place rather than returning one. The vehicle id picks the setup:
     * 36462 gets every state on, thirteen commands and two services; 36582 gets every state off
     * and no commands; any other id gets every state on, the first eleven of those commands and no
     * services.
     */
    public static void getVehicleConfig(VehicleConfig config) {
        if(config.getVehicle().getId()==36462){
            config.setOdometer(36000f);
            config.setEngineState(true);
            config.setEngineLockState(true);
            config.setServiceState(true);
            config.setCentralLockState(true);
            config.setSignalState(true);
            config.setArmedState(true);
            // Arrays.asList gives a fixed-size list, so adding to or removing from these commands
            // later throws UnsupportedOperationException; the 36582 branch passes a growable
            // ArrayList instead.
            config.setAvailableCommands(Arrays.asList(143, 1362, 1784, 1786, 1785, 1797, 1825, 1826, 1827, 1828, 1829, 1840, 1841));
            // Clearing before adding keeps repeated calls on the same config from piling up
            // duplicate services.
            config.getServices().clear();
            config.getServices().add(new VehicleService(1L, App.instance.getString(R.string.demo_service_title_1), "", "https://icons.example/mobile/icons/ic_autolauch@2x.png"));
            config.getServices().add(new VehicleService(2L, App.instance.getString(R.string.demo_service_title_2), "https://payments.example/", "https://icons.example/mobile/icons/icpayment@2x.png"));

        }
    else if(config.getVehicle().getId()==36582) {
            config.setOdometer(36000f);
            config.setEngineState(false);
            config.setEngineLockState(false);
            config.setServiceState(false);
            config.setCentralLockState(false);
            config.setSignalState(false);
            config.setArmedState(false);
            config.setAvailableCommands(new ArrayList<Integer>());
            config.getServices().clear();
        }
        else{
             config.setOdometer(36000f);
             config.setEngineState(true);
             config.setEngineLockState(true);
             config.setServiceState(true);
             config.setCentralLockState(true);
             config.setSignalState(true);
             config.setArmedState(true);
             config.setAvailableCommands(Arrays.asList(143, 1362, 1784, 1786, 1785, 1797, 1825, 1826, 1827, 1828, 1829));
             config.getServices().clear();

         }
    }

    /**
     * Fills info in place. On the first call for a vehicle id it builds default timestamps,
     * sensors and state; on later calls it copies them from the cached object. Either way, info
     * itself then becomes the cache entry.
     */
    public static void getVehicleInfo(VehicleInfo info) {
        if (infoMap.get(info.getVehicle().getId()) != null) {
            VehicleInfo vi = infoMap.get(info.getVehicle().getId());
            info.setTimestamp(vi.getTimestamp());
            info.setLoadTimestamp(vi.getLoadTimestamp());
            info.setSensors(vi.getSensors());
            info.setState(vi.getState());
        } else {
            // A fixed event timestamp, while the load timestamp is the current time.
            info.setTimestamp(1409235933000L);
            info.setLoadTimestamp(System.currentTimeMillis());

            // Three sensors shared by all vehicles; 36462 then gets four more (seven in all),
            // 36582 gets one more (four), and any other id stays at three.
            info.getSensors().clear();
            info.getSensors().add(new Sensor(App.instance.getString(R.string.demo_sensor_title_1),
                    App.instance.getString(R.string.demo_sensor_value_1)));
            info.getSensors().add(new Sensor(App.instance.getString(R.string.demo_sensor_title_2),
                    App.instance.getString(R.string.demo_sensor_value_2)));
            info.getSensors().add(new Sensor(App.instance.getString(R.string.demo_sensor_title_3),
                    App.instance.getString(R.string.demo_sensor_value_3)));
             // All six states start at 0; only the armed state is raised to 1, and only for 36462
             // and 36582.
             VehicleState vs = new VehicleState();
            vs.setSoundState(0);
            vs.setLockState(0);
            vs.setEngineLockState(0);
            vs.setServiceState(0);
            vs.setEngineStartState(0);
            vs.setArmedState(0);
            if(info.getVehicle().getId()==36462) {
                vs.setArmedState(1);
                info.getSensors().add(new Sensor(App.instance.getString(R.string.demo_sensor_title_4),
                        App.instance.getString(R.string.demo_sensor_value_4)));
                info.getSensors().add(new Sensor(App.instance.getString(R.string.demo_sensor_title_5),
                        App.instance.getString(R.string.demo_sensor_value_5)));
                info.getSensors().add(new Sensor(App.instance.getString(R.string.demo_sensor_title_6),
                        App.instance.getString(R.string.demo_sensor_value_6)));
                info.getSensors().add(new Sensor(App.instance.getString(R.string.demo_sensor_title_7),
                        App.instance.getString(R.string.demo_sensor_value_7)));
            }
            if(info.getVehicle().getId()==36582) {
                vs.setArmedState(1);
                info.getSensors().add(new Sensor(App.instance.getString(R.string.demo_sensor_title_8),
                        App.instance.getString(R.string.demo_sensor_value_8)));
            }
            info.setState(vs);
        }
        // Stores the caller's own object rather than a copy, so later changes the caller makes to
        // info show up in the next call for this id.
        infoMap.put(info.getVehicle().getId(), info);
    }

    /**
     * Builds a new PendingRequest stamped with the current time and titled by command id; the
     * local variable shadows the static pendingRequest field, which this method leaves untouched.
     */
    public static PendingRequest createPendingRequest(StateToggleCommand command) {
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.setCommandId(command.getCommandIdentifier());
        pendingRequest.setTimestamp(System.currentTimeMillis());
        // Case labels require StateToggleCommand's ids to be compile-time constants; an id not
        // listed here leaves setTitle uncalled.
        switch (pendingRequest.getCommandId()) {
            case StateToggleCommand.SIGNALS_ON:
                pendingRequest.setTitle(getString(R.string.demo_signals_on));
                break;
            case StateToggleCommand.SIGNALS_OFF:
                pendingRequest.setTitle(getString(R.string.demo_signals_off));
                break;
            case StateToggleCommand.ENGINE_LOCK_ON:
                pendingRequest.setTitle(getString(R.string.demo_engine_lock_on));
                break;
            case StateToggleCommand.ENGINE_LOCK_OFF:
                pendingRequest.setTitle(getString(R.string.demo_engine_lock_off));
                break;
            case StateToggleCommand.SERVICE_MODE_ON:
                pendingRequest.setTitle(getString(R.string.demo_service_on));
                break;
            case StateToggleCommand.SERVICE_MODE_OFF:
                pendingRequest.setTitle(getString(R.string.demo_service_off));
                break;
            case StateToggleCommand.ENGINE_START:
                pendingRequest.setTitle(getString(R.string.demo_engine_start_on));
                break;
            case StateToggleCommand.ENGINE_STOP:
                pendingRequest.setTitle(getString(R.string.demo_engine_start_off));
                break;
            case StateToggleCommand.LOCK_ON:
                pendingRequest.setTitle(getString(R.string.demo_armed_state_on));
                break;
            case StateToggleCommand.LOCK_OFF:
                pendingRequest.setTitle(getString(R.string.demo_armed_state_off));
                break;
            case StateToggleCommand.LOCALIZE_VEHICLE:
                pendingRequest.setTitle(getString(R.string.demo_localize_command));
                break;
        }
        return pendingRequest;
    }

    private static String getString(int id) {
        return App.instance.getString(id);
    }
}
