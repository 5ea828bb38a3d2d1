/*
 * Requests one vehicle's driving scores for one period with a GET to a URL built from
 * Constants.TELEMATICA_URL, the vehicle id and the period bounds, without a token and with no
 * action name. parseJson reads the root object directly into the score, max score, event counts,
 * distance and duration, and sets loaded. The vehicle, type, offset and end bound are kept and
 * returned by getters next to the scores.
 */
package ru.pririnor.cobra.network;

import com.android.volley.Request;

import org.json.JSONObject;

import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.ui.fragments.FragmentInsuranceRates.InsuranceType;

/**
 * Driving scores of a vehicle for one period, read with a GET from the telematics portal (no
 * envelope). The period bounds are in seconds.
 */
public class VehicleInsuranceInfo extends JSONNetworkCmd {

    private final Vehicle vehicle;
    /**
     * Only the end bound is stored; the start bound goes into the URL and is not kept.
     */
    private final long to;
    /**
     * Number of periods the window reaches back, 1 for a plain request.
     */
    private final int offset;
    private final InsuranceType type;

    private boolean loaded;
    private long score;
    private long maxScore;
    private int braking;
    private int accelerations;
    private int cornering;
    private int speeding;
    /**
     * In metres.
     */
    private int distance;
    /**
     * In seconds.
     */
    private long duration;

    public VehicleInsuranceInfo(Vehicle vehicle, long from, long to, InsuranceType type) {
        // Offset 1 is the plain single-period case.
        this(vehicle, from, to, 1, type);
    }

    public VehicleInsuranceInfo(Vehicle vehicle, long from, long to, int offset, InsuranceType type) {
        this.vehicle = vehicle;
        this.to = to;
        this.offset = offset;
        this.type = type;
        // The vehicle id, from and to fill the template in that order.
        setUrl(String.format(Constants.TELEMATICA_URL, vehicle.getId(), from, to));
        setMethod(Request.Method.GET);
        // The request carries no session token.
        setAppendToken(false);
    }

    @Override
    protected void parseJson(JSONObject jsonRoot) {
        // A reply without a score counts as no data for the period.
        loaded = jsonRoot.has("score");
        // Every other key defaults to 0 when missing, so with loaded false every score reads 0.
        score = jsonRoot.optLong("score");
        maxScore = jsonRoot.optLong("maxScore");
        braking = jsonRoot.optInt("braking");
        accelerations = jsonRoot.optInt("accelerations");
        cornering = jsonRoot.optInt("cornering");
        speeding = jsonRoot.optInt("speeding");
        distance = jsonRoot.optInt("distance");
        duration = jsonRoot.optLong("duration");
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public InsuranceType getType() {
        return type;
    }

    public int getOffset() {
        return offset;
    }

    public long getTo() {
        return to;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public long getScore() {
        return score;
    }

    public long getMaxScore() {
        return maxScore;
    }

    public int getBraking() {
        return braking;
    }

    public int getAccelerations() {
        return accelerations;
    }

    public int getCornering() {
        return cornering;
    }

    public int getSpeeding() {
        return speeding;
    }

    public int getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String getAction() {
        // No action name; the URL and GET method set in the constructor define the request.
        return null;
    }
}
