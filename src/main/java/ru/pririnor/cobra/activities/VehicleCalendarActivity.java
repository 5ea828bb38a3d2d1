/*
 * Shows a pager of 24 month calendars, starting with the current month, above a list of the events
 * of the chosen day. Events are loaded once into a map keyed by the start of their day. The
 * calendar cells read that map through EventDecorator to mark days that have entries, and
 * dateListener reads it to fill the list when a day is picked. New events come back from
 * VehicleNewCalendarEventActivity in onActivityResult, and deletions go through two dialogs ending
 * in onEventDelete. After either change the map is edited in place and every cached month page is
 * updated so its markers follow.
 */
package ru.pririnor.cobra.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthCellDescriptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;
import ru.pririnor.cobra.models.CalendarEvent;
import ru.pririnor.cobra.ui.CalendarCellDecorator;
import ru.pririnor.cobra.ui.fragments.DatePickerFragment;
import ru.pririnor.cobra.utils.CalendarUtils;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.UIUtils;

public class VehicleCalendarActivity extends SessionSupportActivity {
	private ProgressDialog loadingDialog;
	private ViewPager datePickerPager;
	private RecyclerView eventsList;
	private EventsAdapter eventsAdapter;
	/**
	 * Maps a start-of-day millisecond value to the events beginning that day. The list for the
	 * selected day is handed to EventsAdapter by reference, so removing an event from it here also
	 * removes the row.
	 */
	private HashMap<Long, List<CalendarEvent>> events = new HashMap<>();
	/**
	 * Day last passed to dateListener. It is sent as the default time for a new event and used to
	 * refresh the list after one is added.
	 */
	private Date selectedDate;

