/*
 * Robolectric tests of the Map tab with the OSM map type: each test first calls openMapTab, which
 * logs in as a seeded user, opens tab 0 and keeps the BaseMapFragment in map. The expected car
 * data comes from AppTestBase's server object (server.vehicle), whose last_location, pending and
 * events the tests read. Pushes queued by the server are handed back through deliver. Map state is
 * read from the osmdroid overlays (markerAt) and the map centre (assertCentre). Both checks follow
 * settle, which runs the main looper for two seconds so animations can finish.
 */
package ru.pririnor.cobra.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.activities.MainActivity;
import ru.pririnor.cobra.constants.Constants;
import ru.pririnor.cobra.models.PackageInfoWrapper;
import ru.pririnor.cobra.utils.Settings;

/**
 * The Map tab on the OSM map (Settings map_type = Constants.PREF_MAP_OSM): the car, the user, the
 * buttons, the update and the route to the car.
 */
public class MapTabTest extends AppTestBase {

    private MainActivity main;
    private BaseMapFragment map;

    /**
     * Denies storage so the no-permission overlay can be checked. Then it checks the car marker,
     * its timestamp and geocoded address, a user fix passed straight to onLocationChanged, and
     * both centring buttons.
     */
    @Test
    public void showsTheCarWithTimeAndGeocodedAddressAndTheUserAndCentresOnEither() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMapTab(5003);
        // The OSM map asks for storage first; the grant takes its notice away.
        assertEquals(View.VISIBLE, view(R.id.osm_no_permission_overlay).getVisibility());
        click(view(R.id.osm_ask_write_permission));
        grantAsked(main);
        assertEquals(View.GONE, view(R.id.osm_no_permission_overlay).getVisibility());
        // The car's expected position and time are read from the server's record, so the checks
        // hold for whatever 5003 is seeded with.
        JSONObject last = server.vehicle(5003).getJSONObject("last_location");
        double carLat = last.getDouble("latitude"), carLon = last.getDouble("longitude");
        MapView osm = view(R.id.osm_map_view);
        TextView address = view(R.id.location_view);

        assertTrue("car marker", markerAt(osm, carLat, carLon));
        // Built with the app's own data_for_date_format and the default locale, as the date view
        // should show it; the timestamp goes straight into Date, so it is taken as milliseconds.
        String time = new SimpleDateFormat(main.getString(R.string.data_for_date_format), Locale.getDefault())
                .format(new Date(last.getLong("timestamp")));
        assertEquals(time, this.<TextView>view(R.id.data_date_view).getText().toString());
        // 5003 has no stored address: the geocoder names the coordinates.
        waitFor("geocoded address", () -> address.getText().toString().startsWith("Россия, 55.7963"));

        // No fix yet (Play services never connect here): the user's button leaves the map on the car.
        click(view(R.id.user_locate_btn));
        assertCentre(osm, carLat, carLon);
        // The fix goes straight into the fragment's onLocationChanged, with no location client
        // involved; the user marker must then stand at exactly these coordinates.
        Location fix = new Location("fused");
        fix.setLatitude(55.7000);
        fix.setLongitude(37.5000);
        fix.setAccuracy(10);
        map.onLocationChanged(fix);
        assertTrue("user marker", markerAt(osm, 55.7000, 37.5000));
        assertEquals(View.VISIBLE, view(R.id.user_locate_btn).getVisibility());

