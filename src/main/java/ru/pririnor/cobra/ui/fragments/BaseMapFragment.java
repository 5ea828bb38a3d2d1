/*
 * Shows a vehicle's position on a Google or OSM map, picked from settings, with its address, data
 * time, the user's own position and geofence zones; in event mode it shows one event's stored
 * location instead. onCreate reads the optional event argument and, only without one, builds the
 * fused location request and Google API client. onViewCreated finds the views, builds both map
 * helpers and stores the active one in mapHelper, so it must run before the lifecycle methods that
 * forward to the helpers. Otto @Subscribe handlers redraw on bus posts: vehicle switches,
 * settings, geocoding, zone loads and pending requests. Location access goes through
 * BaseMapFragmentPermissionsDispatcher to startRequestLocationUpdates, and each registration ends
 * after one fix.
 */
package ru.pririnor.cobra.ui.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.constants.Configuration;
import ru.pririnor.cobra.constants.Constants;
import ru.pririnor.cobra.models.Event;
import ru.pririnor.cobra.models.GeoZone;
import ru.pririnor.cobra.models.PendingRequest;
import ru.pririnor.cobra.models.PendingRequestsChanged;
import ru.pririnor.cobra.models.PushMessage;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.AddGeofence;
import ru.pririnor.cobra.network.GeocodeResult;
import ru.pririnor.cobra.network.GetGeozones;
import ru.pririnor.cobra.network.StateToggleCommand;
import ru.pririnor.cobra.network.VehicleConfig;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.base.EventSubscribeFragment;
import ru.pririnor.cobra.ui.widgets.AutoScrollTextView;
import ru.pririnor.cobra.ui.widgets.GoogleMapWrapperLayout;
import ru.pririnor.cobra.ui.widgets.LoadingTextView;
import ru.pririnor.cobra.ui.widgets.MapInfoView;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.TypefaceManager;
import ru.pririnor.cobra.utils.UIUtils;
import ru.pririnor.cobra.utils.VehicleManager;
import ru.pririnor.cobra.utils.maps.GoogleMapsHelper;
import ru.pririnor.cobra.utils.maps.MapHelper;
import ru.pririnor.cobra.utils.maps.OSMMapsHelper;

@RuntimePermissions
public class BaseMapFragment extends EventSubscribeFragment implements MapInfoView.MapInfoButtonClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MapHelper.MapReadyCallback, LocationListener, NewGeofenceDialogFragment.NewGeofenceDialogFragmentListener {

  /**
   * onLocationChanged compares a fix's accuracy against this with a strict less-than: 15 m clears
   * requiredLocationUpdates, while exactly 20 m does not.
   */
  private static final int ALLOWED_ACCURACY_IN_METERS = 20;

  /**
   * Built only in live mode, in onCreate; in event mode it and googleApiClient stay null.
   */
  private LocationRequest locationRequest;
  private GoogleApiClient googleApiClient;
  /**
   * Starts true; only onLocationChanged changes it, setting it false after a fix finer than
   * ALLOWED_ACCURACY_IN_METERS.
   */
  private boolean requiredLocationUpdates = true;
  /**
   * The user's latest fix, null until getLastLocation or onLocationChanged supplies one. The
   * map-switch, style and vehicle handlers redraw the user marker from it. The user button uses it
   * to choose between centring and asking for updates.
   */
  private Location currentLocation;

  private GoogleMapsHelper googleHelper;
  private OSMMapsHelper osmMapsHelper;
  /**
   * Points at googleHelper or osmMapsHelper. initMapHelper sets it from the map-type setting, and
   * handleMessage swaps it when that setting changes.
   */
  private MapHelper mapHelper;

  /**
   * Holds the map and its controls; vehicleChanged hides it and shows theftAutoPlaceholder in its
   * place.
   */
  private RelativeLayout content;
  protected FrameLayout mapContainer;
  private GoogleMapWrapperLayout googleMapContainer;
  private MapView googleMapView;
  private org.osmdroid.views.MapView osmMapView;
  protected AutoScrollTextView locationTextView;
  private TextView pendingRequestTextView;
  private LoadingTextView pendingDotsTextView;

