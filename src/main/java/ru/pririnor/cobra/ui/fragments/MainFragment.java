/*
 * Main screen container built around a ViewPager of four fixed child fragments. A TabPageIndicator
 * is bound to the pager, and a separate Tabs helper reports taps back through TabListener.
 * Selection flows one way through `tabSelected`, which moves the pager, and back the other way
 * through `onPageSelected`, which updates Tabs. Other code can switch pages through
 * `setCurrentItem` or read the current one with `getSelectedPage`.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.ui.fragments.base.SystemFragment;
import ru.pririnor.cobra.utils.TabListener;
import ru.pririnor.cobra.utils.Tabs;

/**
 * Four tabs, 0 map, 1 control, 2 history and 3 insurance, with the control tab shown first. Tab
 * and pager selection are kept in step both ways.
 */
public class MainFragment extends SystemFragment implements TabListener, ViewPager.OnPageChangeListener {

    private PagerAdapter adapter;
    private ViewPager viewPager;
    private Tabs tabs;
    private TabPageIndicator tabPageIndicator;

    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        tabPageIndicator = ((TabPageIndicator)rootView.findViewById(R.id.tab_pager_indicator));
        // Passing `this` as the listener routes tab taps to `tabSelected`.
        tabs = new Tabs(rootView, this);
        adapter = new PagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // A limit of 3 with four pages keeps every tab alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // The pager and the indicator are both set to page 1. The indicator is set after
        // `setViewPager` binds it.
        viewPager.setCurrentItem(1);


        tabPageIndicator.setViewPager(viewPager);
        tabPageIndicator.setCurrentItem(1);

    }

    @Override
    public void tabUnselected(int tab) {

    }

    @Override
    public void tabSelected(int tab) {
        viewPager.setCurrentItem(tab);
    }

    public int getSelectedPage()
    {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps Tabs in step with swipes.
        tabs.setCurrentTab(i);

        // `getItem` returns the array entry for this index. A fragment whose view is not yet
        // created has a null view and is skipped.
        Fragment f = adapter.getItem(i);
        if (f != null && f.getView() != null) {
            f.getView().requestLayout();
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public String getTitle() {
        // Returns an empty title.
        return new String();
    }



    @Override
    public int getActionbarMode() {
        return 1;
    }

    static class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Built when the adapter is constructed, so each `onViewCreated` creates a fresh set of
         * four child fragments.
         */
        private Fragment[] items = {
                BaseMapFragment.newInstance(),
                AutoFragment.newInstance(),
                HistoryFragment.newInstance(),
                InsuranceFragment.newInstance()
        };

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Fragment getItem(int i) {
            return items[i];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return App.instance.getString(R.string.map_uppercase);
                case 1:
                    return App.instance.getString(R.string.control_uppercase);
                case 2:
                    return App.instance.getString(R.string.history_uppercase);
                case 3:
                    return App.instance.getString(R.string.insurance_uppercase);
            }
            // Positions outside 0..3 get an empty title.
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after `notifyDataSetChanged`.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Lets other code change the page by index. The registered page listener then updates Tabs.
     */
    public void setCurrentItem(int tabNumber){
        viewPager.setCurrentItem(tabNumber);
    }
}
