/*
 * Shows a driving-rate gauge and three counters (braking, accelerations, cornering) for the
 * current vehicle. A four-page pager picks the period, with pages 0 to 3 standing for DAY, WEEK,
 * MONTH and YEAR. The selected page decides which period's counters are shown, while the gauge
 * always shows YEAR data. Data arrives through Otto `@Subscribe` methods, and VehicleManager's
 * cached info is read on page changes and vehicle changes. The position-to-period mapping is
 * written three times, in the page listener, in `getInsuranceType` and in the adapter's `getType`,
 * and all three must stay in agreement for positions 0 to 3.
 */
package ru.pririnor.cobra.ui.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.VehicleInfo;
import ru.pririnor.cobra.network.VehicleInsuranceInfo;
import ru.pririnor.cobra.ui.fragments.FragmentInsuranceRates.InsuranceType;
import ru.pririnor.cobra.ui.fragments.base.EventSubscribeFragment;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.TypefaceManager;
import ru.pririnor.cobra.utils.VehicleManager;

public class InsuranceFragment extends EventSubscribeFragment {
    private PagerAdapter adapter;
    private ViewPager pager;
    private PagerTabStrip pagerTitleStrip;
    private ScrollView scrollView;
    private TextView dataLoadedView;

    private ImageView rateArrow;

    private TextView rateText;
    private TextView ratePercentView;
    private TextView breaksTextView;
    private TextView accelerationTextView;
    private TextView maneuresTextView;

    private boolean isInsuranceInfoFirstLoaded = false;

