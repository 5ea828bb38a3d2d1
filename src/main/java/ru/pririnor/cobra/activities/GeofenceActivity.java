/*
 * Edits the current vehicle's geofence zones in a list and syncs them with the server. Rows write
 * title, radius and show-on-map changes straight into the bound GeoZone objects through the
 * activity, which serves as the adapter's listener. Leaving by back or up sets isBackPressed,
 * posts a bus Message and sends one UpdateGeofence per zone as a queue. When that queue completes,
 * a GetGeozones reload follows, and geoZonesLoaded stores the result in VehicleManager and
 * finishes. Deleting asks for confirmation, sends DeleteGeofence and reloads the zones, keeping
 * unsent edits for zones that remain.
 */
package ru.pririnor.cobra.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.models.GeoZone;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.Constants;
import ru.pririnor.cobra.network.DeleteGeofence;
import ru.pririnor.cobra.network.GetGeozones;
import ru.pririnor.cobra.network.UpdateGeofence;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.utils.GeofenceItemActionListener;
import ru.pririnor.cobra.utils.VehicleManager;

public class GeofenceActivity extends VehicleSettingsBaseActivity implements GeofenceItemActionListener {

	private RecyclerView recyclerView;
	private GeofenceSettingsAdapter adapter;
	/**
	 * Progress dialog shown while a delete or the save runs; geoZonesLoaded dismisses it.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Tells geoZonesLoaded whether the reload ends the screen; back and up set it and nothing
	 * resets it, so once leaving has started the next loaded list closes the activity.
	 */
	private boolean isBackPressed = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geofence_settings);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.geofence_zones);

		adapter = new GeofenceSettingsAdapter(this);

		recyclerView = (RecyclerView) findViewById(R.id.geofence_settings_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		recyclerView.setAdapter(adapter);

		Vehicle vehicle = VehicleManager.instance().getCurrentVehicle();
		// Rows start from the zones VehicleManager holds for the current vehicle; nothing is
		// fetched from the server here.
		adapter.setZones(VehicleManager.instance().getGeoZones(vehicle));
		adapter.notifyDataSetChanged();
	}

	@Override public void onDeleteZone(final GeoZone geoZone) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("Вы действительно хотите удалить данную гео-зону?")
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// This dialog stays up until geoZonesLoaded handles the reload that
						// deleteGeoZone starts once the delete returns.
						loadingDialog = ProgressDialog.show(GeofenceActivity.this, null, getString(R.string.please_wait));
						VolleyManager.execute(new DeleteGeofence(geoZone));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
		alertDialog.show();
	}

	/**
	 * These setters change only the local GeoZone; nothing reaches the server until updateGeoZones
	 * runs on leaving.
	 */
	@Override public void onShowOnMapChanged(GeoZone geoZone, boolean isShowOnMap) {
		geoZone.setShowOnMap(isShowOnMap);
	}

	@Override public void onRadiusChanged(GeoZone geoZone, int radius) {
		geoZone.setRadius(radius);
	}

	@Override public void onTitleChanged(GeoZone geoZone, String title) {
		geoZone.setName(title);
	}

	/**
	 * The superclass is not called, so back does not close the screen directly; finish comes from
	 * updateGeoZones when there are no zones, or from geoZonesLoaded after saving.
	 */
	@Override public void onBackPressed() {
		isBackPressed = true;
		updateGeoZones();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isBackPressed = true;
			updateGeoZones();
			// Returning false keeps the screen open until the save round trip finishes in
			// geoZonesLoaded.
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateGeoZones() {
		Message message = Message.obtain();
		message.what = 2;
		App.instance.getEventBus().post(message);
		List<UpdateGeofence> cmds = new ArrayList<>();
		// One update command per zone in the adapter, edited or not; for three zones the queue
		// holds three UpdateGeofence requests.
		for (GeoZone zone : adapter.getZones()) {
			cmds.add(new UpdateGeofence(zone));
		}

		if (cmds.size() > 0) {
			loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
			UpdateGeofence[] commands = new UpdateGeofence[cmds.size()];
			cmds.toArray(commands);
			// The queue code must match the check in commandQueueCompleted, which reloads the zones
			// once all updates have run.
			VolleyManager.execute(Constants.REQUEST_UPDATE_ZONES, commands);
		} else {
			// With no zones there is nothing to save, so the screen closes at once without a
			// reload.
			finish();
		}
	}

	@Subscribe public void commandQueueCompleted(Integer commandCode) {
		// Other queue codes are ignored; only the zone update queue starts a reload of the current
		// vehicle's zones.
		if (commandCode == Constants.REQUEST_UPDATE_ZONES) {
			VolleyManager.execute(new GetGeozones(VehicleManager.instance().getCurrentVehicle()));
		}
	}

	@Subscribe public void geoZonesLoaded(GetGeozones getGeozones) {
		// Dismisses the dialog shown when the delete was confirmed or the save started.
		loadingDialog.dismiss();
		ArrayList<GeoZone> zones = getGeozones.getItems();
		Vehicle vehicle = getGeozones.getVehicle();
		// After a delete, a zone still on the server keeps its edits not yet sent, which leaving
		// the screen saves.
		if (!isBackPressed) {
			// For example, if the server returns zones 5 and 7 and the adapter holds zone 5 edited
			// to radius 300, the list becomes the edited 5 and the server's 7; a zone the server
			// no longer lists is dropped.
			for (int i = 0; i < zones.size(); i++) {
				for (GeoZone edited : adapter.getZones()) {
					if (edited.getId() == zones.get(i).getId()) zones.set(i, edited);
				}
			}
		}
		// The resulting list replaces the vehicle's stored zones and becomes the adapter's list,
		// so later row edits change these objects.
		VehicleManager.instance().setGeoZones(zones, vehicle);
		adapter.setZones(zones);
		if (isBackPressed) {
			finish();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe public void deleteGeoZone(DeleteGeofence deleteGeofence) {
		// After a delete returns, the zones are reloaded from the server instead of being removed
		// locally, and geoZonesLoaded then applies the merge.
		VolleyManager.execute(new GetGeozones(VehicleManager.instance().getCurrentVehicle()));
	}

	/**
	 * Keeps the list it is given without copying it; getZones returns that same list, which
	 * updateGeoZones reads when saving.
	 */
	class GeofenceSettingsAdapter extends RecyclerView.Adapter<GeofenceSettingsViewHolder> {

		private GeofenceItemActionListener listener;
		private List<GeoZone> zones = new ArrayList<>();

		public GeofenceSettingsAdapter(GeofenceItemActionListener listener) {
			this.listener = listener;
		}

		public void setZones(List<GeoZone> zones) {
			this.zones = zones;
		}

		public List<GeoZone> getZones() {
			return zones;
		}

		@Override public int getItemCount() {
			return zones.size();
		}

		@Override public GeofenceSettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View itemView = layoutInflater.inflate(R.layout.listitem_geofence_settings_item, parent, false);
			final GeofenceSettingsViewHolder viewHolder = new GeofenceSettingsViewHolder(itemView);

			final EditText title = (EditText) itemView.findViewById(R.id.title_edit_text);
			title.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override public void afterTextChanged(Editable s) {
					// The zone is read from the item view's tag when the event fires, so a
					// recycled holder reports changes for whichever zone it is bound to now.
					listener.onTitleChanged((GeoZone) viewHolder.itemView.getTag(), title.getText().toString());
				}
			});

			final EditText radiusText = (EditText) itemView.findViewById(R.id.radius_edit_text);
			radiusText.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override public void afterTextChanged(Editable s) {
					// An empty field is stored as radius 0, and so is text that is not an int, for
					// example 3000000000.
					int radius = 0;
					try {
						// Integer.valueOf also accepts a sign, so "250" gives 250 and "-5" gives
						// -5.
						radius = TextUtils.isEmpty(radiusText.getText().toString())
								? 0
								: Integer.valueOf(radiusText.getText().toString());
					} catch (NumberFormatException ignore) {}
					listener.onRadiusChanged((GeoZone) viewHolder.itemView.getTag(), radius);
				}
			});

			CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.show_on_map_checkbox);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// setChecked in onBindViewHolder also fires this listener, which writes the
					// zone's own value back.
					listener.onShowOnMapChanged((GeoZone) viewHolder.itemView.getTag(), isChecked);
				}
			});

			ImageButton deleteButton = (ImageButton) itemView.findViewById(R.id.delete_zone_button);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					listener.onDeleteZone((GeoZone) viewHolder.itemView.getTag());
				}
			});

			return viewHolder;
		}

		@Override public void onBindViewHolder(GeofenceSettingsViewHolder holder, int position) {
			GeoZone zone = zones.get(position);
			// The tag is set before the fields are filled because setText and setChecked below
			// fire the watchers, which must write into this zone and not the one bound before.
			holder.itemView.setTag(zone);
			// The address row is hidden when the zone's address is null or empty.
			if (!TextUtils.isEmpty(zone.getAddress())) {
				holder.address.setText(zone.getAddress());
				holder.address.setVisibility(View.VISIBLE);
			} else {
				holder.address.setVisibility(View.GONE);
			}
			holder.zoneTitle.setText(zone.getName());
			holder.zoneRadius.setText(String.valueOf(zone.getRadius()));
			holder.showOnMapCheckBox.setChecked(zone.isShowOnMap());
		}
	}

	/**
	 * Holds each inflated row's views, looked up once, so binding does not search the layout
	 * again.
	 */
	class GeofenceSettingsViewHolder extends RecyclerView.ViewHolder {

		private EditText zoneTitle;
		private EditText zoneRadius;
		private CheckBox showOnMapCheckBox;
		private TextView address;
		private ImageButton deleteButton;

		public GeofenceSettingsViewHolder(View itemView) {
			super(itemView);
			address = (TextView) itemView.findViewById(R.id.zone_address);
			zoneTitle = (EditText) itemView.findViewById(R.id.title_edit_text);
			zoneRadius = (EditText) itemView.findViewById(R.id.radius_edit_text);
			showOnMapCheckBox = (CheckBox) itemView.findViewById(R.id.show_on_map_checkbox);
			deleteButton = (ImageButton) itemView.findViewById(R.id.delete_zone_button);
		}
	}
}
