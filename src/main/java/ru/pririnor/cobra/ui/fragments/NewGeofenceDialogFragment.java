/*
 * Dialog that asks for a name and a radius for a new geofence at the position given to
 * newInstance, and reports them to the parent fragment on confirm. The confirm button starts
 * disabled. Two identical text watchers re-enable it only while the title is non-empty and the
 * radius parses to a positive int. The dialog must be shown as a child of a fragment that
 * implements NewGeofenceDialogFragmentListener.
 */
package ru.pririnor.cobra.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;

import ru.autoconnex.app.R;

public class NewGeofenceDialogFragment extends DialogFragment {

    /**
     * These fields are set in onCreateDialog and read later by the button and watcher callbacks.
     */
    private EditText titleEditText, radiusEditText;
    private LatLng location;
    private NewGeofenceDialogFragmentListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment, not the activity, receives the result; a parent that does not
        // implement the interface makes this cast throw.
        this.listener = (NewGeofenceDialogFragmentListener) getParentFragment();
    }

    public interface NewGeofenceDialogFragmentListener {
        void onCreateNewGeofence(String title, int radius, LatLng location);
    }

    public static NewGeofenceDialogFragment newInstance(LatLng location) {
        NewGeofenceDialogFragment fragment = new NewGeofenceDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("LatLng", location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets the default theme for the chosen style apply.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Read under the key "LatLng" that newInstance used.
        this.location = getArguments().getParcelable("LatLng");

        View view = getActivity().getLayoutInflater().inflate(R.layout.new_geofence_bottomsheet, null, false);
        titleEditText = view.findViewById(R.id.geofence_title);
        radiusEditText = view.findViewById(R.id.geofence_radius);

        // Cancel only dismisses; nothing is reported to the listener.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = titleEditText.getText().toString();
                        // Parsing here cannot fail, because the button is enabled only after the
                        // same parse gave a value above zero.
                        int radius = Integer.valueOf(radiusEditText.getText().toString());
                        listener.onCreateNewGeofence(title, radius, location);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns a button only once the dialog is shown, so disabling happens
                // in the show listener rather than right after create().
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, title "Home" with radius "150" enables confirm. Radius "0", "",
                // "12a" or a number past the int range leaves radius at 0 or fails to parse, so
                // confirm stays disabled.
                String title = titleEditText.getText().toString();
                int radius = 0;
                try {
                    radius = Integer.valueOf(radiusEditText.getText().toString());
                } catch (NumberFormatException ignore) {}

                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled((title.length() > 0 && radius > 0) ? true : false);
            }
        });

        radiusEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same check as the title watcher, so editing either field updates the button.
                String title = titleEditText.getText().toString();
                int radius = 0;
                try {
                    radius = Integer.valueOf(radiusEditText.getText().toString());
                } catch (NumberFormatException ignore) {}

                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled((title.length() > 0 && radius > 0) ? true : false);
            }
        });

        return alertDialog;
    }
}