    public static InsuranceFragment newInstance() {
        return new InsuranceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_insurance, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        rateText = (TextView)rootView.findViewById(R.id.rate_text);

        rateArrow = (ImageView) rootView.findViewById(R.id.rate_arrow);
        ratePercentView = (TextView) rootView.findViewById(R.id.rate_percent_view);
        breaksTextView = (TextView) rootView.findViewById(R.id.ins_rate_value_1);
        accelerationTextView = (TextView) rootView.findViewById(R.id.ins_rate_value_2);
        maneuresTextView = (TextView) rootView.findViewById(R.id.ins_rate_value_3);

        adapter = new PagerAdapter(getChildFragmentManager());
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // With four pages, a limit of four keeps every rate page alive instead of having pages
        // destroyed and recreated while swiping.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);

        pagerTitleStrip = (PagerTabStrip) rootView.findViewById(R.id.pager_title_strip);
        pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

        dataLoadedView = (TextView) rootView.findViewById(R.id.data_loaded_time_view);
        dataLoadedView.setTypeface(TypefaceManager.getRobotoRegular());

        scrollView = (ScrollView)rootView.findViewById(R.id.pull_refresh_scrollview);

        ((TextView)rootView.findViewById(R.id.ins_rate_label_1)).setTypeface(TypefaceManager.getRobotoCondencedBold());
        ((TextView)rootView.findViewById(R.id.ins_rate_label_2)).setTypeface(TypefaceManager.getRobotoCondencedBold());
        ((TextView)rootView.findViewById(R.id.ins_rate_label_3)).setTypeface(TypefaceManager.getRobotoCondencedBold());

        ((TextView)rootView.findViewById(R.id.ins_rate_value_1)).setTypeface(TypefaceManager.getRobotoCondencedRegular());
        ((TextView)rootView.findViewById(R.id.ins_rate_value_2)).setTypeface(TypefaceManager.getRobotoCondencedRegular());
        ((TextView)rootView.findViewById(R.id.ins_rate_value_3)).setTypeface(TypefaceManager.getRobotoCondencedRegular());

        // Refills the counters from the cached info for the newly selected period. If nothing is
        // cached for that period yet, the counters keep their previous values until
        // `vehicleInsuranceInfoLoaded` delivers it.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // DAY is the fallback for any position outside 0 to 3. The adapter maps those
                // positions to YEAR instead.
                InsuranceType viewInsType = InsuranceType.DAY;
                switch (position) {
                    case 0:
                        viewInsType = InsuranceType.DAY;
                        break;
                    case 1:
                        viewInsType = InsuranceType.WEEK;
                        break;
                    case 2:
                        viewInsType = InsuranceType.MONTH;
                        break;
                    case 3:
                        viewInsType = InsuranceType.YEAR;
                        break;
                }
                VehicleInsuranceInfo vehicleInsuranceInfo = VehicleManager.instance().getInsuranceInfo(VehicleManager.instance().getCurrentVehicle(), viewInsType);
                if (vehicleInsuranceInfo != null)
                {
                    breaksTextView.setText(String.valueOf(vehicleInsuranceInfo.getBraking()));
                    accelerationTextView.setText(String.valueOf(vehicleInsuranceInfo.getAccelerations()));
                    maneuresTextView.setText(String.valueOf(vehicleInsuranceInfo.getCornering()));
                }
            }
        });
        // Opens on the WEEK page without a scroll animation.
        pager.setCurrentItem(1, false);
    }

    /**
     * Maps the pager's current page to a period with the same table as the page listener. Both
     * `vehicleChanged` and `updateTopCounters` depend on this to decide which counters to show.
     */
    private InsuranceType getInsuranceType()
    {
        InsuranceType retType = InsuranceType.DAY;
        int position = pager.getCurrentItem();
        switch (position) {
            case 0:
                retType = InsuranceType.DAY;
                break;
            case 1:
                retType = InsuranceType.WEEK;
                break;
            case 2:
                retType = InsuranceType.MONTH;
                break;
            case 3:
                retType = InsuranceType.YEAR;
                break;
        }
        return retType;
    }

    @Subscribe
    public void vehicleInfoLoaded(VehicleInfo vehicleInfo) {
        // Ignored when there is no stored token, unless the app is in demo mode.
        if (TextUtils.isEmpty(Settings.instance.getToken()) && !App.instance.isDemo) {
            return;
        }
        // A timestamp of zero or below leaves the "data loaded" label unchanged.
        if (vehicleInfo.getTimestamp() > 0L)
            dataLoadedView.setText(DateUtils.getDataLoadedTimeString(vehicleInfo.getTimestamp()));
    }

    @Subscribe
    public void vehicleChanged(Vehicle vehicle) {
        // The gauge always uses YEAR data, whatever page is shown. A null result means nothing is
        // cached for that vehicle and period, so the views keep their old contents.
        VehicleInsuranceInfo vehicleInsuranceInfo = VehicleManager.instance().getInsuranceInfo(vehicle, InsuranceType.YEAR);
        if (vehicleInsuranceInfo != null) {
            updateRateViewData(vehicleInsuranceInfo);
        }
        // The counters, in contrast, follow the period of the visible page.
        InsuranceType type = getInsuranceType();
        vehicleInsuranceInfo = VehicleManager.instance().getInsuranceInfo(vehicle, type);
        if (vehicleInsuranceInfo != null) {
            updateTopCounters(vehicleInsuranceInfo);
        }
    }

    @Subscribe
    public void vehicleInsuranceInfoLoaded(VehicleInsuranceInfo vehicleInsuranceInfo) {
        // Infos that are not loaded are dropped. YEAR infos also move the gauge, and infos for any
        // period go to `updateTopCounters`, which applies only the one matching the visible page.
        if (vehicleInsuranceInfo.isLoaded() ) {
            if (vehicleInsuranceInfo.getType() == InsuranceType.YEAR)
                updateRateViewData(vehicleInsuranceInfo);
            updateTopCounters(vehicleInsuranceInfo);
        }
    }

    private void updateTopCounters(VehicleInsuranceInfo vehicleInsuranceInfo) {
        InsuranceType currentInsuranceType = getInsuranceType();
        // Infos for other periods are ignored here. For example, MONTH data arriving while WEEK is
        // shown does not overwrite the WEEK counters.
        if (vehicleInsuranceInfo.getType() == currentInsuranceType)
        {
            breaksTextView.setText(String.valueOf(vehicleInsuranceInfo.getBraking()));
            accelerationTextView.setText(String.valueOf(vehicleInsuranceInfo.getAccelerations()));
            maneuresTextView.setText(String.valueOf(vehicleInsuranceInfo.getCornering()));
        }
    }

    private void updateRateViewData(VehicleInsuranceInfo vehicleInsuranceInfo) {
        long preferedScore = vehicleInsuranceInfo.getScore();
        long currentPossibleScore = vehicleInsuranceInfo.getMaxScore();
        // Multiplying by `1.0f` forces float division; with long division every score below the
        // maximum would give 0. For example, score 45 of max 60 gives 75.0, shown as "75", which
        // turns the arrow to 140.25 degrees and is rated "great".
        float percent = (preferedScore * 1.0f / currentPossibleScore) * 100;
        float angle = recalculateAngle(percent);

        ratePercentView.setText((int) percent + "");
        Log.d("Percent", percent + "");

        Float curAngle = 0f;
        if (rateArrow.getTag() != null && rateArrow.getTag() instanceof Float)
            curAngle = (Float)rateArrow.getTag();

        // The arrow's tag keeps the angle applied most recently, as a Float.
        rateArrow.setTag(angle);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With `inJustDecodeBounds` set, decoding returns no bitmap and only fills `outWidth` and
        // `outHeight`, so the drawable's pixel size is read without loading it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.insurace_rate_arrow, options);
        final int imageWidth = options.outWidth;
        final int imageHeight = options.outHeight;
        // The pivot is placed at the middle of the bitmap, halved with integer division, so the
        // rotation spins the arrow about its centre.
        rateArrow.setPivotX(imageWidth / 2);
        rateArrow.setPivotY(imageHeight / 2);
        rateArrow.setRotation(angle);
        // Above 70 is "great", 30 to 70 inclusive is "normal", and below 30 is "bad". Exactly 70
        // therefore counts as "normal".
        if (percent > 70) {
            rateText.setText(R.string.rate_great);
            rateText.setTextColor(App.instance.getResources().getColor(R.color.insurance_rate_green));
        }
        else if (percent >= 30) {
            rateText.setText(R.string.rate_normal);
            rateText.setTextColor(App.instance.getResources().getColor(R.color.insurance_rate_gray));
        } else {
            rateText.setText(R.string.rate_bad);
            rateText.setTextColor(App.instance.getResources().getColor(R.color.insurance_rate_red));
        }
    }

    /**
     * Maps 0 to 100 percent linearly onto a 201-degree sweep starting at -10.5. For example, 0
     * gives -10.5, 50 gives 90, and 100 gives 190.5.
     */
    private float recalculateAngle(float percent) {
        return ((percent * 201 / 100.0f) - 10.5f);
    }

    /**
     * Supplies one FragmentInsuranceRates per period, in the same order as the fragment's own
     * position mapping.
     */
    static class PagerAdapter extends FragmentStatePagerAdapter {

        private final static int START_INDEX = 50;
        private final static int COUNT = 100;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The state adapter calls this whenever a page needs a fresh fragment, so each call
            // builds a new instance for that period.
            return FragmentInsuranceRates.newInstance(getType(i));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getType(position).getTitle();
        }

        /**
         * Any position of 3 or more maps to YEAR.
         */
        private InsuranceType getType(int position) {
            if (position == 0) {
                return InsuranceType.DAY;
            } else if (position == 1) {
                return InsuranceType.WEEK;
            } else if (position == 2) {
                return InsuranceType.MONTH;
            } else {
                return InsuranceType.YEAR;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page after
            // `notifyDataSetChanged`.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
