/*
 * Holds one notification setting read from a JSON object. The constructor walks the object's
 * fields with a streaming reader and fills the id, the active flag, the title, the type, the
 * vehicle id list, and the nested notification types, each type built by its own reader
 * constructor. Unknown fields are skipped, and so are non-array values of the two list fields.
 * Fields that are absent keep their defaults: zero, false, null, or an empty list. The getters
 * return the live lists, so a caller's changes show up in the item.
 */
package ru.pririnor.cobra.adapters;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pririnor.cobra.models.VehicleNotificationType;

public class VehicleNotificationItem {

    private int id;
    private boolean isActive;

    private String title;
    /**
     * Initialised at declaration, so both lists are empty rather than null when the JSON lacks
     * them.
     */
    private List<Integer> vehicles = new ArrayList<>();
    private int type;
    private List<VehicleNotificationType> notifications = new ArrayList<>();

    public VehicleNotificationItem() {
    }

    /**
     * The reader must stand at the start of an object. On return it stands just past that object's
     * end, so a caller looping over an array can read the next element.
     */
    public VehicleNotificationItem(JsonReader jr) throws IOException {

        // An IOException stops parsing and goes on to the caller.
        jr.beginObject();
        while (jr.hasNext()) {

            String name = jr.nextName();

            if (name.equals("id")) {
                id = jr.nextInt();
            } else if (name.equals("isActive")) {
                isActive = jr.nextBoolean();
            } else if (name.equals("title")) {
                title = jr.nextString();
            } else if (name.equals("vehicles")) {
                // peek lets a null or other non-array value be skipped instead of making
                // beginArray throw. For example, "vehicles": null leaves the list empty.
                if (jr.peek().equals(JsonToken.BEGIN_ARRAY)) {
                    jr.beginArray();
                    while (jr.hasNext()) {
                        // Each element must be numeric. A non-numeric element makes nextInt throw,
                        // which ends the parse.
                        vehicles.add(jr.nextInt());
                    }
                    jr.endArray();
                } else {
                    jr.skipValue();
                }
            } else if (name.equals("type")) {
                type = jr.nextInt();
            } else if (name.equals("notifications")) {
                if (jr.peek().equals(JsonToken.BEGIN_ARRAY)) {
                    jr.beginArray();
                    while (jr.hasNext()) {
                        // Each nested constructor consumes one whole element, which moves the loop
                        // on to the next element.
                        notifications.add(new VehicleNotificationType(jr));
                    }
                    jr.endArray();
                } else {
                    jr.skipValue();
                }
            } else {
                // Skipping the value of an unknown name keeps the reader aligned on the next name.
                jr.skipValue();
            }
        }

        jr.endObject();
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getTitle() {
        return title;
    }

    public List<Integer> getVehicles() {
        return vehicles;
    }

    public int getType() {
        return type;
    }

    public List<VehicleNotificationType> getNotifications() {
        return notifications;
    }
}
