/*
 * Contract for models that fill their own fields from an org.json object.
 */
package ru.pririnor.cobra.models.base;

import org.json.JSONObject;

public interface JSONParseable {
    void parseJSON(final JSONObject json);
}