  private ImageView carLocateBtn;
  private ImageView userLocateBtn;
  private ImageButton soundBtn;
  private View soundBtnContainer;
  private ImageButton gotoNavBtn;
  private ImageButton updateDataBtn;
  // The words under the map buttons; showButtonWords shows each only while its button shows.
  private View carLocateWord, userLocateWord, updateDataWord, gotoNavWord;
  protected TextView timeView;
  private ProgressBar updateProgress;
  /**
   * Shown by onCreateNewGeofence and dismissed when the next zone list arrives in geoZonesLoaded.
   */
  private ProgressDialog progressDialog;
  private ViewGroup yandexMapContainer;

  private Button osmAskForWritePermissionButton;
  private LinearLayout osmMapPermissionOverlay;

  private TextView theftAutoPlaceholder;

  /**
   * Non-null puts the fragment in event mode: no location client, no control buttons, and vehicle
   * posts are ignored.
   */
  private Event event;

  /**
   * Live mode: no arguments, so onCreate finds no event.
   */
  public static BaseMapFragment newInstance() {
    return new BaseMapFragment();
  }

  /**
   * Event mode: the event goes under the key "event", which onCreate reads back.
   */
  public static BaseMapFragment newInstance(Event event) {
    BaseMapFragment fragment = new BaseMapFragment();

    Bundle b = new Bundle();
    b.putParcelable("event", event);
    fragment.setArguments(b);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Missing arguments and a missing key both leave event null, which means live mode.
    event = getArguments() != null ? (Event) getArguments().getParcelable("event") : null;

    // Only live mode tracks the user. The buttons that need the client are set GONE in event mode
    // in onViewCreated.
    if (event == null) {
      locationRequest = LocationRequest
          .create()
          .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

      createGoogleApiClient();
    }
  }

