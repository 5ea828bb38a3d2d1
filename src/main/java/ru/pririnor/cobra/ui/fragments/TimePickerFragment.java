/*
 * Shows the fragment_time_picker layout as a dialog placed at the top of the screen instead of in
 * the centre.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.autoconnex.app.R;

public class TimePickerFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null only when this fragment is shown as a dialog, so it must be
        // displayed with show() and not added as a plain fragment.
        getDialog().getWindow().setGravity (Gravity.TOP);
        return inflater.inflate(R.layout.fragment_time_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
