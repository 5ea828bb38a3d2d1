/*
 * Robolectric tests that log in through openMain or openDemo, drive the main screen through its
 * views, and check VehicleManager, Settings and the server's stored JSON. The side menu is read
 * through menuList, which measures and lays out the menu RecyclerView 600 by 3000 pixels so the
 * rows sought are bound children. menuTitles, menuRow and contractRow then search those children
 * by title or contract-number text. The last test calls LoginActivity.vehicleListLoaded directly
 * to check how the current vehicle is chosen from a parsed list.
 */
package ru.pririnor.cobra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.menu.VehicleMenuItem;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.VehicleList;
import ru.pririnor.cobra.ui.fragments.AboutFragment;
import ru.pririnor.cobra.ui.fragments.BaseMapFragment;
import ru.pririnor.cobra.ui.fragments.HistoryFragment;
import ru.pririnor.cobra.ui.fragments.MainFragment;
import ru.pririnor.cobra.ui.fragments.NoVehiclesFragment;
import ru.pririnor.cobra.ui.fragments.PhoneNumbersFragment;
import ru.pririnor.cobra.ui.fragments.SettingsFragment;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.VehicleManager;

/**
 * The main screen as login opens it: tabs, side menu, vehicle choice and the menu's sections.
 */
public class MainActivityTest extends AppTestBase {

