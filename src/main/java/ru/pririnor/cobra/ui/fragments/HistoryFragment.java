/*
 * Shows the current vehicle's event history as a list grouped under day headers, with paging on
 * scroll, pull-to-refresh and a date-range picker. Every load goes through loadEventList, which
 * stores the time range in VehicleManager, sets the empty-list text and sends a GetEvents request
 * of 10 events for one page. Results come back on the event bus to eventListLoaded, which clears
 * the list on page 1 and appends otherwise. The isLoading, canLoadMore and page fields are shared
 * between the scroll listener and the reload paths: reloads reset page to 1 and canLoadMore to
 * true, and a short page clears canLoadMore.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.adapters.HistoryAdapter;
import ru.pririnor.cobra.models.Event;
import ru.pririnor.cobra.models.PushMessage;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.GetEvents;
import ru.pririnor.cobra.network.StateToggleCommand;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.base.EventSubscribeFragment;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.VehicleManager;

public class HistoryFragment extends EventSubscribeFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;
	private TextView emptyListView;
	private FrameLayout content;
	private ProgressBar loadingView;
	private TextView theftAutoPlaceholder;
	private HistoryAdapter adapter;
	private View footerView;
	private SwipeRefreshLayout swipeContainer;
	/**
	 * True from sending a request until any GetEvents result, error or not, arrives; it blocks
	 * scroll paging meanwhile.
	 */
	private boolean isLoading = false;
	/**
	 * Cleared once a page returns fewer events than the limit; reset only by the reload paths.
	 */
	private boolean canLoadMore = true;
	/**
	 * 1-based number of the last page requested.
	 */
	private int page = 1;
	private SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

	public static HistoryFragment newInstance() {
		return new HistoryFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		theftAutoPlaceholder = (TextView) view.findViewById(R.id.theft_auto_placeholder);

		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeContainer.setOnRefreshListener(this);

		content = (FrameLayout) view.findViewById(R.id.content);
		loadingView = (ProgressBar) view.findViewById(R.id.loading_view);
		emptyListView = (TextView) view.findViewById(R.id.empty_list_item);
		listView = (ListView) view.findViewById(R.id.listview);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listfooter_history_view, null);

		listView.setEmptyView(emptyListView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// The next page is asked for once the last row shows and no page is on its way.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The totalItemCount check stops an empty list from asking for page 2 before
				// anything has loaded; page is raised before loadMore reads it.
				if (canLoadMore && !isLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					page++;
					loadMore();
				}
			}
		});
		view.findViewById(R.id.select_period_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerFragment().show(getChildFragmentManager(), "date_picker");
			}
		});

		adapter = new HistoryAdapter(getActivity());
		listView.setAdapter(adapter);

		// No request is sent here; data first loads when a vehicle change, refresh or other bus
		// event arrives.
		loadingView.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Reuses the stored range for the next page; with no stored range the fallback window starts
	 * at the current instant rather than at start of day.
	 */
	private void loadMore() {
		long startTime;
		long endTime;
		TimeInterval interval = VehicleManager.instance().getHistoryTimeInterval();
		long startOfDay = System.currentTimeMillis();
		long endOfDay = startOfDay + TimeUnit.DAYS.toMillis(1);
		if (interval != null) {
			startTime = interval.getStartTime();
			endTime = interval.getEndTime();
		} else {
			startTime = startOfDay;
			endTime = endOfDay;
		}
		loadEventList(startTime, endTime, false, page);
	}

	private void loadEventList(long startTime, long endTime, boolean isMessageShowing) {
		loadEventList(startTime, endTime, isMessageShowing, 1);
	}

	private void loadEventList(long startTime, long endTime, boolean isMessageShowing, int page) {
		// The range is stored so that later paging and reloads ask for the same period.
		isLoading = true;
		VehicleManager.instance().setHistoryTimeInterval(new TimeInterval(startTime, endTime));

		// For a range longer than a day the end label is taken 12 hours before the end, so a range
		// ending exactly at midnight names the last included day, not the next one.
		if (Math.abs(startTime - endTime) > TimeUnit.DAYS.toMillis(1)) {
			String noEventsForData = String.format(getString(R.string.no_events_for_dates),
					dayMonthFormat.format(new Date(startTime)),
					dayMonthFormat.format(new Date(endTime - TimeUnit.HOURS.toMillis(12))));
			emptyListView.setText(noEventsForData);
		} else {
			String noEventsForDataLabel = String.format(getString(R.string.no_events_for_date), dayMonthFormat.format(new Date(startTime)));
			emptyListView.setText(noEventsForDataLabel);
		}
		// Only callers that pass true swap the list for the loader; silent reloads keep the
		// current list on screen.
		if (isMessageShowing) {
			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			emptyListView.setVisibility(View.INVISIBLE);
		}
		// Ten events per page; eventListLoaded compares the returned count with this limit to
		// decide whether paging continues.
		VolleyManager.execute(new GetEvents(VehicleManager.instance().getCurrentVehicle(), startTime, endTime, 10, page));
	}

	@Subscribe
	public void eventListLoaded(GetEvents event) {
		// Reset before the error check so a failed request still ends loading and stops the
		// refresh spinner.
		isLoading = false;
		swipeContainer.setRefreshing(false);
		loadingView.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		// On error, the list is left as it was.
		if (event.getError() != null) {
			return;
		}
		Calendar eventsCalendar = Calendar.getInstance();
		// Starting at epoch 0 makes the first event of the page count as a change of day and open
		// a new group.
		eventsCalendar.setTimeInMillis(0);

		if (event.getPage() == 1) {
			adapter.clear();
		}

		int loadedCount = event.size();
		// Example: 7 events with a limit of 10 stop further paging; exactly 10 leave it open, so
		// one more request may come back empty.
		if (loadedCount < event.getLimit()) {
			canLoadMore = false;
		}

		// the last event already shown, to avoid repeating its date header
		Event lastEvent = null;
		// The last row already shown, if it is an event, decides whether the first day of this
		// page needs its own header.
		if (adapter.getCount() > 0) {
			Object item = adapter.getItems().get(adapter.getCount() - 1);
			if (item instanceof Event) {
				lastEvent = (Event) item;
			}
		}

		List<Object> dayEvents = null;
		for (Event item : event.getItems()) {
			// A new group opens whenever the event's day differs from the day of the group being
			// built; events of one day are collected and added together.
			boolean isDateChanged = DateUtils.startOfDay(eventsCalendar.getTimeInMillis()) != DateUtils.startOfDay(item.getTimestamp());
			if (isDateChanged) {
				if (dayEvents != null && dayEvents.size() > 0) {
					adapter.addItems(dayEvents);
				}
				dayEvents = new ArrayList<>();

				long eventTimeMillis = item.getTimestamp();
				boolean dateMarker;

				// A page that continues the day of the last shown event adds no second header for
				// that day.
				if (lastEvent != null) {
					long lastEventMillis = lastEvent.getTimestamp();
					dateMarker = DateUtils.startOfDay(eventTimeMillis) != DateUtils.startOfDay(lastEventMillis);
				} else {
					dateMarker = true;
				}

				if (dateMarker) {
					adapter.addItem(HistoryAdapter.newEventDate(eventTimeMillis));
				}

				// Only the day matters here, because the comparison above passes this value
				// through DateUtils.startOfDay again.
				eventsCalendar.setTimeInMillis(item.getTimestamp());
				eventsCalendar.set(Calendar.HOUR, 0);
				eventsCalendar.clear(Calendar.MINUTE);
				eventsCalendar.clear(Calendar.SECOND);
				eventsCalendar.clear(Calendar.MILLISECOND);
			}
			dayEvents.add(item);
		}
		// The last group has no following day change to flush it, so it is added after the loop.
		if (dayEvents != null && dayEvents.size() > 0) {
			adapter.addItems(dayEvents);
		}

		adapter.notifyDataSetChanged();
	}

	private void updateHistory() {
		updateHistory(false);
	}

	/**
	 * Restarts paging with the stored range, or today's start to tomorrow's start when none is
	 * stored.
	 */
	private void updateHistory(boolean isMessageShown) {
		page = 1;
		canLoadMore = true;

		long startTime;
		long endTime;
		TimeInterval interval = VehicleManager.instance().getHistoryTimeInterval();
		long startOfDay = DateUtils.startOfDay(System.currentTimeMillis());
		long endOfDay = DateUtils.startOfDay(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
		if (interval != null) {
			startTime = interval.getStartTime();
			endTime = interval.getEndTime();
		} else {
			startTime = startOfDay;
			endTime = endOfDay;
		}
		loadEventList(startTime, endTime, isMessageShown);
	}

	/**
	 * A TimeInterval posted on the bus replaces the range and reloads from page 1 with the loader
	 * shown.
	 */
	@Subscribe
	public void updateHistory(TimeInterval interval) {
		page = 1;
		canLoadMore = true;
		loadEventList(interval.getStartTime(), interval.getEndTime(), true);
	}

	/**
	 * After a state command the history reloads silently, keeping the stored range.
	 */
	@Subscribe
	public void stateCommandComplete(StateToggleCommand result) {
		updateHistory();
	}

	/**
	 * An incoming push message reloads the history the same silent way.
	 */
	@Subscribe
	public void pushMessageReceived(PushMessage m) {
		updateHistory();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An event with a location opens on the map, over the tabs; Back returns to them.
		Object item = adapter.getItem(position);
		if (item instanceof Event && ((Event) item).getLocation() != null) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, BaseMapFragment.newInstance((Event) item)).addToBackStack(null).commit();
		}
	}

	@Subscribe
	public void vehicleChanged(Vehicle selectedVehicle) {
		// The checks run in order: theft, access level of 1 or below, level 4, then demo mode.
		// History loads only when none applies.
		if (selectedVehicle.isTheft()) {
			content.setVisibility(View.INVISIBLE);
			theftAutoPlaceholder.setVisibility(View.VISIBLE);
			theftAutoPlaceholder.setText(R.string.theft_mode);
		} else if (selectedVehicle.isManaged() <= 1) {
			content.setVisibility(View.INVISIBLE);
			theftAutoPlaceholder.setVisibility(View.VISIBLE);
			theftAutoPlaceholder.setText(R.string.required_access_level_full);
		} else if (selectedVehicle.isManaged() == 4) {
			content.setVisibility(View.INVISIBLE);
			theftAutoPlaceholder.setVisibility(View.VISIBLE);
			theftAutoPlaceholder.setText(R.string.service_unavailable_for_account);
		} else if (App.instance.isDemo) {
			content.setVisibility(View.INVISIBLE);
			theftAutoPlaceholder.setVisibility(View.VISIBLE);
			theftAutoPlaceholder.setText(R.string.not_in_demo);
		} else {
			content.setVisibility(View.VISIBLE);
			theftAutoPlaceholder.setVisibility(View.INVISIBLE);

			// The only branch that loads history; the others leave the list hidden behind the
			// placeholder text.
			updateHistory();
		}
	}

	@Override
	public void onRefresh() {
		// The swipe spinner is stopped in eventListLoaded when the result arrives.
		updateHistory();
	}

}
