package ru.pririnor.cobra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.MainActivity;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.utils.DemoUtils;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.VehicleManager;
import ru.pririnor.cobra.utils.Tabs;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowPlayServices.class)
public class TmpMainActivitySmokeTest {

    private void idle() throws Exception {
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
    }

    @Test
    public void opens() throws Exception {
        App.instance.isDemo = true;
        Settings.instance.setToken("autoconnex_demo_token");
        java.util.List<Vehicle> vs = DemoUtils.getDemoVehicles();
        for (Vehicle v : vs) v.setContractNumber("C" + v.getId());
        VehicleManager.instance().setVehicles(vs);
        VehicleManager.instance().setCurrentVehicle(VehicleManager.instance().getVehicles().get(0));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(a.getSupportActionBar().getCustomView() instanceof Spinner);
        Spinner sp = (Spinner) a.getSupportActionBar().getCustomView();
        System.out.println("spinner shown=" + sp.isShown() + " count=" + sp.getCount() + " sel=" + sp.getSelectedItemPosition());
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(a.findViewById(R.id.control_tab_text).isSelected());
        ViewGroup ind = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_pager_indicator)).getChildAt(0);
        for (int i = 0; i < ind.getChildCount(); i++) System.out.println("tab " + ((TextView) ind.getChildAt(i)).getText());
        ind.getChildAt(3).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(a.findViewById(R.id.insurance_tab_text).isSelected());
        a.findViewById(R.id.map_tab_text).performClick();
        assertEquals(0, pager.getCurrentItem());
        RecyclerView rv = a.findViewById(R.id.menu_recycler_list);
        System.out.println("menu rows=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View t = rv.getChildAt(i).findViewById(R.id.title);
            System.out.println("row " + (t instanceof TextView ? ((TextView) t).getText() : "?"));
        }
        Vehicle second = VehicleManager.instance().getVehicles().get(1);
        rv.getChildAt(1).findViewById(R.id.content_layout).performClick();
        idle();
        assertEquals(second, VehicleManager.instance().getCurrentVehicle());
        assertEquals(second.getId(), Settings.instance.getLastVehicleId());
        System.out.println("spinner sel=" + sp.getSelectedItemPosition());
        // All cars
        rv.getChildAt(3).findViewById(R.id.content_layout).performClick();
        idle();
        System.out.println("title=" + a.getSupportActionBar().getTitle() + " customShown=" + sp.isShown());
        // sections
        java.util.List<ru.pririnor.cobra.menu.MenuItem> items = ((ru.pririnor.cobra.adapters.MenuRecAdapter) rv.getAdapter()).getItems();
        for (int i = 5; i < items.size() - 1; i++) {
            System.out.println("section " + items.get(i).getName());
            a.menuItemClicked(items.get(i));
            idle();
            System.out.println("section title=" + a.getSupportActionBar().getTitle());
        }
        a.menuItemClicked(items.get(items.size() - 1));
        a.menuItemClicked((ru.pririnor.cobra.menu.VehicleMenuItem) items.get(0));
        idle();
        System.out.println("back to main title=" + a.getSupportActionBar().getTitle() + " customShown=" + sp.isShown() + " pager=" + a.findViewById(R.id.pager));
        idle();
        System.out.println("next activity=" + shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void noVehicles() throws Exception {
        App.instance.isDemo = true;
        Settings.instance.setToken("autoconnex_demo_token");
        VehicleManager.instance().setVehicles(new java.util.ArrayList<Vehicle>());
        VehicleManager.instance().setCurrentVehicle(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        System.out.println("novehicles title=" + a.getSupportActionBar().getTitle());
        assertNull(a.findViewById(R.id.pager));
    }
}