	private DatePageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_calendar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.calendar_records);

		eventsAdapter = new EventsAdapter();

		adapter = new DatePageAdapter(VehicleCalendarActivity.this, dateListener);
		datePickerPager = (ViewPager) findViewById(R.id.pager);
		datePickerPager.setAdapter(adapter);
		// Position 0 is the current month.
		datePickerPager.setCurrentItem(0);
		datePickerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {
				invalidateSchedule();
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		eventsList = (RecyclerView) findViewById(R.id.events_list);
		eventsList.setLayoutManager(new LinearLayoutManager(this));
		eventsList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		eventsList.setAdapter(eventsAdapter);


		// Groups the stored events by day. The first event of a day creates its list, so a key
		// appears only once it has an event.
		for(CalendarEvent ce: CalendarUtils.readCalendarEvents()) {
			long startDate = DateUtils.startOfDay(ce.getStartTime());
			if(!events.containsKey(startDate))
				events.put(startDate, new ArrayList<CalendarEvent>());

			events.get(startDate).add(ce);
		}

		// Shows today's events at start and sets selectedDate to the current moment.
		dateListener.onDateUpdated(new Date(), new Date());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen, and super is still called afterwards.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The View parameter fits the form of a layout onClick handler. The selected day, if any, goes
	 * in the time extra so the new event screen can start from it.
	 */
	public void addNewEvent(View view) {
		Intent i = new Intent(this, VehicleNewCalendarEventActivity.class);
		if (selectedDate != null) {
			i.putExtra("time", selectedDate.getTime());
		}
		startActivityForResult(i, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts on any result that carries an event extra, whatever the request or result code. The
		// event is filed under its day the same way as in onCreate.
		if(data != null && data.hasExtra("event")) {
			CalendarEvent event = data.getParcelableExtra("event");
			long startDate = DateUtils.startOfDay(event.getStartTime());
			if(!events.containsKey(startDate))
				events.put(startDate, new ArrayList<CalendarEvent>());

			events.get(startDate).add(event);
			// Rebinds the list for the current day, which picks up a list newly created for that
			// day in the map.
			if (selectedDate != null) {
				dateListener.onDateUpdated(selectedDate, selectedDate);
			} else {
				dateListener.onDateUpdated(new Date(), new Date());
			}

			// Rebind the live month pages, so their cells are decorated again and mark the new entry.
			for (CalendarPickerView p : adapter.getCalendarViews()) {
				p.update();
			}
		}
	}

	/**
	 * Shows one row per event with its title and start time. It keeps whatever list setEvents
	 * gives it, and callers must call notifyDataSetChanged themselves.
	 */
	class EventsAdapter extends RecyclerView.Adapter<EventViewHolder> {
		private List<CalendarEvent> events = new ArrayList<CalendarEvent>();
		/**
		 * Formats the start as hours and minutes on a 24-hour clock, after a quoted literal label,
		 * in the default time zone.
		 */
		private final SimpleDateFormat sdf = new SimpleDateFormat("'Начало: 'HH:mm");

		public void setEvents(List<CalendarEvent> events) {
			this.events = events;
		}

		@Override
		public int getItemCount() {
			return events.size();
		}

		@Override
		public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new EventViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_calendar_event, viewGroup, false));
		}

		@Override
		public void onBindViewHolder(EventViewHolder eventViewHolder, int i) {
			final CalendarEvent event = events.get(i);
			// Every row shares one click listener and carries its event as the view tag, which the
			// listener reads back.
			eventViewHolder.itemView.setOnClickListener(eventClickListener);
			eventViewHolder.itemView.setTag(event);
			eventViewHolder.eventName.setText(event.getTitle());
			eventViewHolder.eventTime.setText(sdf.format(new Date(event.getStartTime())));
		}
	}

	class EventViewHolder extends RecyclerView.ViewHolder {

		private TextView eventName;
		private TextView eventTime;

		public EventViewHolder(View v) {
			super(v);
			eventName = (TextView) v.findViewById(R.id.event_name);
			eventTime = (TextView) v.findViewById(R.id.event_time);
		}
	}

	private View.OnClickListener eventClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final CalendarEvent event = (CalendarEvent) v.getTag();

			// Drops the marker line in front of the description before showing it.
			String message = event.getDescription().replace("[Autoconnex]\n", "");

			// The delete button does not delete directly. EventClickListener carries the event
			// into the callback, which opens the confirmation dialog of onEventDelete.
			UIUtils.showDialog(VehicleCalendarActivity.this, event.getTitle(), message, R.string.event_delete, new EventClickListener(event) {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onEventDelete(getEvent());
				}
			}, R.string.cancel, null);
		}
	};

	/**
	 * Builds one CalendarPickerView page per month and acts as its selection listener,
	 * selectable-date filter and invalid-date listener. Pages stay in viewsCache by position only
	 * while the pager holds them, so getCalendarViews and the reset helpers reach only the pages
	 * that currently exist.
	 */
	class DatePageAdapter extends PagerAdapter implements CalendarPickerView.OnDateSelectedListener, CalendarPickerView.DateSelectableFilter, CalendarPickerView.OnInvalidDateSelectedListener {
		private Context context;
		private DatePickerFragment.UpdateDateListener listener;
		private int initialPosition;
		private CalendarPickerView currentView;
		private Date startDate;
		private Date endDate;
		/**
		 * Maps a position to its page layout. Each layout's first child is the calendar view,
		 * which setPrimaryItem and the helpers rely on.
		 */
		private SparseArray<ViewGroup> viewsCache = new SparseArray<ViewGroup>();

		public DatePageAdapter(Context context, DatePickerFragment.UpdateDateListener listener) {
			this.context = context;
			this.listener = listener;
			this.initialPosition = 0;
		}

		public List<CalendarPickerView> getCalendarViews() {
			List<CalendarPickerView> views = new ArrayList<CalendarPickerView>();
			for (int i = 0, size = viewsCache.size(); i < size; i++) {
				// Skips any page whose first child is not a calendar view.
				if (viewsCache.valueAt(i).getChildAt(0) instanceof CalendarPickerView)
					views.add((CalendarPickerView) viewsCache.valueAt(i).getChildAt(0));
			}
			return views;
		}

		public Date getStartDate() {
			return startDate;
		}

		public Date getEndDate() {
			return endDate;
		}

		@Override
		public int getCount() {
			// Fixed count, so the last page, position 23, is 23 months after the current one.
			return 24;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup calendarLayout = createCalendarPickerView(position);
			container.addView(calendarLayout);
			viewsCache.put(position, calendarLayout);
			return calendarLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			viewsCache.delete(position);
			container.removeView((View) o);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Tracks the visible page's calendar for onInvalidDateSelected and resetStartDate.
			currentView = (CalendarPickerView) ((ViewGroup) object).getChildAt(0);
			currentView.setInvalidDateMessage(R.string.invalid_date_past);
		}

		public ViewGroup getView(int position) {
			return viewsCache.get(position);
		}

		private ViewGroup createCalendarPickerView(int position) {
			// Inflated without a parent, since instantiateItem adds it to the pager.
			ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.widget_date_picker_maintenance_view, null);
			final CalendarPickerView calendarView = (CalendarPickerView) layout.findViewById(R.id.calendar_view);
			// Each page gets its own decorator, which reads the activity's events map whenever
			// cells are bound.
			calendarView.setDecorator(new EventDecorator());
			Calendar currentDate = Calendar.getInstance();
			currentDate.add(Calendar.MONTH, position);
			DateUtils.getCurrentMonthStart(currentDate);
			// The range runs from the start of the month position months ahead to the end of that
			// month. The max keeps the start from falling before the current time.
			calendarView.init(new Date(Math.max(currentDate.getTime().getTime(), System.currentTimeMillis())), DateUtils.getMonthEnd(currentDate)).inMode(CalendarPickerView.SelectionMode.SINGLE);

			// With initialPosition at 0, the tag is minus the position, for example -3 for the
			// page three months ahead.
			calendarView.setTag(initialPosition - position);
			boolean startDateInCalendar = false;
			boolean endDateInCalendar = false;

			if (startDate != null)
				startDateInCalendar = calendarView.isDateInCalendar(startDate);
			if (endDate != null)
				endDateInCalendar = calendarView.isDateInCalendar(endDate);

			if (startDateInCalendar && !endDateInCalendar && endDate != null) {
			} else if (!startDateInCalendar && endDateInCalendar && startDate != null) {
			}

			// The adapter itself handles selection, filtering and invalid taps for every page.
			calendarView.setOnDateSelectedListener(this);
			calendarView.setDateSelectableFilter(this);
			calendarView.setOnInvalidDateSelectedListener(this);

			return layout;
		}

		@Override
		public void onDateSelected(Date date, MonthCellDescriptor monthCellDescriptor) {
			if (listener != null) {
				// Only the picked day is passed. The end is null, which dateListener does not
				// read.
				listener.onDateUpdated(date, null);
			}
		}

		@Override
		public void onDateUnselected(Date date, MonthCellDescriptor monthCellDescriptor) {
			startDate = null;
			endDate = null;
		}

		@Override
		public boolean isDateSelectable(Date date) {
			// Every path returns true, so no day is blocked. When both stored dates are set, the
			// selections showing them are cleared first.
			if (startDate != null && endDate == null) {
				if (TimeUnit.DAYS.convert(date.getTime() - startDate.getTime(), TimeUnit.MILLISECONDS) >= 0) {
					return true;
				}
			} else if (startDate != null && endDate != null) {
				resetDates();
			} else {
				return true;
			}
			return true;
		}

		@Override
		public void onInvalidDateSelected(Date date) {
			// Shows the out-of-range error only for dates outside the current page's range, such
			// as days of the current month before now on the first page.
			if (!currentView.isDateInCalendar(date))
				currentView.showNotInCalendarError();
		}

		private void resetDates() {
			for (int i = 0, size = viewsCache.size(); i < size; i++) {
				int position = viewsCache.keyAt(i);
				CalendarPickerView view = (CalendarPickerView) viewsCache.get(position).getChildAt(0);
				if (view != null) {
					// Clears, without triggering updates, any cached page that shows either stored
					// date.
					if (view.isDateInCalendar(startDate) || view.isDateInCalendar(endDate))
						view.clearSelectionWithoutUpdate();
				}
			}
		}

		/**
		 * Clears the selection of the first cached page holding startDate. When onlyInactive is
		 * true the current page is skipped, so the visible selection stays.
		 */
		private void resetStartDate(boolean onlyInactive) {
			for (int i = 0, size = viewsCache.size(); i < size; i++) {
				int position = viewsCache.keyAt(i);
				CalendarPickerView view = (CalendarPickerView) viewsCache.get(position).getChildAt(0);
				if (view != null) {
					if (view.isDateInCalendar(startDate)) {
						if (view != currentView || !onlyInactive) {
							view.clearSelection();
							break;
						}
					}
				}
			}
		}

		private void selectRange() {
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(startDate);

			// Month index counting years: December of a year Y gives 12Y+11 and January of Y+1
			// gives 12Y+12, a difference of 1.
			int startMonth = startCal.get(Calendar.YEAR) * 12 + startCal.get(Calendar.MONTH);

			Calendar endCal = Calendar.getInstance();
			endCal.setTime(endDate);
			int endMonth = endCal.get(Calendar.YEAR) * 12 + endCal.get(Calendar.MONTH);

			// Months are counted with their year. A range is marked only when the end month is
			// later than the start month.
			if (endMonth - startMonth > 0) {
				for (int i = 0, size = viewsCache.size(); i < size; i++) {
					int position = viewsCache.keyAt(i);
					CalendarPickerView view = (CalendarPickerView) viewsCache.get(position).getChildAt(0);
					if (view != null) {
						if (view.isDateInCalendar(startDate)) {
							// The page holding the start is filled to its month end and the page
							// holding the end is filled from its month start. Pages between them
							// are not touched here.
							view.selectToMonthEnd();
						}
					}
					if (view != null) {
						if (view.isDateInCalendar(endDate)) {
							view.selectFromMonthStart();
						}
					}
				}
			}
		}
	}

	class EventDecorator extends CalendarCellDecorator {
		@Override
		public boolean decorateCell(CalendarCellView calendarCellView, Date date) {
			long timeInMillis = date.getTime();
			// A cell is marked only when its date's millisecond value equals a key exactly, so
			// cell dates must fall at the same start of day. The size check keeps a day whose
			// events were all deleted unmarked.
			if (events.containsKey(timeInMillis) && events.get(timeInMillis).size() > 0) {
				calendarCellView.setHasEvents(true);
			} else {
				calendarCellView.setHasEvents(false);
			}
			return true;
		}
	}

	private DatePickerFragment.UpdateDateListener dateListener = new DatePickerFragment.UpdateDateListener() {
		@Override
		public void onDateUpdated(Date startDate, Date endDate) {
			// Events are keyed by the start of their day.
			VehicleCalendarActivity.this.selectedDate = startDate;
			// A day with no entry gets a fresh empty list that is not stored in the map.
			long day = DateUtils.startOfDay(startDate.getTime());
			if (events.containsKey(day))
				eventsAdapter.setEvents(events.get(day));
			else
				eventsAdapter.setEvents(new ArrayList<CalendarEvent>());

			eventsAdapter.notifyDataSetChanged();
		}
	};

	private void invalidateSchedule() {
	}

    public void onEventEdit(CalendarEvent event) {

    }

    /**
     * Asks for confirmation. On yes it removes the event through CalendarUtils.removeEvent and
     * then from the day's list in the map. Next it updates every cached month page so the marker
     * can go, and notifies the list, which shares that day's list object.
     */
    public void onEventDelete(final CalendarEvent event) {
		UIUtils.showDialog(this,
				"Внимание",
				"Вы действительно хотите удалить событие?",
				R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CalendarUtils.removeEvent(event.getEventId());

						long startDate = DateUtils.startOfDay(event.getStartTime());

						if(events.containsKey(startDate))
							events.get(startDate).remove(event);

						for(CalendarPickerView p : adapter.getCalendarViews()) {
							p.update();
						}

						eventsAdapter.notifyDataSetChanged();
					}
				}, R.string.cancel,
				null);
    }

	/**
	 * Dialog listener holding one event, so the anonymous subclass can read it through getEvent
	 * when the button is pressed.
	 */
	public abstract class EventClickListener implements DialogInterface.OnClickListener {
		private CalendarEvent event;

		public EventClickListener(CalendarEvent event) {
			this.event = event;
		}

		public CalendarEvent getEvent() {
			return event;
		}
	}
}
