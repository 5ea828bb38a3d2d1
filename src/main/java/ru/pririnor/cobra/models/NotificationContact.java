/*
 * Holds a notification contact's id and value, given directly or read from one JSON object through
 * a JsonReader.
 */
package ru.pririnor.cobra.models;

import android.util.JsonReader;

import java.io.IOException;

public class NotificationContact {

    private final int id;
    private final String value;

    public final static int CONTACT_FILL_ID = -1;

    public NotificationContact(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public NotificationContact(JsonReader jsonContact) throws IOException {
        String _value = "";
        int _id = 0;

        try {
            // Unlike Location, this constructor reads the whole object, braces included, so the
            // reader must sit just before the opening brace.
            jsonContact.beginObject();

            while (jsonContact.hasNext()) {
                String key = jsonContact.nextName();

                // Missing keys leave the defaults 0 and an empty string; a repeated key keeps its
                // last value, and other keys are skipped so the reader stays in step.
                if (key.equals("id")) {
                    _id = jsonContact.nextInt();
                } else if (key.equals("value")) {
                    _value = jsonContact.nextString();
                } else {
                    jsonContact.skipValue();
                }
            }

            jsonContact.endObject();
        } finally {
            // Final fields must be assigned on every path. An IOException goes on to the caller.
            id = _id;
            value = _value;
        }
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

}
