package ru.pririnor.cobra.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.network.utils.VolleyManager;

/**
 * The logged-in user, fetched with GetUserInfo. One shared instance; each parse replaces its
 * fields in place.
 */
public class User extends JSONNetworkCmd {

    private static User instance = new User();

    private long contractId;
    private String login;
    private String fullName;
    private String contract;
    private boolean contractIsActive;
    private List<Integer> favoriteVehicles = new ArrayList<>();
    private List<Sensor> infos = new ArrayList<>();

    /**
     * The url is refreshed on every call, so the shared instance follows a host set after it was
     * made.
     */
    public static User getInstance() {
        instance.setUrl(VolleyManager.getHost());
        return instance;
    }

    /**
     * Later requests are sent for this contract until another id is given.
     */
    public static User getInstance(long contractId) {
        instance.contractId = contractId;
        return getInstance();
    }

    protected User() {
    }

    @Override
    protected void makeParams() {
        if (contractId > 0) {
            params.put("contractId", String.valueOf(contractId));
        }
    }

    @Override
    protected void parseJson(JSONObject root) {
        // The instance is reused, so the error and lists of an earlier reply are dropped first.
        reset();
        super.parseJson(root);

        JSONObject body = root.optJSONObject("body");
        if (body != null) {
            login = body.optString("login");
            fullName = body.optString("fullName");
            contract = body.optString("contract");
            contractIsActive = body.optBoolean("contractIsActive");

            JSONArray favorites = body.optJSONArray("favorite_vehicles");
            if (favorites != null) {
                for (int i = 0; i < favorites.length(); i++) {
                    favoriteVehicles.add(favorites.optInt(i));
                }
            }
            JSONArray infosArray = body.optJSONArray("infos");
            if (infosArray != null) {
                for (int i = 0; i < infosArray.length(); i++) {
                    JSONObject info = infosArray.optJSONObject(i);
                    if (info != null) {
                        infos.add(new Sensor(info.optString("name"), info.optString("value")));
                    }
                }
            }
        }
    }

    private void reset() {
        setError(null);
        favoriteVehicles = new ArrayList<>();
        infos = new ArrayList<>();
    }

    public String getLogin() {
        return login;
    }

    public String getFullName() {
        return fullName;
    }

    public String getContract() {
        return contract;
    }

    public boolean isContractIsActive() {
        return contractIsActive;
    }

    public List<Integer> getFavoriteVehicles() {
        return favoriteVehicles;
    }

    public List<Sensor> getInfos() {
        return infos;
    }

    @Override
    public String getAction() {
        return "GetUserInfo";
    }

    /**
     * The demo account is active, has no favorites (all vehicles count) and no user-wide sensors.
     */
    @Override
    public void fillWithDemoData() {
        reset();
        contractIsActive = true;
    }
}
