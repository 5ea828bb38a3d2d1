/*
 * Shows insurance-rate figures for the current vehicle over one period (day, week, month or year)
 * taken from the fragment arguments. On view creation it shows a loader unless VehicleManager
 * already caches info for that vehicle and period, and it always sends a VehicleInsuranceInfo
 * request covering one period back from now, in seconds. Results come back on the event bus to
 * vehicleInsuranceInfoLoaded, which caches loaded results, fills the views for this fragment's own
 * period, widens unloaded day requests one day at a time, and sets the discount from any loaded
 * yearly result. A vehicle change reuses the cache or sends a new request.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.VehicleInsuranceInfo;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.base.EventSubscribeFragment;
import ru.pririnor.cobra.utils.VehicleManager;

public class FragmentInsuranceRates extends EventSubscribeFragment {

	/**
	 * Argument key under which newInstance stores the period and onCreate reads it back.
	 */
	private static final String EXTRA_TYPE = "extra_type";

	private TextView noDataLabel;
	private TextView discountRateView;
	private TextView odometerValueView;
	private TextView useRateView;
	private TextView averageSpeedView;
	private View content;
	private View loader;

	/**
	 * Set in onCreate from the arguments and read by every later method, so the fragment has to be
	 * built through newInstance for the argument to exist.
	 */
	private InsuranceType type;

	/**
	 * The titles are resolved once, when the enum class is first initialised, so App.instance must
	 * already be set by then.
	 */
	public enum InsuranceType {
		DAY(App.instance.getString(R.string.rate_day)),
		WEEK(App.instance.getString(R.string.rate_week)),
		MONTH(App.instance.getString(R.string.rate_month)),
		YEAR(App.instance.getString(R.string.rate_year));

		private String title;

		InsuranceType(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public long getTimeFrom(long from) {
			return getTimeFrom(from, 1);
		}

		/**
		 * Steps back offset whole periods from from, in from's own unit (callers pass seconds); a
		 * month is a fixed 30 days and a year 365. Example: WEEK with from 2,000,000 and offset 1
		 * gives 2,000,000 − 604,800 = 1,395,200.
		 */
		public long getTimeFrom(long from, int offset) {
			long diff = 0;
			if (this == DAY) {
				diff = TimeUnit.DAYS.toSeconds(1);
			} else if (this == WEEK) {
				diff = TimeUnit.DAYS.toSeconds(7);
			} else if (this == MONTH) {
				diff = TimeUnit.DAYS.toSeconds(30);
			} else if (this == YEAR) {
				diff = TimeUnit.DAYS.toSeconds(365);
			} else {
				return 0;
			}
			return from - (diff * offset);
		}
	}

	public static FragmentInsuranceRates newInstance(InsuranceType type) {
		FragmentInsuranceRates f = new FragmentInsuranceRates();

		Bundle args = new Bundle();
		// The period goes in as a Serializable so it survives recreation of the fragment.
		args.putSerializable(EXTRA_TYPE, type);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = (InsuranceType) getArguments().getSerializable(EXTRA_TYPE);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_insurance_rates, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		noDataLabel = (TextView) view.findViewById(R.id.no_data_label);
		noDataLabel.setVisibility(View.INVISIBLE);

		content = view.findViewById(R.id.content);
		loader = view.findViewById(R.id.loader);
		Vehicle currentV = VehicleManager.instance().getCurrentVehicle();
		VehicleInsuranceInfo info = VehicleManager.instance().getInsuranceInfo(currentV, type);

		// Only visibility depends on the cache here; the text views are filled only later, in
		// updateVehicleData.
		if (info == null) {
			content.setVisibility(View.INVISIBLE);
			loader.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.VISIBLE);
			loader.setVisibility(View.INVISIBLE);
		}

		discountRateView = (TextView) view.findViewById(R.id.discount_rate_view);
		odometerValueView = (TextView) view.findViewById(R.id.odometer_value_view);
		useRateView = (TextView) view.findViewById(R.id.use_rate_view);
		averageSpeedView = (TextView) view.findViewById(R.id.average_speed_view);

		// The request goes out even when cached info exists, so the cache is refreshed each time
		// the view is built.
		long now = System.currentTimeMillis() / 1000;
		VolleyManager.execute(new VehicleInsuranceInfo(currentV, type.getTimeFrom(now), now, type));
	}

	/**
	 * Formats with at most two decimals, e.g. 41.6667 becomes "41.67" and 5.0 becomes "5". The
	 * size span covers the first stringValue.length() characters, so it lands on the number only
	 * when the format string begins with its placeholder.
	 */
	private Spannable getFormattedValue(float value, String format, boolean withPercent) {
		DecimalFormat df = new DecimalFormat("#.##");
		int size = App.instance.getResources().getDimensionPixelSize(R.dimen.rate_label_value_text_size);
		String stringValue = df.format(value);
		Spannable span = new SpannableString(String.format(format, stringValue + (withPercent ? " %" : "")));
		span.setSpan(new AbsoluteSizeSpan(size), 0, stringValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Integer variant with the same layout rule: the enlarged span covers only the digits at the
	 * start.
	 */
	private Spannable getFormattedValue(int value, String format, boolean withPercent) {
		int size = App.instance.getResources().getDimensionPixelSize(R.dimen.rate_label_value_text_size);
		String stringValue = String.valueOf(value);
		Spannable span = new SpannableString(String.format(format, stringValue + (withPercent ? " %" : "")));
		span.setSpan(new AbsoluteSizeSpan(size), 0, stringValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return span;
	}

	private void updateVehicleDiscount(final VehicleInsuranceInfo info) {
		// Score as a share of the maximum, e.g. 42/50 gives 84 % and a 30 discount, 35/50 gives 70
		// % and 15, below 60 % gives 0. A zero maximum makes the float division give infinity (30)
		// or, for 0/0, NaN, which fails both tests (0).
		float score = info.getScore() * 1.f / (info.getMaxScore() * 1.f);
		float per = score * 100;
		int discount = 0;
		if (per >= 80) discount = 30;
		else if (per >= 60) discount = 15;
		else discount = 0;
		discountRateView.setText(getFormattedValue(discount, getString(R.string.discount_rate_format), true));
	}

	private void updateVehicleData(final VehicleInsuranceInfo info) {
		// An unloaded result hides the loader as well as the content, leaving only the no-data
		// label.
		if (!info.isLoaded()) {
			content.setVisibility(View.INVISIBLE);
			loader.setVisibility(View.INVISIBLE);
			noDataLabel.setVisibility(View.VISIBLE);
			return;
		}

		int averageSpeed = info.getSpeeding();
		// Integer division drops the remainder, e.g. 2,999 becomes 2.
		int distance = info.getDistance() / 1000;
		float useRate = 0;
		// Hours in the period, used below as the denominator of the use rate.
		final int hours;
		if (type == InsuranceType.DAY) {
			hours = 24;
			// In demo mode fixed figures replace the loaded ones, and the use-rate calculation
			// below is skipped so the demo value stays.
			if (App.instance.isDemo) {
				distance = 3;
				useRate = 1.f;
				averageSpeed = 15;
			}
		} else if (type == InsuranceType.WEEK) {
			hours = 168;
			if (App.instance.isDemo) {
				distance = 307;
				useRate = 5.f;
				averageSpeed = 72;
			}
		} else if (type == InsuranceType.MONTH) {
			hours = 720;
			if (App.instance.isDemo) {
				distance = 1256;
				averageSpeed = 37;
				useRate = 12.f;
			}
		} else if (type == InsuranceType.YEAR) {
			hours = 8760;
			if (App.instance.isDemo) {
				distance = 15072;
				averageSpeed = 30;
				useRate = 12.f;
			}
		} else {
			hours = 24;
		}
		if (!App.instance.isDemo) {
			// Use rate is the share of the period's hours covered by the duration, in percent:
			// 7,200 s on DAY gives 2 h / 24 × 100 ≈ 8.33, shown as "8.33 %".
			float durationHours = info.getDuration() / 3600.f;
			useRate = 100.f * (durationHours / hours);
		}

		odometerValueView.setText(getFormattedValue(distance, getString(R.string.odometer_value_format), false));
		useRateView.setText(getFormattedValue(useRate, getString(R.string.use_rate_format), true));
		// The plural form is picked by averageSpeed and already contains the number; that string
		// then serves as the format for getFormattedValue.
		averageSpeedView.setText(getFormattedValue(
				averageSpeed,
				getResources().getQuantityString(R.plurals.speed_overlap, averageSpeed, averageSpeed),
				false));

		content.setVisibility(View.VISIBLE);
		loader.setVisibility(View.INVISIBLE);
	}

	@Subscribe
	public void vehicleChanged(Vehicle vehicle) {
		// Cached info is shown at once; otherwise the loader shows and a one-period request is
		// sent for the new vehicle.
		VehicleInsuranceInfo info = VehicleManager.instance().getInsuranceInfo(vehicle, type);
		if (info != null) {
			content.setVisibility(View.VISIBLE);
			loader.setVisibility(View.INVISIBLE);
			updateVehicleData(info);
		} else {
			content.setVisibility(View.INVISIBLE);
			loader.setVisibility(View.VISIBLE);
			long now = System.currentTimeMillis() / 1000;
			VolleyManager.execute(new VehicleInsuranceInfo(vehicle, type.getTimeFrom(now), now, type));
		}
	}

	@Subscribe
	public void vehicleInsuranceInfoLoaded(VehicleInsuranceInfo info) {
		if (info != null) {
			// Every loaded result is cached, whatever its period, before the check for this
			// fragment's own period.
			if (info.isLoaded()) {
				VehicleManager.instance().putInsuranceInfo(info);
			}

			if (info.getType() == type) {
				// Each unloaded day result requests a window one day wider that ends at the same
				// time: offset 1 fails, so 2 is asked for, and so on; a failure at offset 5 falls
				// through to updateVehicleData, which shows the no-data label.
				if (type == InsuranceType.DAY && !info.isLoaded() && info.getOffset() < 5) { // maximum offset to 5 days
					long to = info.getTo();
					int offset = info.getOffset() + 1;
					VolleyManager.execute(new VehicleInsuranceInfo(
							info.getVehicle(), type.getTimeFrom(to, offset), to, offset, type));
				} else {
					updateVehicleData(info);
				}
			}
			// Runs regardless of this fragment's own period, so the discount updates whenever a
			// loaded yearly result arrives on the bus.
			if (info.isLoaded() && info.getType() == InsuranceType.YEAR) {
				updateVehicleDiscount(info);
			}
		}
	}

}