  /**
   * Handles four client states. If there is no client, it builds and connects one, and onConnected
   * then requests updates. If the client is connected, it requests updates now. If the client is
   * idle, it reconnects. While the client is connecting it does nothing, because onConnected will
   * follow.
   */
  private void createGoogleApiClient() {
    if (googleApiClient == null) {
      googleApiClient = new GoogleApiClient.Builder(getActivity())
          .addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this)
          .addApi(LocationServices.API)
          .build();

      googleApiClient.connect();
    } else if (googleApiClient.isConnected()) {
      requestLocationUpdates();
    } else if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
      googleApiClient.connect();
    }
  }

  /**
   * Final, so every subclass uses the same layout, whose view ids onViewCreated depends on.
   */
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_google_map, container, false);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Both helpers get each lifecycle call, not just the active one, so the one that handleMessage
    // may swap in keeps step with the fragment.
    this.googleHelper.onPause();
    this.osmMapsHelper.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    this.googleHelper.onResume();
    this.osmMapsHelper.onResume();

    // Only the OSM helper is switched off when inactive; an inactive Google helper is left as it
    // is here.
    this.mapHelper.enable();

    if (mapHelper != osmMapsHelper) {
      osmMapsHelper.disable();
    }
  }

  @Override
  public void onStop() {
    if (googleApiClient != null && (googleApiClient.isConnecting() || googleApiClient.isConnecting())) {
      googleApiClient.disconnect();
    }

    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Runs after super.onDestroy; a client that is still connecting is not disconnected here.
    if (googleApiClient != null && googleApiClient.isConnected()) {
      googleApiClient.disconnect();
    }

    // The helpers were created in onViewCreated, so this needs that method to have run.
    this.googleHelper.onDestroy();
    this.osmMapsHelper.onDestroy();
  }

  private void initMapHelper() {
    // Only the exact PREF_MAP_OSM value selects OSM; any other stored value falls back to Google.
    if (Settings.instance.getInt(Settings.PREF_MAP_TYPE) == Constants.PREF_MAP_OSM) {
      this.mapHelper = osmMapsHelper;
    } else {
      this.mapHelper = googleHelper;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // init views
    this.theftAutoPlaceholder = view.findViewById(R.id.theft_auto_placeholder);
    // Stays hidden until vehicleChanged decides whether the map may be shown.
    this.theftAutoPlaceholder.setVisibility(View.INVISIBLE);

    this.content = view.findViewById(R.id.content);
    this.yandexMapContainer = view.findViewById(R.id.yandex_map_container);
    this.googleMapContainer = view.findViewById(R.id.google_map_container);

    this.pendingRequestTextView = view.findViewById(R.id.pending_request_text_view);
    this.pendingDotsTextView = view.findViewById(R.id.pending_dots_view);

    this.googleMapView = view.findViewById(R.id.google_map);
    this.osmMapView = view.findViewById(R.id.osm_map_view);

    this.osmMapPermissionOverlay = view.findViewById(R.id.osm_no_permission_overlay);
    this.osmAskForWritePermissionButton = view.findViewById(R.id.osm_ask_write_permission);
    // The button sits on the OSM overlay. When the platform says a rationale is due, a dialog
    // explains first and the request runs only on its positive button, while cancel does nothing.
    // Otherwise the request runs at once.
    this.osmAskForWritePermissionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (PermissionUtils.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          new AlertDialog.Builder(getActivity())
              .setMessage(getString(R.string.osm_access_permission_title))
              .setPositiveButton(R.string.osm_grant_access, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  BaseMapFragmentPermissionsDispatcher.validateWritePermissionWithPermissionCheck(BaseMapFragment.this);
                }
              })
              .setNegativeButton(R.string.cancel, null)
              .create()
              .show();
        } else {
          BaseMapFragmentPermissionsDispatcher.validateWritePermissionWithPermissionCheck(BaseMapFragment.this);
        }
      }
    });

    this.timeView = view.findViewById(R.id.data_date_view);
    Typeface robotoRegular = TypefaceManager.getRobotoRegular();
    this.timeView.setTypeface(robotoRegular);

    this.locationTextView = view.findViewById(R.id.location_view);
    this.locationTextView.setTypeface(robotoRegular);
    // Starts the marquee-style scrolling once; geocodeReceived later calls updateScroll after
    // replacing the text.
    this.locationTextView.startScroll();

    this.carLocateBtn = view.findViewById(R.id.car_locate_btn);
    this.carLocateBtn.setOnClickListener(carLocateClickListener);

    this.userLocateBtn = view.findViewById(R.id.user_locate_btn);
    this.userLocateBtn.setVisibility(View.INVISIBLE);
    this.userLocateBtn.setOnClickListener(userLocateClickListener);

    this.updateProgress = view.findViewById(R.id.update_progress);
    this.updateProgress.setVisibility(View.INVISIBLE);

    this.updateDataBtn = view.findViewById(R.id.update_data_btn);
    this.updateDataBtn.setOnClickListener(updateDataBtnClickListener);

    this.soundBtn = view.findViewById(R.id.enable_sound_btn);
    this.soundBtn.setOnClickListener(updateDataBtnClickListener);
    this.soundBtnContainer = view.findViewById(R.id.sound_btn_container);

    this.gotoNavBtn = view.findViewById(R.id.goto_nav_btn);
    this.gotoNavBtn.setOnClickListener(gotoNavClickListener);

    // In event mode every control button is GONE, and in live mode VISIBLE. The sound container is
    // hidden in both modes.
    int status = event != null ? View.GONE : View.VISIBLE;

    this.updateDataBtn.setVisibility(status);
    this.carLocateBtn.setVisibility(status);
    this.userLocateBtn.setVisibility(status);
    this.gotoNavBtn.setVisibility(status);
    this.soundBtn.setVisibility(status);
    this.soundBtnContainer.setVisibility(View.GONE);

    this.carLocateWord = view.findViewById(R.id.car_locate_word);
    this.userLocateWord = view.findViewById(R.id.user_locate_word);
    this.updateDataWord = view.findViewById(R.id.update_data_word);
    this.gotoNavWord = view.findViewById(R.id.goto_nav_word);
    // Runs after the button visibilities above are set, so each label starts matching its button.
    showButtonWords();

    // Both helpers share the same empty MyLocationEnableListener. Only the Google helper gets
    // mapInteractionListener, which opens the new-geofence dialog.
    this.googleHelper = new GoogleMapsHelper(getActivity(), googleMapContainer, googleMapView, listener, mapInteractionListener);
    this.googleHelper.setMapReadyCallback(this);

    this.osmMapsHelper = new OSMMapsHelper(getActivity(), yandexMapContainer, osmMapView, osmMapPermissionOverlay, listener);
    this.osmMapsHelper.setMapReadyCallback(this);

    // The map info view is enabled only in live mode.
    this.googleHelper.setIsEnableInfoView(this.event == null);
    this.osmMapsHelper.setIsEnableInfoView(this.event == null);

    initMapInfoView();
    // initMapHelper runs before the helpers' onCreate, so mapHelper is already set if mapReady
    // follows and draws the event.
    initMapHelper();

    googleHelper.onCreate();
    osmMapsHelper.onCreate();
  }

  // ---------------- Methods For Callbacks -------------------

  @Override
  public void mapReady(MapHelper mapHelper) {
    // Only event mode draws when a map becomes ready; live mode draws from vehicleChanged,
    // pushMessageReceived and the settings handlers.
    if (event != null) {
      displayEventLocation(VehicleManager.instance().getCurrentVehicle(), event);
    }
  }

  // ---------------- Event and Car Location display Methods -------------------

  private void initMapInfoView() {
    // With no vehicle config nothing is changed.
    VehicleConfig vehicleConfig = VehicleManager.instance().getVehicleConfig();
    if (vehicleConfig != null) {
      setSoundBtnVisible(vehicleConfig.isCommandAvailable(StateToggleCommand.SIGNALS_ON) &&
          vehicleConfig.isCommandAvailable(StateToggleCommand.SIGNALS_OFF) && vehicleConfig.isSignalState());
    }
  }

  // only queries the config; the sound button's visibility is left unchanged
  private void setSoundBtnVisible(boolean visible) {
    VehicleConfig vehicleConfig = VehicleManager.instance().getVehicleConfig();
    if (vehicleConfig != null && vehicleConfig.isCommandAvailable(StateToggleCommand.SIGNALS_ON) &&
        vehicleConfig.isCommandAvailable(StateToggleCommand.SIGNALS_OFF)) {
      vehicleConfig.isSignalState();
    }
  }

  protected void displayEventLocation(Vehicle vehicle, Event event) {
    ru.pririnor.cobra.models.Location l = event.getLocation();

    // An event without a stored location puts no marker and says the location is unavailable.
    if (l == null) {
      this.locationTextView.setText(R.string.location_unavailable_text);
    } else {
      // The marker uses the current vehicle with the event's own location, not the vehicle's last
      // location.
      this.mapHelper.showCarLocation(vehicle, l);

      // A blank address, or the emulation flag, shows the loading text and asks the helper to
      // geocode the point; the answer comes back through geocodeReceived.
      if (TextUtils.isEmpty(l.getAddress()) || Configuration.EMULATE_EMPTY_LOCATION) {
        this.locationTextView.setText(R.string.address_loading);
        mapHelper.getLocationName(l.getLatitude(), l.getLongitude());
      } else {
        this.locationTextView.setText(l.getAddress());
      }
    }

    // Uses the location's timestamp when there is one, and otherwise the event's. Both are
    // formatted with the map_timestamp_format resource in the default locale.
    long date = event.getLocation() != null ? event.getLocation().getTimestamp() : event.getTimestamp();

    SimpleDateFormat format = new SimpleDateFormat(getString(R.string.map_timestamp_format), Locale.getDefault());
    this.timeView.setText(format.format(new Date(date)));
  }

  /**
   * Expects a non-null vehicle, because it reads getLastLocation straight away; it is called by
   * the vehicle, push and settings handlers.
   */
  protected void displayCarLocation(Vehicle vehicle) {
    ru.pririnor.cobra.models.Location l = vehicle.getLastLocation();

    // A fix counts only when it is present and not exactly at (0, 0). For example, lat 0 and lon
    // 37.6 is drawn, while lat 0 and lon 0 takes the unavailable branch.
    if (l != null && (l.getLatitude() != 0.0f || l.getLongitude() != 0.0f)) {
      this.carLocateBtn.setVisibility(View.VISIBLE);
      setSoundBtnVisible(true);
      this.gotoNavBtn.setVisibility(View.VISIBLE);

      this.mapHelper.showCarLocation(vehicle, vehicle.getLastLocation());

      if (TextUtils.isEmpty(vehicle.getLastLocation().getAddress()) || Configuration.EMULATE_EMPTY_LOCATION) {
        this.locationTextView.setText(R.string.address_loading);
        this.mapHelper.getLocationName(vehicle.getLastLocation().getLatitude(),
            vehicle.getLastLocation().getLongitude());
      } else {
        this.locationTextView.setText(vehicle.getLastLocation().getAddress());
      }

      // A timestamp of 0 or less is replaced by the current time, so the label always shows some
      // date.
      long date = vehicle.getLastLocation().getTimestamp() > 0 ?
          vehicle.getLastLocation().getTimestamp() : System.currentTimeMillis();

      this.timeView.setVisibility(View.VISIBLE);

      SimpleDateFormat format = new SimpleDateFormat(getString(R.string.data_for_date_format), Locale.getDefault());
      this.timeView.setText(format.format(new Date(date)));
    } else {
      // No usable fix: the car and navigation buttons are hidden, the text says unavailable and
      // the time label is hidden.
      this.carLocateBtn.setVisibility(View.INVISIBLE);
      setSoundBtnVisible(false);
      this.gotoNavBtn.setVisibility(View.INVISIBLE);
      this.locationTextView.setText(R.string.location_unavailable_text);
      this.timeView.setVisibility(View.INVISIBLE);
    }
    // The button visibilities may have changed above, so the labels are resynced.
    showButtonWords();
  }

  private void showButtonWords() {
    // Needs the views found in onViewCreated; call it after every change to these four buttons'
    // visibility.
    carLocateWord.setVisibility(carLocateBtn.getVisibility());
    userLocateWord.setVisibility(userLocateBtn.getVisibility());
    updateDataWord.setVisibility(updateDataBtn.getVisibility());
    gotoNavWord.setVisibility(gotoNavBtn.getVisibility());
  }

  @Subscribe
  public void handleMessage(String message) {
    // A map-type change swaps helpers and redraws everything. A style change only restyles the
    // current helper and redraws.
    if (message.equals(SettingsFragment.EVENT_MAP_CHANGED)) {
      if (mapHelper != null) {
        // The old helper is disabled before initMapHelper replaces the reference; otherwise it
        // would stay enabled beside the new one.
        mapHelper.disable();
      }

      initMapHelper();
      this.mapHelper.enable();
      this.mapHelper.updateMapStyle();
      // The new map starts empty, so the car, and the user if known, are drawn again on it.
      displayCarLocation(VehicleManager.instance().getCurrentVehicle());

      if (currentLocation != null) {
        this.mapHelper.showUserLocation((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude());
      }
    } else if (message.equals(SettingsFragment.EVENT_MAP_STYLE_CHANGED)) {
      this.mapHelper.updateMapStyle();
      displayCarLocation(VehicleManager.instance().getCurrentVehicle());

      if (currentLocation != null) {
        this.mapHelper.showUserLocation((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude());
      }
    }
  }

  @Subscribe
  public void handleMessage(Message message) {
    // For a Message whose what is 2, the update button shows progress and loses its listener, so
    // taps do nothing until commandQueueCompleted restores it.
    if (message.what == 2) {
      this.updateDataBtn.setBackgroundResource(R.drawable.ic_map_btn);
      this.updateProgress.setVisibility(View.VISIBLE);
      this.updateDataBtn.setOnClickListener(null);
    }
  }

  @Subscribe
  public void commandQueueCompleted(Integer commandQueue) {
    // Only the REQUEST_UPDATE_VEHICLE_INFO queue restores the button; any other queue id is
    // ignored.
    if (commandQueue.intValue() == ru.pririnor.cobra.network.Constants.REQUEST_UPDATE_VEHICLE_INFO) {
      this.updateProgress.setVisibility(View.INVISIBLE);
      updateDataBtn.setBackgroundResource(R.drawable.update_location_data_selector);
      updateDataBtn.setOnClickListener(updateDataBtnClickListener);
    }
  }

  @Subscribe
  public void vehicleChanged(Vehicle vehicle) {
    // In event mode the map keeps showing its event, whichever vehicle is current.
    if (event != null) {
      return;
    }
    // Theft is checked first, so it wins over the access level. A managed level of 1 or less, or
    // exactly 4, also hides the map. Every other level shows it.
    if (vehicle.isTheft()) {
      // The three hiding branches differ only in the placeholder text.
      this.content.setVisibility(View.INVISIBLE);
      theftAutoPlaceholder.setVisibility(View.VISIBLE);
      theftAutoPlaceholder.setText(R.string.theft_mode);
    } else if (vehicle.isManaged() <= 1) {
      this.content.setVisibility(View.INVISIBLE);
      theftAutoPlaceholder.setVisibility(View.VISIBLE);
      theftAutoPlaceholder.setText(R.string.required_access_level_full);
    } else if (vehicle.isManaged() == 4) {
      this.content.setVisibility(View.INVISIBLE);
      theftAutoPlaceholder.setVisibility(View.VISIBLE);
      theftAutoPlaceholder.setText(R.string.service_unavailable_for_account);
    } else {
      this.content.setVisibility(View.VISIBLE);
      theftAutoPlaceholder.setVisibility(View.INVISIBLE);

      // The map is cleared first, so the previous vehicle's marker and zones do not remain under
      // the new ones.
      this.mapHelper.clearMap();

      if (currentLocation != null) {
        this.mapHelper.showUserLocation((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude());
      }

      displayCarLocation(vehicle);
      // Runs after displayCarLocation; both end in setSoundBtnVisible, which only reads the
      // config.
      initMapInfoView();
      // The zones last loaded for it; geoZonesLoaded draws the ones that the vehicle's loads bring.
      mapHelper.showGeoZones(VehicleManager.instance().getGeoZones(vehicle));
    }
  }

  @Subscribe
  public void geoZonesLoaded(GetGeozones response) {
    if (progressDialog != null) {
      // Null unless onCreateNewGeofence showed a dialog. Zone lists that come from other requests
      // also dismiss it.
      progressDialog.dismiss();
    }

    List<GeoZone> geoZones = response.getItems();

    // An empty list leaves the cached zones untouched, but it still goes to showGeoZones.
    if (geoZones.size() > 0) {
      VehicleManager.instance().setGeoZones(geoZones, response.getVehicle());
    }
    mapHelper.showGeoZones(geoZones);
  }

  @Subscribe
  public void geocodeReceived(GeocodeResult geocodeResult) {
    // Null or empty addresses both show the unknown text rather than a blank label.
    if (!TextUtils.isEmpty(geocodeResult.getAddress())) {
      this.locationTextView.setText(geocodeResult.getAddress());
    } else {
      this.locationTextView.setText(R.string.address_unknown);
    }

    this.locationTextView.updateScroll();
  }

  // ---------------- Methods For Event and Car Click -------------------

  private View.OnClickListener carLocateClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Vehicle current = VehicleManager.instance().getCurrentVehicle();

      // Reads the current vehicle's last location at tap time, not the point drawn earlier; it
      // expects that vehicle and its location to be non-null.
      mapHelper.animateTo(current.getLastLocation().getLatitude(), current.getLastLocation().getLongitude());
    }
  };
  private View.OnClickListener userLocateClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // With a known fix it only centres the map. Without one it starts the permission check,
      // which ends in startRequestLocationUpdates drawing the user if a fix exists.
      if (currentLocation != null) {
        mapHelper.animateTo((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude());
      } else {
        BaseMapFragmentPermissionsDispatcher.startRequestLocationUpdatesWithPermissionCheck(BaseMapFragment.this);
      }
    }
  };
  private View.OnClickListener gotoNavClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onRouteClick();
    }
  };
  private View.OnClickListener updateDataBtnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Vehicle vehicle = VehicleManager.instance().getCurrentVehicle();
      // Asks the server to refresh the current vehicle; the progress state is handled by the
      // Message and Integer subscribers.
      VolleyManager.executeRequestUpdateVehicleInfoWithLocalize(vehicle);

      // Each tap re-registers for updates while the client is connected. onLocationChanged
      // removes them again after the next fix.
      if (googleApiClient.isConnected()) {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, BaseMapFragment.this);
      }
    }
  };

  @Override
  public void onSignalsClick() {
    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    };

    UIUtils.showDialog(getActivity(), getString(R.string.warning), getString(R.string.enable_signals_prompt),
        R.string.yes, buttonListener, android.R.string.cancel, null);

  }

  @Override
  public void onRouteClick() {
    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // show(ft, ...) commits this transaction, so the dialog sits on the back stack and Back
        // closes it.
        ft.addToBackStack(null);

        NavigationDialogFragment newFragment = NavigationDialogFragment.newInstance(
            currentLocation != null ? currentLocation.getLatitude() : 0, currentLocation != null ? currentLocation.getLongitude() : 0);
        newFragment.show(ft, "navDialog");
      }
    };

    UIUtils.showDialog(getActivity(), getString(R.string.warning), getString(R.string.enable_nav_prompt),
        R.string.yes, buttonListener, android.R.string.cancel, null);
  }

  @Override
  public void onParkingClick() {
    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    };

    UIUtils.showDialog(getActivity(), getString(R.string.warning), getString(R.string.enable_parking_mode_prompt),
        R.string.yes, buttonListener, android.R.string.cancel, null);
  }

  // ---------------- Implementation For Google API Client -------------------

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    // The result's own text names its status code; its error message may be null.
    Log.d("GoogleApiClient", connectionResult.toString());
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Runs on every connect, including reconnects started by createGoogleApiClient, and always
    // goes through the permission check.
    requestLocationUpdates();
  }

  @Override
  public void onConnectionSuspended(int i) {
    // ignore
  }

  // ---------------- Methods For Updating Location -------------------

  public void requestLocationUpdates() {
    // With the permission held, this calls startRequestLocationUpdates at once. Otherwise it asks,
    // and the answer arrives in onRequestPermissionsResult.
    BaseMapFragmentPermissionsDispatcher.startRequestLocationUpdatesWithPermissionCheck(BaseMapFragment.this);
  }

  @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
  public void startRequestLocationUpdates() {
    // Runs only once fine location is granted, and only on a connected client (onConnected runs it
    // again). The last known location may be null, which keeps the user button hidden.
    if (!googleApiClient.isConnected()) {
      return;
    }
    currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

    // The user button follows whether a last fix exists, and its label follows it.
    userLocateBtn.setVisibility(currentLocation != null ? View.VISIBLE : View.INVISIBLE);
    showButtonWords();

    if (currentLocation != null) {
      mapHelper.showUserLocation((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude());
    }

    // Each fix after this arrives in onLocationChanged, which removes the registration again.
    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, BaseMapFragment.this);
  }

  public void stopLocationUpdates() {
    // Removing updates on a client that is not connected is skipped.
    if (googleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    // Any fix proves the user can be located, so the button is shown without checking accuracy.
    userLocateBtn.setVisibility(View.VISIBLE);
    showButtonWords();

    mapHelper.showUserLocation((float) location.getLatitude(), (float) location.getLongitude());

    // The copy constructor keeps the stored fix independent of the object the API passed in.
    currentLocation = new Location(location);

    if (currentLocation.getAccuracy() < ALLOWED_ACCURACY_IN_METERS) {
      requiredLocationUpdates = false;
    }

    // One fix per registration: the update button, the user button and onConnected register again.
    stopLocationUpdates();
  }

  // ---------------- Subscribers -------------------

  @Subscribe
  public void pushMessageReceived(PushMessage message) {
    // In event mode a push message does not replace the event's display.
    if (event == null) {
      displayCarLocation(VehicleManager.instance().getCurrentVehicle());
    }
  }

  @Subscribe
  public void pendingRequestsChanged(PendingRequestsChanged message) {
    Vehicle vehicle = VehicleManager.instance().getCurrentVehicle();

    // With no current vehicle the pending line is left as it was.
    if (vehicle != null) {
      PendingRequest request = VehicleManager.instance().getPendingRequests(vehicle);

      if (request != null) {
        // A pending request shows its title and animates the dots; none clears the text and stops
        // them.
        pendingRequestTextView.setText(request.getTitle());
        pendingDotsTextView.start();
      } else {
        pendingRequestTextView.setText("");
        pendingDotsTextView.stop();
      }
    }
  }

  // ---------------- Permissions -------------------

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the result to the dispatcher, which runs the matching @NeedsPermission method if the
    // permission was granted.
    BaseMapFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
  public void validateWritePermission() {
    // Runs once write access is held and re-enables whichever helper is active.
    mapHelper.enable();
  }

  // ---------------- NewGeofenceDialogFragment Callbacks -------------------

  @Override
  public void onCreateNewGeofence(String geofenceName, int radius, LatLng latLng) {
    // Stays up until geoZonesLoaded dismisses it after the zone list is refetched.
    progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));

    GeoZone zone = new GeoZone();
    zone.setName(geofenceName);
    zone.setRadius(radius);
    zone.setLatitude(latLng.latitude);
    zone.setLongitude(latLng.longitude);
    // The zone belongs to the current vehicle, is permanent and uses the "ZONE_OUT" event.
    zone.setVehicleId(VehicleManager.instance().getCurrentVehicle().getId());
    zone.setPermanent(true);
    zone.setGeofenceEvent("ZONE_OUT");

    // The add response is posted to onAddGeofence, which chains the zone refetch.
    VolleyManager.execute(new AddGeofence(zone));
  }

  @Subscribe
  public void onAddGeofence(AddGeofence geofence) {
    // Refetches the current vehicle's zones; geoZonesLoaded then caches them, dismisses the dialog
    // and redraws.
    VolleyManager.execute(new GetGeozones(VehicleManager.instance().getCurrentVehicle()));
  }

  /**
   * The callback given to both helpers; it does nothing here.
   */
  private MyLocationEnableListener listener = new MyLocationEnableListener() {
    @Override
    public void myLocationEnabled() {

    }
  };

  public interface MapInteractionListener {
    /**
     * Gets the map point picked for a new geofence.
     */
    void didNewGeofenceAreaSelected(LatLng loc);
  }

  public interface MyLocationEnableListener {
    void myLocationEnabled();
  }

  private MapInteractionListener mapInteractionListener = new MapInteractionListener() {
    @Override
    public void didNewGeofenceAreaSelected(LatLng loc) {
      // Opens the dialog for the picked point as a child fragment; this fragment implements its
      // listener, and onCreateNewGeofence handles the name and radius it returns.
      NewGeofenceDialogFragment fragment = NewGeofenceDialogFragment.newInstance(loc);
      fragment.show(getChildFragmentManager(), "new_geofence");
    }
  };
}
