/*
 * Builds a push message from a streaming JsonReader. parseJSON walks the keys once and writes each
 * known key into its field. It hands "location" to the Location(JsonReader) constructor, passes
 * each element of "sensors" to readSensor, and skips every other key. The state fields start at
 * OFF, except armed state, which starts at UNAVAILABLE. After parsing, the getters expose the
 * values, and only the timestamp can still be changed.
 */
package ru.pririnor.cobra.models;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pririnor.cobra.models.VehicleState.VehicleSystemState;

/**
 * A push about a vehicle event. The type id (event_code) is also the id of the Subscription that
 * switches such pushes on or off. States missing from the push keep the VehicleState defaults.
 */
public class PushMessage {

    private int typeId;
    private int commandId;
    private int vehicleId;
    private String name;
    private String regNumber;
    private String eventName;
    private long timestamp;
    private Location location;
    /**
     * Starts empty and is only appended to, so a push without "sensors" gives an empty list, never
     * null. Parsing a second object into the same instance would add to the sensors already there.
     */
    private List<Sensor> sensors = new ArrayList<>();
    private int engineLockState = VehicleSystemState.OFF;
    private int engineState = VehicleSystemState.OFF;
    private int signalState = VehicleSystemState.OFF;
    private int centralLockState = VehicleSystemState.OFF;
    private int serviceState = VehicleSystemState.OFF;
    /**
     * A push without armed_state reads as UNAVAILABLE rather than OFF.
     */
    private int armedState = VehicleSystemState.UNAVAILABLE;

    /**
     * Reads one whole object, beginObject and endObject included. Unknown keys are skipped. On an
     * IOException, only the fields read so far are set.
     */
    public void parseJSON(JsonReader reader) {
        try {
            // Expects the reader to be at the start of an object. Any other token makes
            // beginObject throw IllegalStateException, which the catch below does not handle,
            // since it catches only IOException.
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();

                if (key.equals("event_code")) {
                    // nextInt also parses a quoted number. A fractional or non-numeric value
                    // throws NumberFormatException, which is not caught.
                    typeId = reader.nextInt();
                } else if (key.equals("command_id")) {
                    commandId = reader.nextInt();
                } else if (key.equals("vehicle_id")) {
                    vehicleId = reader.nextInt();
                } else if (key.equals("name")) {
                    // nextString accepts strings and numbers as text, but a JSON null here throws
                    // IllegalStateException.
                    name = reader.nextString();
                } else if (key.equals("reg_number")) {
                    regNumber = reader.nextString();
                } else if (key.equals("event_name")) {
                    eventName = reader.nextString();
                } else if (key.equals("timestamp")) {
                    timestamp = reader.nextLong();
                } else if (key.equals("location")) {
                    // Location reads the fields only, so the object is opened and closed here.
                    reader.beginObject();
                    location = new Location(reader);
                    // Location has to read every field up to the closing brace; otherwise this
                    // endObject throws.
                    reader.endObject();
                } else if (key.equals("sensors")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each element must be an object. For example, [{"name":"t","value":"20"}]
                        // adds one Sensor("t", "20").
                        sensors.add(readSensor(reader));
                    }
                    reader.endArray();
                } else if (key.equals("engine_lock_state")) {
                    engineLockState = reader.nextInt();
                } else if (key.equals("engine_state")) {
                    engineState = reader.nextInt();
                } else if (key.equals("signal_state")) {
                    signalState = reader.nextInt();
                } else if (key.equals("central_lock_state")) {
                    centralLockState = reader.nextInt();
                } else if (key.equals("service_state")) {
                    serviceState = reader.nextInt();
                } else if (key.equals("armed_state")) {
                    armedState = reader.nextInt();
                } else {
                    // skipValue drops the whole value, nested objects and arrays included, so
                    // unknown keys do not stop the walk.
                    reader.skipValue();
                }
            }
            // Leaves the reader just past this object, ready for whatever follows it in the
            // stream.
            reader.endObject();
        } catch (IOException e) {
            // Parsing stops at the point of the IOException. Fields read before it keep their
            // parsed values and the rest keep their initial ones, and the caller receives no
            // error.
            e.printStackTrace();
        }
    }

    /**
     * Reads one sensor object. If "name" or "value" is absent, that part of the Sensor is null.
     * Both are read as strings, so a number value of 20 becomes "20".
     */
    private static Sensor readSensor(JsonReader reader) throws IOException {
        String sensorName = null;
        String sensorValue = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("name")) {
                sensorName = reader.nextString();
            } else if (key.equals("value")) {
                sensorValue = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new Sensor(sensorName, sensorValue);
    }

    public int getTypeId() {
        return typeId;
    }

    public int getCommandId() {
        return commandId;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getName() {
        return name;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public String getEventName() {
        return eventName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The only setter, so the timestamp is the one value that can be replaced after parsing.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Returns the internal list itself, so any change a caller makes alters this message.
     */
    public List<Sensor> getSensors() {
        return sensors;
    }

    public int getEngineLockState() {
        return engineLockState;
    }

    public int getEngineState() {
        return engineState;
    }

    public int getSignalState() {
        return signalState;
    }

    public int getCentralLockState() {
        return centralLockState;
    }

    public int getServiceState() {
        return serviceState;
    }

    public int getArmedState() {
        return armedState;
    }

}