        click(view(R.id.user_locate_btn));
        assertCentre(osm, 55.7000, 37.5000);
        // After centring on the user, the car button must bring the centre back, so each button is
        // shown to move the map.
        click(view(R.id.car_locate_btn));
        assertCentre(osm, carLat, carLon);
    }

    /**
     * Taps update until a push brings a fix. It then expects the car marker at the fix, the old
     * marker gone, the map centred on the fix and a geocoded address.
     */
    @Test
    public void updateLocatesTheCarAndMovesItsMarker() throws Exception {
        openMapTab(5001);
        MapView osm = view(R.id.osm_map_view);
        JSONObject old = server.vehicle(5001).getJSONObject("last_location");
        assertTrue(markerAt(osm, old.getDouble("latitude"), old.getDouble("longitude")));

        // The unit carries out what was sent by its next report (GetVehicleInfo, sent in the same
        // batch); if the report came first, the next tap on update brings it.
        JSONObject fix = null;
        // At most two taps; the loop ends as soon as a push has given a fix, and if neither tap
        // brings one the assertNotNull below fails.
        for (int tap = 0; tap < 2 && fix == null; tap++) {
            view(R.id.update_data_btn).performClick();
            // Checked straight after performClick, before the looper runs, so the progress view
            // must already be visible when the click returns.
            assertEquals("spinner while batch 2 runs", View.VISIBLE, view(R.id.update_progress).getVisibility());
            waitFor("batch 2", () -> view(R.id.update_progress).getVisibility() == View.INVISIBLE);
            assertTrue("command 143 sent", sent(5001, 143));
            // Each push is URL-encoded JSON text; its data.location is kept as the fix, so when
            // several pushes arrive the last one's fix is the one expected.
            for (String push : server.takePushes()) {
                // The push service brings the unit's report with its fix.
                fix = new JSONObject(URLDecoder.decode(push, "UTF-8")).getJSONObject("data").getJSONObject("location");
                // The push is delivered undecoded; the decoding above only reads the expected fix.
                deliver(push);
            }
        }
        assertNotNull("the unit reported a fix", fix);
        double lat = fix.getDouble("latitude"), lon = fix.getDouble("longitude");
        // optDouble gives NaN for a missing coordinate, and NaN never lies within 1e-4, so then
        // only the new marker is required.
        waitFor("marker moved", () -> markerAt(osm, lat, lon) && !markerAt(osm, old.optDouble("latitude"), old.optDouble("longitude")));
        assertCentre(osm, lat, lon);
        // The fix has no address: the geocoder names it.
        TextView address = view(R.id.location_view);
        waitFor("geocoded address", () -> address.getText().toString().startsWith("Россия, "));
    }

    /**
     * Installs three navigation apps, taps route, confirms the dialog and expects the apps listed
     * in this order. It then checks that Google Maps gets a google.navigation intent with the
     * car's coordinates.
     */
    @Test
    public void routeListsTheInstalledNavigatorsAndHandsOneTheCar() throws Exception {
        install("ru.yandex.yandexmaps", "Яндекс Карты");
        install("ru.yandex.yandexnavi", "Яндекс Навигатор");
        install("com.google.android.apps.maps", "Google Maps");
        openMapTab(5001);

        click(view(R.id.goto_nav_btn));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the dialog the route button opened; only after this is the navDialog fragment
        // awaited.
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("navigation dialog", () -> main.getSupportFragmentManager().findFragmentByTag("navDialog") != null);
        NavigationDialogFragment dialog = (NavigationDialogFragment) main.getSupportFragmentManager().findFragmentByTag("navDialog");
        GridView grid = dialog.getView().findViewById(R.id.share_list_view);
        waitFor("apps listed", () -> grid.getAdapter().getCount() == 3);
        assertEquals("Яндекс Карты", ((PackageInfoWrapper) grid.getAdapter().getItem(0)).title);
        assertEquals("Яндекс Навигатор", ((PackageInfoWrapper) grid.getAdapter().getItem(1)).title);
        assertEquals("Google Maps", ((PackageInfoWrapper) grid.getAdapter().getItem(2)).title);

        // Position and id 2 select the Google Maps entry; no item view is passed.
        grid.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        Uri uri = intent.getData();
        assertEquals("google.navigation", uri.getScheme());
        // The scheme-specific part reads ll=lat,lon; after the ll= prefix it splits on the comma,
        // so ll=55.75,37.61 gives 55.75 and 37.61.
        String[] ll = uri.getSchemeSpecificPart().substring("ll=".length()).split(",");
        JSONObject car = server.vehicle(5001).getJSONObject("last_location");
        // 1e-4 degrees, about 11 m of latitude, leaves room for the coordinates being rounded in
        // the URI.
        assertEquals(car.getDouble("latitude"), Double.parseDouble(ll[0]), 1e-4);
        assertEquals(car.getDouble("longitude"), Double.parseDouble(ll[1]), 1e-4);
    }

    /**
     * The map type is put in Settings before openMain, so it is already there when MainActivity
     * starts. A filled data date text is the sign that the car's data has arrived.
     */
    private void openMapTab(int vehicleId) {
        Settings.instance.set(Settings.PREF_MAP_TYPE, Constants.PREF_MAP_OSM);
        main = openMain("ivanov", "ivanov123", vehicleId);
        map = openTab(main, 0, BaseMapFragment.class);
        settle();
        waitFor("car marker", () -> !this.<TextView>view(R.id.data_date_view).getText().toString().isEmpty());
    }

    /**
     * The cast is unchecked, so a wrong view type fails with ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) map.getView().findViewById(id);
    }

    /** Lets the map's animations run to their end. */
    private static void settle() {
        // idleFor advances the main looper's clock by two seconds and runs every task due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * True when any itemized overlay holds an item within 1e-4 degrees of both coordinates;
     * overlays of other kinds are skipped.
     */
    private static boolean markerAt(MapView osm, double lat, double lon) {
        for (Overlay overlay : osm.getOverlays()) {
            if (overlay instanceof ItemizedOverlay) {
                ItemizedOverlay<?> items = (ItemizedOverlay<?>) overlay;
                for (int i = 0; i < items.size(); i++) {
                    IGeoPoint point = items.getItem(i).getPoint();
                    if (Math.abs(point.getLatitude() - lat) < 1e-4 && Math.abs(point.getLongitude() - lon) < 1e-4) return true;
                }
            }
        }
        return false;
    }

    /** Within a few pixels of the point: the map centres on whole pixels. */
    private static void assertCentre(MapView osm, double lat, double lon) {
        settle();
        // 0.005 degrees is about 550 m of latitude, the room left for centring on whole pixels.
        assertEquals(lat, osm.getMapCenter().getLatitude(), 0.005);
        assertEquals(lon, osm.getMapCenter().getLongitude(), 0.005);
    }

    /** Whether the server got the command: still pending, or carried out (an event). */
    private boolean sent(int vehicleId, int command) throws Exception {
        // Looks through pending, then events. A pending entry carries command_id and an event
        // carries event_code; optInt falls back from one to the other and gives 0 when neither is
        // present.
        JSONObject v = server.vehicle(vehicleId);
        for (String key : new String[]{"pending", "events"}) {
            JSONArray list = v.getJSONArray(key);
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                if (o.optInt("command_id", o.optInt("event_code")) == command) return true;
            }
        }
        return false;
    }

    /**
     * Registers the package with the shadow package manager under a fixed nonLocalizedLabel, the
     * title the navigation list is expected to show.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
