/*
 * Dialog for requesting maintenance: the user picks a reason from a spinner and enters a phone
 * number. Reasons arrive as a Parcelable array in the fragment arguments and are unpacked in
 * `onCreate`. Their titles fill the spinner in `onCreateDialog`, so spinner index i always matches
 * `reasons[i]`. Confirm stays disabled until the phone holds exactly 11 digits or dots, and then
 * hands the chosen reason and the stripped number to the host activity, which must implement
 * MaintenanceDialogFragmentListener.
 */
package ru.pririnor.cobra.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.MaintenanceReason;
import ru.pririnor.cobra.ui.widgets.FloatingHintTypefaceEditText;

public class MaintenanceDialogFragment extends DialogFragment {

    private static final String EXTRA_REASONS = "extra_reasons";

    /**
     * Reasons travel in the arguments Bundle, so they are restored when the system recreates the
     * dialog.
     */
    public static MaintenanceDialogFragment newInstance(final MaintenanceReason[] reasons) {
        MaintenanceDialogFragment fragment = new MaintenanceDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(EXTRA_REASONS, reasons);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MaintenanceDialogFragmentListener listener;
    private MaintenanceReason[] reasons;
    private Spinner spinner;
    private FloatingHintTypefaceEditText phoneNumberEditText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise this cast throws
        // ClassCastException.
        listener = (MaintenanceDialogFragmentListener)getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Normal style, with 0 to keep the default theme.
        setStyle(STYLE_NORMAL, 0);

        // The array read back from the bundle may have the runtime type Parcelable[], which cannot
        // be cast to MaintenanceReason[] as a whole, so each element is cast one by one.
        Parcelable[] parcelables = getArguments().getParcelableArray(EXTRA_REASONS);
        reasons = new MaintenanceReason[parcelables.length];
        for (int i=0; i < parcelables.length; i++) {
            reasons[i] = (MaintenanceReason)parcelables[i];
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the container.
        View viewInflated = inflater.inflate(R.layout.fragment_maintenance_dialog, null, false);

        spinner = (Spinner)viewInflated.findViewById(R.id.reasons_spinner);
        // Titles are built in the same order as `reasons`, which the confirm handler relies on
        // when it looks up the selected position.
        String[] reasonsTitles = new String[reasons.length];
        for (int i=0; i < reasons.length; i++) {
            reasonsTitles[i] = reasons[i].getReason();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.listitem_spinner_reason_item, reasonsTitles);
        spinner.setAdapter(adapter);

        phoneNumberEditText = (FloatingHintTypefaceEditText)viewInflated.findViewById(R.id.phone_number_edit_text);
        // The mask has 11 `#` slots, matching the 11-character check that enables Confirm.
        phoneNumberEditText.addMaskedWatcher("+# (###) ###-##-##");
        phoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus, an empty field is prefilled with "+7" and the cursor is moved to the
                // end, so typing continues after the prefix.
                if(hasFocus) {
                    if (phoneNumberEditText.getText().length() == 0) {
                        phoneNumberEditText.setText("+7");
                    }
                    phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                }
            }
        });

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(viewInflated)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeps only digits and dots. For example, "+7 (123) 456-78-90" becomes
                        // "71234567890".
                        String phoneNumber = phoneNumberEditText.getText().toString().replaceAll("[^\\d.]", "");
                        int position = spinner.getSelectedItemPosition();
                        MaintenanceReason reason = reasons[position];
                        listener.onAddMaintenance(reason, phoneNumber);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // `getButton` only returns the buttons once the dialog is shown, so disabling Confirm and
        // wiring the watcher happen here.
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setEnabled(false);
                phoneNumberEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).
                        setEnabled(phoneNumberEditText.getText().toString().replaceAll("[^\\d.]", "").length() == 11);
                    }
                });
            }
        });

        return alertDialog;
    }

    /**
     * Implemented by the host activity, which receives the selected reason and the phone number
     * with every character except digits and dots removed.
     */
    public interface MaintenanceDialogFragmentListener {
        public void onAddMaintenance(MaintenanceReason reason, String formattedPhoneNumber);
    }
}
