/*
 * Loads the user's notification subscriptions by streaming the reply through a JsonReader instead
 * of building a JSONObject.
 */
package ru.pririnor.cobra.network;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import org.json.JSONObject;

import ru.pririnor.cobra.adapters.VehicleNotificationItem;
import ru.pririnor.cobra.network.models.BaseNetworkingList;

public class GetUserSubscriptions extends BaseNetworkingList<VehicleNotificationItem> {

	public GetUserSubscriptions() {
		super.setAppendToken(true);
		super.setStreaming(true);
	}

	@Override
	protected void parseJson(JSONObject jsonRoot) {
		super.parseJson(jsonRoot);
	}

	/**
	 * Walks the top-level object and reads only an array under body, skipping other keys and a
	 * non-array body. Each VehicleNotificationItem constructor must consume exactly one array
	 * element, or the reader falls out of step. On an IOException, items already read stay in the
	 * list and an Error is set.
	 */
	@Override
	protected void parseJson(JsonReader reader) {
		super.parseJson(reader);

		try {
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.nextName();

				if (name.equals("body")) {
					if (reader.peek() == JsonToken.BEGIN_ARRAY) {
						reader.beginArray();

						while (reader.hasNext()) {
							addItem(new VehicleNotificationItem(reader));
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
		} catch (IOException e) {
			e.printStackTrace();
			setError(new ru.pririnor.cobra.network.models.Error("Error parsing response", e));
		}
	}

	@Override
	public String getAction() {
		return "GetUserSubscriptions";
	}
}
