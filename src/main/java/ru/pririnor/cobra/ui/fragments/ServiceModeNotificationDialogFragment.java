/*
 * Shows a dialog with two notification-mode options that behave as a radio pair: tapping one marks
 * it selected and clears the other. The choice lives only in the two views' selected state, and
 * nothing in this class reads it back.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.autoconnex.app.R;

public class ServiceModeNotificationDialogFragment extends DialogFragment {

    private TextView notifyOneTime;
    private TextView notifyPeriod;

    @Override
    public void onCreate(@Nullable Bundle savedBundle) {
        super.onCreate(savedBundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedBundle) {
        return inflater.inflate(R.layout.dialog_set_notifications, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedBundle) {
        super.onViewCreated(v, savedBundle);

        notifyOneTime = v.findViewById(R.id.notify_single_time);
        notifyOneTime.setOnClickListener(notifyModeClickListener);

        notifyPeriod = v.findViewById(R.id.notify_periodic);
        notifyPeriod.setOnClickListener(notifyModeClickListener);
    }

    /**
     * One listener serves both options and tells them apart by view identity. The field is set at
     * construction, so it already exists when onViewCreated attaches it.
     */
    private View.OnClickListener notifyModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both views are updated on every tap, so at most one option is selected at a time.
            notifyOneTime.setSelected(view == notifyOneTime);
            notifyPeriod.setSelected(view == notifyPeriod);
        }
    };
}
