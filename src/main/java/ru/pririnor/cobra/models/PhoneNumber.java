/*
 * Holds a contact title and its phone numbers, split from one comma-separated string. parseJSON
 * trims the entries, drops empty ones and adds the +7 prefix where it is missing, while setNumber
 * only trims.
 */
package ru.pririnor.cobra.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.pririnor.cobra.models.base.JSONParseable;

public class PhoneNumber implements JSONParseable, Serializable {

    private final static String PHONE_PREFIX_1 = "+7";
    private final static String PHONE_PREFIX_2 = "8";

    private String name;
    private List<String> numbers = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String data) {
        name = data;
    }

    public String getNumber(int index) {
        return numbers.get(index);
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumber(String data) {
        // Appends rather than replaces, and keeps empty entries, so "a,,b" adds three items.
        String[] tempNumbers = data.split(",");
        for (String t : tempNumbers) {
            t = t.trim();
            numbers.add(t);
        }
    }

    @Override
    public void parseJSON(JSONObject jsonContact) {
        name = jsonContact.optString("title");
        // Numbers are appended to the existing list, so a second parse adds to the numbers from
        // the first.
        String[] tempNumbers = jsonContact.optString("phone").split(",");
        for (String t : tempNumbers) {
            t = t.trim();
            // Empty entries, as from a missing or empty phone, are skipped.
            if (t.isEmpty()) {
                continue;
            }
            // Entries starting with +7 or 8 are kept as they are; any other entry gets +7, so
            // 9161234567 becomes +79161234567.
            if (!(t.startsWith(PHONE_PREFIX_1) || t.startsWith(PHONE_PREFIX_2))) {
                t = PHONE_PREFIX_1 + t;
            }
            numbers.add(t);
        }
    }

}
