/*
 * Models one notification channel setting read from a streaming JSON reader: an int channel and
 * the contacts attached to it, built as the reader walks the object.
 */
package ru.pririnor.cobra.models;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VehicleNotificationType {

    /**
     * Stays 0 when the object has no channel key.
     */
    private int channel;

    private List<NotificationContact> contacts = new ArrayList<>();

    public VehicleNotificationType() {

    }

    /**
     * Consumes exactly one JSON object and skips unknown keys. An IOException goes on to the
     * caller.
     */
    public VehicleNotificationType(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("channel")) {
                channel = reader.nextInt();
            } else if (name.equals("contacts")) {
                // A null or any other non-array value under contacts is skipped, which leaves the
                // list empty.
                if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // The loop only moves on if each NotificationContact construction consumes
                        // one array element from the reader.
                        NotificationContact contact = new NotificationContact(reader);
                        this.contacts.add(contact);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public int getChannel() {
        return channel;
    }

    public List<NotificationContact> getContacts() {
        return contacts;
    }
}
