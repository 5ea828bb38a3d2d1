/*
 * Reverse-geocodes a coordinate with the Google Geocoding API and stores the first result's
 * formatted address.
 */
package ru.pririnor.cobra.network;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleGeocode extends GeocodeResult {

	static final String[] adressTypes = {
			"street_address",
			"route",
			"sublocality_level_2",
			"sublocality_level_1",
			"locality",
	};

	/**
	 * Latitude and longitude fill the two numbered placeholders in that order, and results are
	 * requested in Russian.
	 */
	public GoogleGeocode(float latitude, float longitude) {
		setUrl(String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$s,%2$s&language=ru&key=YOUR_GOOGLE_API_KEY", latitude, longitude));
		setMethod(Request.Method.GET);
		setCacheTime(30);
	}

	/**
	 * Only a status of OK sets an address. Any other status, or an empty results array, leaves it
	 * unset.
	 */
	@Override
	protected void parseJson(JSONObject jsonRoot) {
		String status = jsonRoot.optString("status");

		if (status != null && status.equals("OK")) {
			JSONArray results = jsonRoot.optJSONArray("results");

			if (results != null && results.length() > 0) {
				setAddress(results.optJSONObject(0).optString("formatted_address"));
			}
		}
	}

	@Override
	public String getAction() {
		return null;
	}
}
