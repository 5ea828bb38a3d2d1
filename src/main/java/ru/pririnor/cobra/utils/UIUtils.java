/*
 * Static helpers for screen size, activity slide transitions and AlertDialogs. Every dialog helper
 * builds a dialog and shows it at once without returning it, so callers react only through the
 * listeners they pass. The custom dialogs inflate one shared header layout for the title and
 * message. A button resource id of 0 leaves that button out.
 */
package ru.pririnor.cobra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.StringRes;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;

public class UIUtils {


    public static int getScreenWidth(Activity activity) {
        // Reads the default display of the activity's window manager; the value is in pixels.
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public static void activityAnimationStart(Activity activity) {
        // overridePendingTransition takes effect only when called right after startActivity or
        // finish. This slides the new screen in from the right, and activityAnimationStop plays
        // the reverse.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void activityAnimationStop(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void showErrorDialog(Context context, String message) {
        // The default title comes from application resources, not from the given context.
        showErrorDialog(context, App.instance.getString(R.string.warning), message);
    }

    public static void showErrorDialog(Context context, String title, String message) {

        // The OK button has a null listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();

    }

    public static void showDialog(Context context, String header, String message, @StringRes int positiveButton, final DialogInterface.OnClickListener posListener,
                                  @StringRes int negativeButton, final DialogInterface.OnClickListener negListener) {
        // Inflating against a throwaway LinearLayout with attach=false resolves the root's layout
        // params without adding the view to any parent.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_error_header, new LinearLayout(context), false);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView messageTV = dialogView.findViewById(R.id.message);
        dialogTitle.setText(header);
        messageTV.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(dialogView);
        // A resource id of 0 is never valid, so it marks the button as omitted; its listener is
        // then ignored.
        if (positiveButton != 0) {
            builder.setPositiveButton(positiveButton, posListener);
        }
        if (negativeButton != 0) {
            builder.setNegativeButton(negativeButton, negListener);
        }
        builder.create().show();
    }

    /**
     * Same as the two-button version, plus an optional neutral button. The order of the setter
     * calls does not matter, because AlertDialog places buttons by role.
     */
    public static void showDialog(Context context, String header, String message, @StringRes int positiveButton, final DialogInterface.OnClickListener posListener, @StringRes int neutralButton, final DialogInterface.OnClickListener neutralListener,
                                  @StringRes int negativeButton, final DialogInterface.OnClickListener negListener) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_error_header, new LinearLayout(context), false);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView messageTV = dialogView.findViewById(R.id.message);
        dialogTitle.setText(header);
        messageTV.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(dialogView);
        if (positiveButton != 0) {
            builder.setPositiveButton(positiveButton, posListener);
        }
        if (negativeButton != 0) {
            builder.setNegativeButton(negativeButton, negListener);
        }
        if (neutralButton != 0) {
            builder.setNeutralButton(neutralButton, neutralListener);
        }
        builder.create().show();
    }


    /**
     * List dialog where tapping an item calls itemListener with its index and dismisses the dialog.
     * The header layout serves as the custom title, with its message view hidden.
     */
    public static void showDialog(Context context, String header, String[] items, final DialogInterface.OnClickListener itemListener,
                                  @StringRes int neutralButton, final DialogInterface.OnClickListener neutralListener, @StringRes int negativeButton, final DialogInterface.OnClickListener negativeListener) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_error_header, new LinearLayout(context), false);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView messageTV = dialogView.findViewById(R.id.message);
        dialogTitle.setText(header);
        messageTV.setVisibility(View.GONE);

        // The header is the custom title instead of the body view, leaving the body for the item
        // list.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCustomTitle(dialogView)
                .setItems(items, itemListener);
        // This list variant has no positive button; only negative and neutral can be added.
        if (negativeButton != 0) {
            builder.setNegativeButton(negativeButton, negativeListener);
        }
        if (neutralButton != 0) {
            builder.setNeutralButton(neutralButton, neutralListener);
        }
        builder.create().show();
    }

    @Deprecated
    public static void showTimePickerDialog(Context context, String header, TimePicker.OnTimeChangedListener timeListener, @StringRes int positiveButton, final DialogInterface.OnClickListener posListener,
                                            @StringRes int negativeButton, final DialogInterface.OnClickListener negativeListener, Integer minutes) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_time_picker, new LinearLayout(context), false);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(header);
        Spinner spinner = dialogView.findViewById(R.id.week_days_spinner);
        // The adapter shows the week_days_array strings; the collapsed spinner row uses
        // listiview_weekdays_item.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, R.layout.listiview_weekdays_item, App.instance.getResources().getStringArray(R.array.week_days_array)) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Reuses convertView when one is given; otherwise it inflates the dropdown
                    // row. Either way, the text goes into android.R.id.text1.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_weekdays_dropdown_item, parent, false);
                }

                ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));

                return convertView;
            }
        };

        adapter.setDropDownViewResource(R.layout.listitem_weekdays_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        TimePicker timePicker = dialogView.findViewById(R.id.time_picker);
        // Uses 24-hour mode. Time changes reach the caller only through timeListener, which finds
        // the caller's value (the last argument) in the picker's tag.
        timePicker.setIs24HourView(true);
        timePicker.setTag(minutes);

        timePicker.setOnTimeChangedListener(timeListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(dialogView);
        // Button handling matches showDialog: an id of 0 omits the button. The dialog is shown at
        // once and is not returned.
        if (positiveButton != 0) {
            builder.setPositiveButton(positiveButton, posListener);
        }
        if (negativeButton != 0) {
            builder.setNegativeButton(negativeButton, negativeListener);
        }
        builder.create().show();
    }
}
