/*
 * Dialog for picking a date range of at most 14 days from a pager of month calendars, which posts
 * the result on the app's event bus. onViewCreated wires a ViewPager to DatePageAdapter. The
 * adapter builds one CalendarPickerView per month page and keeps a single start/end pair across
 * all pages. Each pick is reported to dateListener, which writes the interval text. Apply turns
 * the dates into a TimeInterval in milliseconds, posts it and closes; Reset just closes without
 * posting.
 */
package ru.pririnor.cobra.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthCellDescriptor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.TypefaceManager;
import ru.pririnor.cobra.utils.UIUtils;

public class DatePickerFragment extends DialogFragment implements ViewPager.OnPageChangeListener {

  /**
   * The limit is counted in whole days from the start. isDateSelectable enforces it and the error
   * toast quotes it.
   */
  private static final int MAX_INTERVAL_LENGTH_DAYS = 14;

  private TextView intervalTextView;
  private Button dateApplyView;
  private Button dateResetView;
  private ViewPager pager;
  private DatePageAdapter adapter;
  private SimpleDateFormat sdf;
  private UpdateDateListener dateListener = new UpdateDateListener() {
    @Override
    public void onDateUpdated(Date startDate, Date endDate) {

      StringBuffer sb = new StringBuffer();

      // With no start there is nothing to show, and the old text stays. A start alone shows as
      // "dd.MM.yyyy - " until an end is picked.
      if(startDate == null) return;

      sb.append(sdf.format(startDate));
      sb.append(" - ");

      if(endDate != null) {
        sb.append(sdf.format(endDate));
      }

      intervalTextView.setText(sb);
    }
  };

  public interface UpdateDateListener {
    void onDateUpdated(Date startDate, Date endDate);
  }

