/*
 * Robolectric tests of geofence zones, checked against what the base class's server stores. One
 * test opens the zone list from the services section, edits one zone, deletes another through its
 * confirmation dialog, and checks the server after going back. The other shows the new-zone dialog
 * on the map page and checks when its OK button is enabled and which zone is added. Both tests
 * start from mainWithZones, which waits until the current vehicle's two zones are loaded. Rows are
 * read through row, which looks up the view holder at an adapter position.
 */
package ru.pririnor.cobra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.ui.fragments.BaseMapFragment;
import ru.pririnor.cobra.ui.fragments.NewGeofenceDialogFragment;
import ru.pririnor.cobra.utils.VehicleManager;

public class GeofenceActivityTest extends AppTestBase {

    @Test
    public void servicesOpenTheZonesWhichAreEditedAndDeleted() throws Exception {
        MainActivity main = mainWithZones();
        openSection(main, R.string.vehicle_services);
        GeofenceActivity zones = openService(main, main.getString(R.string.geofence_zones), GeofenceActivity.class);

        RecyclerView list = zones.findViewById(R.id.geofence_settings_list);
        // mainWithZones waited for two zones, so the list must show exactly two rows, in the order
        // the manager holds them.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Дом", this.<EditText>row(list, 0, R.id.title_edit_text).getText().toString());
        assertEquals("300", this.<EditText>row(list, 0, R.id.radius_edit_text).getText().toString());
        assertEquals("Москва, Красная площадь, 1", this.<TextView>row(list, 0, R.id.zone_address).getText().toString());
        assertEquals("Работа", this.<EditText>row(list, 1, R.id.title_edit_text).getText().toString());

        // An edit made before another zone's delete stays, to be saved on leaving.
        this.<EditText>row(list, 0, R.id.title_edit_text).setText("Дача");
        // Deleting asks for confirmation, and the positive button of the latest dialog confirms
        // it. The server must then keep a single zone for vehicle 5001.
        click(row(list, 1, R.id.delete_zone_button));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("zone deleted", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, server.vehicle(5001).getJSONArray("geofences").length());

        // Only the second row was deleted, so position 0 is still the zone renamed above. A radius
        // too large for an int is typed first and then replaced, so only the last text, 250, may
        // reach the server.
        this.<EditText>row(list, 0, R.id.radius_edit_text).setText("3000000000");
        this.<EditText>row(list, 0, R.id.radius_edit_text).setText("250");
        this.<CheckBox>row(list, 0, R.id.show_on_map_checkbox).setChecked(false);
        // Edits are checked on the server only after going back finishes the activity. Name,
        // radius and map flag must all match what was typed on the list.
        zones.onBackPressed();
        waitFor("saved and closed", zones::isFinishing);
        JSONObject zone = server.vehicle(5001).getJSONArray("geofences").getJSONObject(0);
        assertEquals("Дача", zone.getString("name"));
        assertEquals(250, zone.getInt("radius"));
        assertFalse(zone.getBoolean("is_show_on_map"));
    }

    /** The dialog the Google map's long press opens (that map does not draw here), on the Map tab. */
    @Test
    public void newZoneNeedsATitleAndARadiusThenIsAdded() throws Exception {
        BaseMapFragment map = page(mainWithZones(), BaseMapFragment.class);
        // The dialog is built with the coordinates a long press would pass and is shown from the
        // map page's child fragment manager.
        NewGeofenceDialogFragment dialog = NewGeofenceDialogFragment.newInstance(new LatLng(55.7400, 37.6000));
        dialog.show(map.getChildFragmentManager(), "new_geofence");
        // Idling the main looper runs the pending fragment transaction, so getDialog below returns
        // the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is the AndroidX AlertDialog; BUTTON_POSITIVE is the DialogInterface constant
        // shared by both AlertDialog classes.
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog.getDialog();
        Button ok = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText title = alert.findViewById(R.id.geofence_title);
        EditText radius = alert.findViewById(R.id.geofence_radius);

        // OK must track both fields on every change. With a title and radius 0 it stays disabled,
        // with 150 it is enabled, and clearing the title disables it again.
        assertFalse("nothing given", ok.isEnabled());
        title.setText("Парковка");
        assertFalse("no radius", ok.isEnabled());
        radius.setText("0");
        assertFalse("radius 0", ok.isEnabled());
        radius.setText("150");
        assertTrue("title and radius", ok.isEnabled());
        title.setText("");
        assertFalse("no title", ok.isEnabled());
        title.setText("Парковка");

        click(ok);
        // The new zone comes after the two loaded ones, so a zone count of 3 in the manager marks
        // the reload after the add.
        waitFor("zones reloaded", () -> VehicleManager.instance().getGeoZones(VehicleManager.instance().getCurrentVehicle()).size() == 3);
        JSONArray zones = server.vehicle(5001).getJSONArray("geofences");
        // Index 2 is the added zone, and its coordinates must match the LatLng given to
        // newInstance within 1e-6. The permanent flag and the ZONE_OUT event are not entered in
        // the dialog, yet are expected on the stored zone.
        JSONObject added = zones.getJSONObject(2);
        assertEquals("Парковка", added.getString("name"));
        assertEquals(150, added.getInt("radius"));
        assertEquals(55.74, added.getDouble("lat"), 1e-6);
        assertEquals(37.60, added.getDouble("lng"), 1e-6);
        assertTrue(added.getBoolean("is_permanent"));
        assertEquals("ZONE_OUT", added.getString("geofence_event"));
    }

    /** The main screen once the current vehicle's config and zones have arrived (batch 2 of the Control tab). */
    private static MainActivity mainWithZones() {
        MainActivity main = openMain("ivanov", "ivanov123", 5001);
        waitFor("zones", () -> VehicleManager.instance().getGeoZones(VehicleManager.instance().getCurrentVehicle()).size() == 2);
        return main;
    }

    /**
     * The unchecked cast lets callers choose the view type through an explicit type argument. A
     * position with no bound view holder gives null here, and the call then fails with a
     * NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T row(RecyclerView list, int position, int id) {
        return (T) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
