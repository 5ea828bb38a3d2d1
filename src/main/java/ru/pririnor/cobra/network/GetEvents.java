/*
 * Loads one page of a vehicle's events between two timestamps and parses every object in the body
 * array into an Event. Paging is fixed at construction, and the short constructor asks for the
 * first page of 10 events.
 */
package ru.pririnor.cobra.network;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pririnor.cobra.models.Event;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.models.BaseNetworkingList;

public class GetEvents extends BaseNetworkingList<Event> {

	private static final int LIMIT = 10;

	private final Vehicle vehicle;
	private final long start;
	private final long end;
	private final int limit;
	private final int page;
	/**
	 * Stays 1 because no code in this class changes it, and it is sent with every request.
	 */
	private int reverse = 1;

	public GetEvents(Vehicle vehicle, long start, long end, int limit, int page) {
		this.vehicle = vehicle;
		this.start = start;
		this.end = end;
		this.limit = limit;
		this.page = page;
	}

	public GetEvents(Vehicle vehicle, long start, long end) {
		this(vehicle, start, end, LIMIT, 1);
	}

	/**
	 * All values are sent as decimal strings. For example, GetEvents(v, 100, 200) sends start=100,
	 * end=200, limit=10, page=1 and reverse=1, plus the vehicle id.
	 */
	@Override
	protected void makeParams() {
		params.put("vehicle_id", String.valueOf(vehicle.getId()));
		params.put("start", String.valueOf(start));
		params.put("end", String.valueOf(end));
		params.put("limit", String.valueOf(limit));
		params.put("page", String.valueOf(page));
		params.put("reverse", String.valueOf(reverse));
	}

	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);

		// Entries that are not objects are skipped, so the item count can be smaller than the
		// array length.
		JSONArray jsonBody = jsonRoot.optJSONArray("body");

		if (jsonBody != null) {
			int count = jsonBody.length();

			for (int i = 0; i < count; i++) {
				JSONObject json = jsonBody.optJSONObject(i);

				if (json != null) {
					Event event = new Event();
					event.parseJSON(json);
					addItem(event);
				}
			}
		}
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	public String getAction() {
		return "GetEvents";
	}
}