  public DatePickerFragment() {
    sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    if(getDialog() == null)
      return;

    // Height is half the screen plus two header heights. The null check above skips this when the
    // fragment is not shown as a dialog.
    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getScreenHeight(getActivity()) / 2 + App.instance.getResources().getDimensionPixelSize(R.dimen.header_height) * 2);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().setGravity(Gravity.TOP);
    return inflater.inflate(R.layout.fragment_date_picker, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    intervalTextView = (TextView) view.findViewById(R.id.interval_text_view);

    pager = (ViewPager) view.findViewById(R.id.pager);
    pager.setOnPageChangeListener(this);
    adapter = new DatePageAdapter(getActivity(), dateListener);
    pager.setAdapter(adapter);
    // ViewPager clamps an item past the end to the last page, 299 of 300, so the dialog opens on
    // the current month.
    pager.setCurrentItem(Integer.MAX_VALUE / 2);

    dateApplyView = (Button) view.findViewById(R.id.apply_date_selection);
    dateApplyView.setTypeface(TypefaceManager.getRobotoRegular());
    dateResetView = (Button) view.findViewById(R.id.reset_date_selection);
    dateResetView.setTypeface(TypefaceManager.getRobotoRegular());

    dateResetView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    dateApplyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Apply does nothing until a start is picked. With only a start, the range covers that
        // single day.
        if(adapter.getStartDate() != null || adapter.getEndDate() != null) {
          Date start = adapter.getStartDate();
          Date end = adapter.getEndDate();
          if(end == null) {
            end = start;
          }
          Calendar localTime = Calendar.getInstance();
          localTime.setTime(start);
          long startInterval = localTime.getTimeInMillis();
          localTime.setTime(end);
          // One day, 86,400,000 ms, is added past the end date so that day counts in full. A pick
          // of the 3rd to the 5th at midnight gives an interval ending at midnight of the 6th.
          long endInterval = localTime.getTimeInMillis() + 24 * 60 * 60 * 1000;
          TimeInterval interval = new TimeInterval(startInterval, endInterval);
          App.instance.getEventBus().post(interval);
          dismiss();
        }
      }
    });

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Owns the selection shared by every month page. It is the selected, selectable-filter and
   * invalid-date listener of each page it builds, so a tap on any month updates one
   * startDate/endDate pair. Live pages are kept in viewsCache by position, so clearing and range
   * painting can reach other months' views.
   */
  static class DatePageAdapter extends PagerAdapter implements CalendarPickerView.OnDateSelectedListener, CalendarPickerView.DateSelectableFilter, CalendarPickerView.OnInvalidDateSelectedListener {
    private Context context;
    private SparseArray<CalendarPickerView> viewsCache = new SparseArray<CalendarPickerView>();
    private UpdateDateListener listener;
    private CalendarPickerView currentView;
    private Date startDate;
    private Date endDate;
    private int initialPosition;

    public DatePageAdapter(Context context, UpdateDateListener listener) {
      this.context = context;
      this.listener = listener;
      // initialPosition is 299, the last page, which is offset 0 and so the current month.
      // Position p shows the month 299 - p months back.
      initialPosition = getCount() - 1;
    }

    public Date getStartDate() {
      return startDate;
    }

    public Date getEndDate() {
      return endDate;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      CalendarPickerView calDateView = createCalendarPickerView(initialPosition - position);
      container.addView(calDateView);

      // The page is dropped again in destroyItem, so viewsCache holds only the pages the pager
      // currently keeps.
      viewsCache.put(position, calDateView);

      return calDateView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      viewsCache.delete(position);
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public int getCount() {
      return 300;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      // Tracks the page on screen, which onInvalidDateSelected and resetStartDate compare against.
      currentView = (CalendarPickerView) object;
    }

    public CalendarPickerView getView(int position) {
      return viewsCache.get(position);
    }

    private CalendarPickerView createCalendarPickerView(int offset) {
      CalendarPickerView calDateView = (CalendarPickerView) LayoutInflater.from(context).inflate(R.layout.widget_date_picker_view, null);
      Calendar calendar = Calendar.getInstance();
      // Moves offset + 1 months back; getMonthStart then moves calendar on to the next month's first
      // day, so the window starts on the first day of the month offset months back. For offset 0
      // it ends at the day after today (a lenient Calendar rolls a day past month end into the
      // next month), so today is the last day shown. Other offsets end one month after the start.
      calendar.add(Calendar.MONTH, -offset - 1);

      Date start = DateUtils.getMonthStart(calendar);

      Calendar end = null;

      if(offset == 0) {
        calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1);
        end = calendar;
      } else {
        calendar.add(Calendar.MONTH, 1);
        end = calendar;
      }

      calDateView.init(start, end.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);
      calDateView.setTag(initialPosition - offset);
      boolean isStartDateInCalendar = startDate != null ? calDateView.isDateInCalendar(startDate) : false;
      boolean isEndDateInCalendar = endDate != null ? calDateView.isDateInCalendar(endDate) : false;

      calDateView.setOnDateSelectedListener(this);
      calDateView.setDateSelectableFilter(this);
      calDateView.setOnInvalidDateSelectedListener(this);
      return calDateView;

    }

    @Override
    public void onDateSelected(Date date, MonthCellDescriptor cell) {
      // Selection cycles through three states. The first tap sets the start. A later date sets the
      // end and paints the range across months. A date on or before the start clears the old
      // start's mark on other pages and moves the start there. A tap with both ends set starts
      // over with only a start. Example: tap the 10th, then the 5th of the same month, and the
      // start becomes the 5th with no end.
      if(startDate == null) {
        startDate = date;
      } else if(endDate == null) {
        if(date.after(startDate)) {
          endDate = date;
          selectRange();
        } else {
          endDate = null;
          resetStartDate(true);
          startDate = date;
        }
      } else {
        startDate = date;
        endDate = null;
      }

      if(listener != null) {
        listener.onDateUpdated(startDate, endDate);
      }
    }

    /**
     * Clears the first cached page holding startDate, passing over the page on screen when asked,
     * so an old start on another month loses its mark. The loop stops after one clear.
     */
    private void resetStartDate(boolean skipCurrentView) {
      int count = viewsCache.size();

      for(int i = 0; i < count; i++) {
        int pos = viewsCache.keyAt(i);
        CalendarPickerView v = viewsCache.get(pos);

        if(v != null && v.isDateInCalendar(startDate)) {
          if(v == currentView && skipCurrentView) {
            continue;
          }
          v.clearSelection();
          break;
        }
      }
    }

    private void resetDates() {
      int count = viewsCache.size();

      for(int i = 0; i < count; i++) {
        int pos = viewsCache.keyAt(i);
        CalendarPickerView v = viewsCache.get(pos);

        // Unlike resetStartDate, this clears every cached page that holds either end of the range.
        if(v != null && (v.isDateInCalendar(startDate) || v.isDateInCalendar(endDate))) {
          v.clearSelectionWithoutUpdate();
        }

      }
    }

    private void selectRange() {
      Calendar c = Calendar.getInstance();
      c.setTime(startDate);
      // Months are numbered as year * 12 + month, so a year boundary still compares correctly:
      // December of year Y gives 12Y + 11 and January of Y + 1 gives 12Y + 12, a difference of 1.
      int startMonth = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
      c.setTime(endDate);
      int endMonth = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);

      // Only a range whose end month is later than the start's is painted across pages: the start
      // page to its month end, the end page from its month start.
      if((endMonth - startMonth) > 0) {
        int count = viewsCache.size();
        for(int i = 0; i < count; i++){
          int pos = viewsCache.keyAt(i);
          CalendarPickerView v = viewsCache.get(pos);
          if(v != null && v.isDateInCalendar(startDate)) {
            v.selectToMonthEnd();
          }
          if(v != null && v.isDateInCalendar(endDate)) {
            v.selectFromMonthStart();
          }
        }
      }
    }

    @Override
    public void onDateUnselected(Date date, MonthCellDescriptor cell) {
      // Unselecting any date drops both ends, so the next tap begins a new range.
      endDate = null;
      startDate = null;
    }

    @Override
    public boolean isDateSelectable(Date date) {
      // While only a start is set, dates 14 or more whole days after it are refused. With a start
      // on the 1st at midnight, the 14th (13 days) is allowed and the 15th (14 days) is not.
      // Earlier dates give a negative difference and stay selectable. Once both ends are set, this
      // check clears the drawn range before the next pick.
      if(startDate != null && endDate == null) {
        long diff = date.getTime() - startDate.getTime();
        long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        if(diffDays >= MAX_INTERVAL_LENGTH_DAYS) {
          return false;
        }
      } else if(startDate != null && endDate != null) {
        resetDates();
      }

      return true;
    }

    @Override
    public void onInvalidDateSelected(Date date) {
      // A refused tap outside the page's own range shows the calendar's out-of-range error. One
      // inside it can only have failed the 14-day limit, which is shown as a toast.
      if(!currentView.isDateInCalendar(date)) {
        currentView.showNotInCalendarError();
      } else if(startDate != null) {
        Toast.makeText(context, App.instance.getString(R.string.interval_max_length_exceed, MAX_INTERVAL_LENGTH_DAYS), Toast.LENGTH_SHORT).show();
      }
    }
  }
}
