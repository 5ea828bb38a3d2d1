package ru.pririnor.cobra.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.activities.MainActivity;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.ui.fragments.FragmentInsuranceRates.InsuranceType;

/**
 * The driving rating tab, against the telematics stand-in, which sums the vehicle's trips that
 * began in the asked period (from/to in seconds).
 */
public class InsuranceTest extends AppTestBase {

    private static final long HOUR = 3600;
    private static final long DAY = 24 * HOUR;

    private MainActivity main;
    private InsuranceFragment insurance;

    /** 5001's seeded trips: 3 h, 27 h, 75 h, 400 h and 2500 h ago. */
    @Test
    public void showsTheScoreAndItsPartsForEachPeriod() {
        openRatingTab(5001);
        // A year: 48 harsh events (speeding twice) over 500.9 km cost 10 points.
        waitFor("gauge", () -> "90".equals(text(insurance.getView(), R.id.rate_percent_view)));
        assertEquals(main.getString(R.string.rate_great), text(insurance.getView(), R.id.rate_text));
        waitForKm(InsuranceType.DAY, "18");
        waitForKm(InsuranceType.WEEK, "70");
        waitForKm(InsuranceType.MONTH, "190");
        waitForKm(InsuranceType.YEAR, "500");
        assertEquals("30 %\nскидка", text(page(InsuranceType.WEEK).getView(), R.id.discount_rate_view));
        // The counters follow the page shown: the week first, then the day.
        assertEquals("3 3 1", counters());
        ((ViewPager) insurance.getView().findViewById(R.id.pager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 2 0", counters());
    }

    /** Trips just inside and just outside each period (1, 2, 4, ... km, each distance once). */
    @Test
    public void eachPeriodCountsTheTripsThatBeganWithinIt() throws Exception {
        trips(5001, 23 * HOUR, 1000, 25 * HOUR, 2000, 7 * DAY - HOUR, 4000, 7 * DAY + HOUR, 8000,
                30 * DAY - HOUR, 16000, 30 * DAY + HOUR, 32000, 365 * DAY - HOUR, 64000, 365 * DAY + HOUR, 128000);
        openRatingTab(5001);
        waitForKm(InsuranceType.DAY, "1");
        waitForKm(InsuranceType.WEEK, "7");
        waitForKm(InsuranceType.MONTH, "31");
        waitForKm(InsuranceType.YEAR, "127");
    }

    /**
     * A day with no trips is asked again a day further back each time, up to five days. Switching
     * vehicles shows the loader, not the previous vehicle's figures, until the new ones arrive.
     */
    @Test
    public void anEmptyDayLooksBackAtMostFiveDays() throws Exception {
        trips(5001, 5 * DAY + HOUR, 9000, 2 * DAY + HOUR, 3000);
        trips(5003, 5 * DAY + HOUR, 9000);
        openRatingTab(5001);
        waitForKm(InsuranceType.DAY, "3");

        Spinner vehicles = (Spinner) main.getSupportActionBar().getCustomView();
        SpinnerAdapter list = vehicles.getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            if (((Vehicle) list.getItem(i)).getId() == 5003) vehicles.getOnItemSelectedListener().onItemSelected(vehicles, null, i, i);
        }
        View day = page(InsuranceType.DAY).getView();
        assertEquals(View.VISIBLE, day.findViewById(R.id.loader).getVisibility());
        assertEquals(View.INVISIBLE, day.findViewById(R.id.content).getVisibility());
        waitFor("no data within five days", () -> day.findViewById(R.id.no_data_label).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, day.findViewById(R.id.loader).getVisibility());
        assertEquals(View.INVISIBLE, day.findViewById(R.id.content).getVisibility());
    }

    private void openRatingTab(int vehicleId) {
        main = openMain("ivanov", "ivanov123", vehicleId);
        insurance = openTab(main, 3, InsuranceFragment.class);
    }

    /** The rating page of the period. */
    private FragmentInsuranceRates page(InsuranceType type) {
        for (Fragment page : insurance.getChildFragmentManager().getFragments()) {
            if (page instanceof FragmentInsuranceRates && page.getArguments().getSerializable("extra_type") == type) {
                return (FragmentInsuranceRates) page;
            }
        }
        return null;
    }

    /**
     * Until the page shows the kilometres: a figure kept from an earlier visit (VehicleManager
     * keeps them for the process) may show first.
     */
    private void waitForKm(InsuranceType type, String expected) {
        waitFor(type + " " + expected + " km", () -> expected.equals(km(type)));
    }

    /** The kilometres the period's page shows, or null while it shows none. */
    private String km(InsuranceType type) {
        FragmentInsuranceRates page = page(type);
        assertNotNull(type + " page", page);
        if (page.getView().findViewById(R.id.content).getVisibility() != View.VISIBLE) return null;
        String text = text(page.getView(), R.id.odometer_value_view);
        return text.isEmpty() ? null : text.substring(0, text.indexOf(' '));
    }

    /** Braking, accelerations and cornering. */
    private String counters() {
        View view = insurance.getView();
        return text(view, R.id.ins_rate_value_1) + " " + text(view, R.id.ins_rate_value_2) + " " + text(view, R.id.ins_rate_value_3);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Replaces the vehicle's trips: pairs of (began this many seconds ago, metres), no harsh events. */
    private void trips(int vehicleId, long... agesAndMetres) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONArray trips = new JSONArray();
        for (int i = 0; i < agesAndMetres.length; i += 2) {
            trips.put(new JSONObject().put("time", now - agesAndMetres[i]).put("distance", agesAndMetres[i + 1]).put("duration", 600)
                    .put("braking", 0).put("accelerations", 0).put("cornering", 0).put("speeding", 0));
        }
        server.vehicle(vehicleId).put("trips", trips);
    }
}
