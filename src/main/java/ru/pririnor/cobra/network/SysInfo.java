/*
 * Holds the system settings returned by GetSysInfo in one shared instance, created eagerly and
 * reached through getInstance. parseJson fills the timing values and the phone number and
 * subscription arrays from the "body" object, and seeds a persisted enabled flag for each
 * subscription the first time it is seen. In demo mode the arrays come from DemoUtils instead, and
 * every subscription is marked enabled in the demo map.
 */
package ru.pririnor.cobra.network;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pririnor.cobra.models.PhoneNumber;
import ru.pririnor.cobra.models.Subscription;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.DemoUtils;
import ru.pririnor.cobra.utils.Settings;

/**
 * Response from handler for command GetSysInfo.
 */

public class SysInfo extends JSONNetworkCmd {
    private int buttonActivationTime;
    private int serverRequestWaitingTimeout;
    private PhoneNumber[] phoneNumbers;
    private Subscription[] subscriptions;
    /**
     * Created when the class loads; the protected constructor limits other instances to subclasses
     * and this package.
     */
    private static SysInfo instance = new SysInfo();

    public static SysInfo getInstance() {
        return instance;
    }

    protected SysInfo() {
        setSamples("sys_info.json");
    }

    @Override
    protected void parseJson(JSONObject src) {
        super.parseJson(src);

        JSONObject body = src.optJSONObject("body");
        if (body != null) {
            // optInt yields 0 when a key is missing or not numeric, so absent timings read as 0.
            buttonActivationTime = body.optInt("button_activation_time");
            serverRequestWaitingTimeout =  body.optInt("server_request_waiting_timeout");

            JSONArray phoneNumbersArray = body.optJSONArray("phone_numbers");
            // When an array is absent, the previous array is kept rather than cleared, or it stays
            // null on the first parse.
            if (phoneNumbersArray != null) {
                phoneNumbers = new PhoneNumber[phoneNumbersArray.length()];
                for (int i = 0; i < phoneNumbers.length; i++) {
                    PhoneNumber phone = new PhoneNumber();
                    phone.parseJSON(phoneNumbersArray.optJSONObject(i));
                    phoneNumbers[i] = phone;
                }
            }
            JSONArray subscriptionsArray = body.optJSONArray("subscriptions");
            if (subscriptionsArray != null) {
                subscriptions = new Subscription[subscriptionsArray.length()];
                for (int i = 0; i < subscriptions.length; i++) {
                    Subscription subscription = new Subscription(subscriptionsArray.optJSONObject(i));
                    if (i == 0) {
                        // The first subscription is shown without description.
                        subscription.setDescription("");
                    }
                    subscriptions[i] = subscription;

                    String key = String.format(Settings.SUBSCRIPTION_ENABLED, subscription.getId());
                    // The setting is written only if no value exists yet, so a later response
                    // never overrides a stored choice; for subscription id 3 the key is
                    // SUBSCRIPTION_ENABLED formatted with 3.
                    if (!Settings.instance.has(key)) {
                        Settings.instance.set(key, subscription.isEnabled());
                    }
                }
            }
        }
    }

    public int getButtonActivationTime() {
        return buttonActivationTime;
    }

    public int getServerRequestWaitingTimeout() {
        return serverRequestWaitingTimeout;
    }

    public PhoneNumber[] getPhoneNumbers() {
        return phoneNumbers;
    }

    public Subscription[] getSubscriptions() {
        return subscriptions;
    }

    @Override
    public String getAction() {
        return "GetSysInfo";
    }

    /**
     * Timing values are not touched here, so in demo mode they keep their previous values, which
     * are 0 unless a response was parsed.
     */
    @Override
    public void fillWithDemoData() {
        // Fill phone numbers list.
        List<PhoneNumber> phoneNumberList = DemoUtils.getPhoneNumbers();
        phoneNumbers = new PhoneNumber[phoneNumberList.size()];
        phoneNumberList.toArray(phoneNumbers);

        // Fill notifications list.
        List<Subscription> subscriptionList = DemoUtils.getSubscriptions();
        subscriptions = new Subscription[subscriptionList.size()];
        subscriptionList.toArray(subscriptions);

        // Set all notifications to be enabled.
        for (Subscription subscription : subscriptions) {
            DemoUtils.notificationsEnabled.put(subscription.getId(), true);
        }
    }
}