    @Test
    public void opensOnTheFirstVehicleWithTheControlTabAndTheTabsSwitch() {
        MainActivity main = openMain("ivanov", "ivanov123");

        assertEquals(5001, VehicleManager.instance().getCurrentVehicle().getId());
        assertEquals(5001, ((Vehicle) ((Spinner) main.getSupportActionBar().getCustomView()).getSelectedItem()).getId());
        // The content fragment hosts the tabs, and page 1, the Control tab, is selected when the
        // screen opens.
        MainFragment tabs = (MainFragment) content(main);
        assertEquals(1, tabs.getSelectedPage());

        // Tab titles are the children of the indicator's first child. Clicking them in the order
        // 0, 2, 3, 1 tests every switch and ends back on Control, and each clicked title must be
        // selected.
        ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_pager_indicator)).getChildAt(0);
        for (int page : new int[]{0, 2, 3, 1}) {
            click(titles.getChildAt(page));
            assertEquals(page, tabs.getSelectedPage());
            assertTrue(titles.getChildAt(page).isSelected());
        }
    }

    @Test
    public void aVehicleChosenInTheMenuSwitchesEveryTabAndIsCurrentAtTheNextLogin() throws Exception {
        // 5004 is managed at level 1: the map and history tabs say so instead of showing its data.
        server.account("ivanov").put("favorite_vehicles", new JSONArray("[5001, 5004]"));
        MainActivity main = openMain("ivanov", "ivanov123");
        // The two favourites come first, then All cars, a row whose title is empty, then the
        // sections. Rows with no title view are left out by menuTitles.
        assertEquals(List.of("Toyota Camry", "ГАЗель Next", main.getString(R.string.all_cars), "",
                main.getString(R.string.vehicle_services), main.getString(R.string.settings), main.getString(R.string.phones),
                main.getString(R.string.about_app), main.getString(R.string.add_contract)), menuTitles(main));

        // Choosing a favourite in the menu makes it current and selects its row. The map and
        // history pages then show the full-access text in their placeholder.
        click(menuRow(main, "ГАЗель Next"));

        assertEquals(5004, VehicleManager.instance().getCurrentVehicle().getId());
        assertTrue(menuRow(main, "ГАЗель Next").isSelected());
        String limited = main.getString(R.string.required_access_level_full);
        for (Class<? extends Fragment> tab : List.of(BaseMapFragment.class, HistoryFragment.class)) {
            TextView placeholder = page(main, tab).getView().findViewById(R.id.theft_auto_placeholder);
            assertEquals(View.VISIBLE, placeholder.getVisibility());
            assertEquals(limited, placeholder.getText().toString());
        }
        // The control data of 5004 must arrive before the screen is destroyed. At the next login
        // the last chosen vehicle, 5004, is current again.
        waitFor("the control tab's data of 5004",
                () -> VehicleManager.instance().getVehicleInfo(VehicleManager.instance().getCurrentVehicle()) != null);

        controller(main).pause().stop().destroy();
        openMain("ivanov", "ivanov123");
        assertEquals(5004, VehicleManager.instance().getCurrentVehicle().getId());
    }

    @Test
    public void allCarsMarksUpToThreeFavouritesAndSendsThemOnLeaving() throws Exception {
        MainActivity main = openMain("ivanov", "ivanov123");
        click(menuRow(main, main.getString(R.string.all_cars)));
        ListView list = (ListView) content(main).getView();
        // The list holds the account's five vehicles, two of them already favourites.
        assertEquals(5, list.getAdapter().getCount());

        // With two favourites, marking row 2 makes a third, which appears in the menu. Marking row
        // 3 as a fourth is refused with the limit toast and stays out of the menu.
        list.performItemClick(null, 2, 0);
        assertTrue(menuTitles(main).contains("Kia Rio"));
        list.performItemClick(null, 3, 0);
        assertEquals(main.getString(R.string.favorite_cards_limit_exceed_message), ShadowToast.getTextOfLatestToast());
        assertFalse(menuTitles(main).contains("ГАЗель Next"));
        // Unmarking one makes room.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 0);

        // Leaving All cars for Settings sends the favourites to the server, which must then hold
        // 5002, 5003 and 5004. The menu lists them first, in that order.
        click(menuRow(main, main.getString(R.string.settings)));
        waitFor("SetFavoriteVehicles",
                () -> server.account("ivanov").optJSONArray("favorite_vehicles").toString().equals("[5002,5003,5004]"));
        assertEquals(List.of("Lada Vesta", "Kia Rio", "ГАЗель Next"), menuTitles(main).subList(0, 3));
    }

    @Test
    public void allCarsListsTheDemoVehicles() {
        MainActivity main = openDemo();
        click(menuRow(main, main.getString(R.string.all_cars)));
        ListView list = (ListView) content(main).getView();
        // Demo vehicles have no contract number: the row shows the reg number alone.
        assertEquals(3, list.getChildCount());
        assertEquals(((Vehicle) list.getItemAtPosition(0)).getRegNumber(),
                ((TextView) list.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void theMenuRemovesATrustedContractAndDetachesASharedOne() throws Exception {
        server.account("ivanov").put("favorite_vehicles", new JSONArray("[5002, 6001]"));
        MainActivity main = openMain("ivanov", "ivanov123");
        // Scrolled on a short drawer, the rows that showed these vehicles come back as sections, without their action.
        RecyclerView list = main.findViewById(R.id.menu_recycler_list);
        // A 600 by 150 layout holds only a few rows, so scrolling by 3000 rebinds recycled holders
        // further down. The content layout's tag tells vehicle rows from the others.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 150);
        list.scrollBy(0, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!(row.findViewById(R.id.content_layout).getTag() instanceof VehicleMenuItem))
                assertEquals(View.GONE, row.findViewById(R.id.right_action).getVisibility());
        }

        // 5002 is shared with sidorov's contract: its action shows the contract rows.
        click(menuRow(main, "Lada Vesta").findViewById(R.id.right_action));
        // Contract rows appear only after the vehicle's action is clicked. Stopping the share of
        // contract 900103 hides the vehicle's action, empties its shared_with list on the server,
        // and removes the contract row.
        View contract = contractRow(main, "900103");
        click(contract.findViewById(R.id.right_action));
        waitFor("StopShareContract", () -> menuRow(main, "Lada Vesta").findViewById(R.id.right_action).getVisibility() == View.GONE);
        assertEquals(0, server.vehicle(5002).getJSONArray("shared_with").length());
        assertNull(contractRow(main, "900103"));

        // 6001 is sidorov's, trusted to ivanov: its action removes the contract, from All cars too, and its star.
        click(menuRow(main, main.getString(R.string.all_cars)));
        click(menuRow(main, "Skoda Octavia").findViewById(R.id.right_action));
        waitFor("RemoveContract", () -> menuRow(main, "Skoda Octavia") == null);
        // The manager keeps four vehicles, and the removed vehicle's star is gone, leaving 5002 as
        // the only favourite.
        assertEquals(4, VehicleManager.instance().size());
        assertEquals(List.of(5002), VehicleManager.instance().getFavoriteVehicleIds());
        waitFor("All cars shown afresh", () -> ((ListView) content(main).getView()).getAdapter().getCount() == 4);
    }

    @Test
    public void aContractAddedFromTheMenuBringsItsVehicle() throws Exception {
        // This account starts without vehicles, and the contract is added through the SMS-code
        // flow.
        MainActivity main = openMain("petrov", "petrov123");
        click(menuRow(main, main.getString(R.string.add_contract)));
        AddContractActivity add = next(main, AddContractActivity.class);

        View sendCode = add.findViewById(R.id.send_code_button);
        View verify = add.findViewById(R.id.add_contract_button);
        // Send-code stays disabled until a contract number is typed, and verify stays disabled
        // until a code is given.
        assertFalse(sendCode.isEnabled());
        ((EditText) add.findViewById(R.id.contract_number_input)).setText("700501");
        assertFalse(verify.isEnabled());
        click(sendCode);
        // The server keeps the code it issued under the vehicle's sms_codes, keyed by login, so
        // the test reads it there.
        waitFor("SMS code", () -> server.vehicle(5001).optJSONObject("sms_codes") != null
                && server.vehicle(5001).optJSONObject("sms_codes").has("petrov"));
        ((EditText) add.findViewById(R.id.sms_code_input)).setText(server.vehicle(5001).getJSONObject("sms_codes").getString("petrov"));
        click(verify);
        waitFor("VerifyCode", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The OK result is delivered by hand. After a restart the screen shows the tabs, and the
        // new vehicle is current and first in the menu.
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        controller(main).restart().resume();
        assertTrue(content(main) instanceof MainFragment);
        assertEquals("Toyota Camry", menuTitles(main).get(0));
        assertEquals(5001, VehicleManager.instance().getCurrentVehicle().getId());
    }

    @Test
    public void settingsSwitchSoundAndMapAndOpenTheirScreens() {
        MainActivity main = openMain("ivanov", "ivanov123");
        click(menuRow(main, main.getString(R.string.settings)));
        View view = content(main).getView();
        assertTrue(content(main) instanceof SettingsFragment);

        click(view.findViewById(R.id.sounds_checkbox));
        // The default true makes a missing key read as on, so false here means the checkbox stored
        // it.
        assertFalse(Settings.instance.getBoolean("is_sound_enabled", true));

        click(view.findViewById(R.id.map_type_item));
        // In the map-type dialog, item 1 stores map_type 2 and hides the style row, and item 0
        // stores 0. Item 1 of the style dialog stores google_map_style 2, and the label shows the
        // array's second style name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, Settings.instance.getInt("map_type"));
        assertEquals(View.GONE, view.findViewById(R.id.map_style_item).getVisibility());
        click(view.findViewById(R.id.map_type_item));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, Settings.instance.getInt("map_type"));

        click(view.findViewById(R.id.map_style_item));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, Settings.instance.getInt("google_map_style"));
        assertEquals(main.getResources().getStringArray(R.array.google_map_styles)[1],
                ((TextView) view.findViewById(R.id.map_style_value)).getText().toString());

        // Each settings item must start its own activity, in turn.
        click(view.findViewById(R.id.app_diagnostic_item));
        next(main, DiagnosticActivity.class);
        click(view.findViewById(R.id.change_password_item));
        next(main, ChangePasswordActivity.class);
        click(view.findViewById(R.id.notifications_item));
        next(main, NotificationsListActivity.class);
    }

    @Test
    public void aboutShowsTheVersionAndOpensHelpAndPolicy() throws Exception {
        MainActivity main = openMain("ivanov", "ivanov123");
        click(menuRow(main, main.getString(R.string.about_app)));
        View view = content(main).getView();
        assertTrue(content(main) instanceof AboutFragment);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(((TextView) view.findViewById(R.id.version_text_view)).getText().toString().contains(version));

        click(view.findViewById(R.id.faq_btn));
        HelpInfoSessionActivity help = next(main, HelpInfoSessionActivity.class);
        assertEquals(help.getString(R.string.help_info_text), ((TextView) help.findViewById(R.id.info_text)).getText().toString());
        click(view.findViewById(R.id.policy_btn));
        PrivacyPolicyActivity policy = next(main, PrivacyPolicyActivity.class);
        assertEquals(policy.getString(R.string.privacy_policy_text), ((TextView) policy.findViewById(R.id.info_text)).getText().toString());
        // The vendor link opens as an ACTION_VIEW intent with its web address.
        click(view.findViewById(R.id.peregrin_c));
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://vendor.example/", link.getDataString());
    }

    @Test
    public void phonesListTheSupportNumbersAndDialOne() {
        MainActivity main = openMain("ivanov", "ivanov123");
        click(menuRow(main, main.getString(R.string.phones)));
        assertTrue(content(main) instanceof PhoneNumbersFragment);
        ListView list = content(main).getView().findViewById(R.id.listview);
        // A header row, then one row per number: "+7 495 000 00 01, 8 800 000 00 00" gives two.
        assertEquals(4, list.getAdapter().getCount());
        // The group's heading comes under its last number.
        View last = list.getChildAt(2);
        // Here row 2 is the group's last number, so its description view must lie below its number
        // view.
        assertTrue(last.findViewById(R.id.phone_numer_description_text_view).getTop() > last.findViewById(R.id.phone_numer_text_view).getTop());

        // Clicking row 2 dials the second number split from the shared entry.
        list.performItemClick(null, 2, 0);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:8 800 000 00 00", call.getDataString());
    }

    @Test
    public void anAccountWithoutVehiclesSeesNoVehicles() {
        // A vehicle left from an earlier session in this process.
        VehicleManager.instance().setCurrentVehicle(new Vehicle());
        MainActivity main = openMain("petrov", "petrov123");
        // The stale vehicle is cleared, the action bar shows the app name, and All cars is the
        // menu's first title.
        assertTrue(content(main) instanceof NoVehiclesFragment);
        assertNull(VehicleManager.instance().getCurrentVehicle());
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle().toString());
        assertEquals(main.getString(R.string.all_cars), menuTitles(main).get(0));
    }

    /** The menu's rows, laid out as the open drawer shows them. */
    private static RecyclerView menuList(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.menu_recycler_list);
        // Exact 600 by 3000 specs give the rows these tests seek room to be laid out as children.
        // The layout is redone on each call, so an earlier scroll or short layout does not hide
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        return list;
    }

    private static List<String> menuTitles(MainActivity main) {
        // Rows without a title view are skipped, so titles follow display order among titled rows
        // only.
        RecyclerView list = menuList(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * Returns the content layout, the view that takes the click, of the first row whose title
     * equals the text exactly. It returns null when no row matches, which tests use to check that
     * a row is gone.
     */
    private static View menuRow(MainActivity main, String title) {
        RecyclerView list = menuList(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(title)) return list.getChildAt(i).findViewById(R.id.content_layout);
        }
        return null;
    }

    /**
     * Unlike menuRow this returns the whole row, so callers can reach its right_action.
     */
    private static View contractRow(MainActivity main, String number) {
        RecyclerView list = menuList(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.contract_number_view);
            if (text != null && text.getText().toString().equals(number)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void theCurrentVehicleIsTheLastOneChosenElseTheFirst() throws Exception {
        LoginActivity login = launch().get();
        VehicleList list = new VehicleList();
        // Two vehicles, 5001 and 5002, are parsed from a response body.
        list.parseResponse("{\"body\":[{\"vehicle_id\":5001,\"name\":\"A\"},{\"vehicle_id\":5002,\"name\":\"B\"}]}".getBytes("UTF-8"));

        // The saved last vehicle id decides which vehicle is current. With 0 the first, 5001, is
        // chosen; 5002 is in the list and is chosen; 7777 is not in the list, so 5001 is chosen
        // again.
        VehicleManager.instance().setCurrentVehicle(null);
        Settings.instance.setLastVehicleId(0);
        login.vehicleListLoaded(list);
        assertEquals(5001, VehicleManager.instance().getCurrentVehicle().getId());
        Settings.instance.setLastVehicleId(5002);
        login.vehicleListLoaded(list);
        assertEquals(5002, VehicleManager.instance().getCurrentVehicle().getId());
        Settings.instance.setLastVehicleId(7777);
        login.vehicleListLoaded(list);
        assertEquals(5001, VehicleManager.instance().getCurrentVehicle().getId());
    }
}
