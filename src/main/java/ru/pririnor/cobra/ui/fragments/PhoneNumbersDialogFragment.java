/*
 * Dialog that lists phone numbers, one row per number, and calls the tapped number. The numbers
 * come from newInstance, or from SysInfo when none were given. A tap goes through
 * PhoneNumbersDialogFragmentPermissionsDispatcher, which calls callPhoneNumber at once if
 * CALL_PHONE is granted, or after the user grants it; onRequestPermissionsResult forwards the
 * user's answer back to it.
 */
package ru.pririnor.cobra.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.PhoneNumbersAdapter;
import ru.pririnor.cobra.models.PhoneNumber;
import ru.pririnor.cobra.models.PhoneNumberWrapper;
import ru.pririnor.cobra.network.SysInfo;

@RuntimePermissions
public class PhoneNumbersDialogFragment extends DialogFragment {
    private PhoneNumbersAdapter adapter;
    private Button cancelButton;
    private ListView listView;
    private FrameLayout headerView;
    /**
     * Kept in the arguments too, so a fragment the system makes again (e.g. on rotation) has them.
     */
    private List<PhoneNumber> numbers;

    public PhoneNumbersDialogFragment() {
        this.numbers = new ArrayList<>();
    }

    /**
     * With no arguments the list stays empty and the dialog falls back to SysInfo's numbers. The
     * cast holds because the constructor always creates an ArrayList.
     */
    public static PhoneNumbersDialogFragment newInstance(PhoneNumber... numbers) {
        PhoneNumbersDialogFragment fragment = new PhoneNumbersDialogFragment();
        for (PhoneNumber number : numbers) {
            fragment.numbers.add(number);
        }
        Bundle args = new Bundle();
        args.putSerializable("numbers", (ArrayList<PhoneNumber>) fragment.numbers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            numbers = (List<PhoneNumber>) getArguments().getSerializable("numbers");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent so it can be added as the list header in onViewCreated.
        headerView = (FrameLayout) inflater.inflate(R.layout.widget_settings_top_divider, null);
        return inflater.inflate(R.layout.fragment_phones_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        listView = view.findViewById(R.id.listview);
        listView.setHeaderDividersEnabled(false);
        // The header is not selectable and shifts every row down by one, so a tapped position is
        // corrected by getHeaderViewsCount before reaching the adapter: position 1 maps to item 0.
        listView.addHeaderView(headerView, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The number is trimmed and prefixed with "tel:" to form the URI for ACTION_CALL.
                String number = "tel:" + ((PhoneNumberWrapper) adapter.getItem(position - listView.getHeaderViewsCount())).getNumber().trim();
                PhoneNumbersDialogFragmentPermissionsDispatcher.callPhoneNumberWithPermissionCheck(PhoneNumbersDialogFragment.this, number);
            }
        });

        adapter = new PhoneNumbersAdapter(getActivity());

        // An empty list, from newInstance called with no numbers, means the numbers from SysInfo
        // are shown.
        if (numbers.size() == 0) {
            for (PhoneNumber _number : SysInfo.getInstance().getPhoneNumbers()) {
                for (int i = 0; i < _number.getNumbers().size(); ++i) {
                    // last is true only for the final number of each entry. An entry with three
                    // numbers gives rows flagged false, false, true, and an entry with a single
                    // number gives true.
                    boolean last;
                    if (_number.getNumbers().size() == 1) {
                        last = true;
                    } else if (_number.getNumbers().size() > 1 &&
                            i == _number.getNumbers().size() - 1) {
                        last = true;
                    } else {
                        last = false;
                    }
                    adapter.addItem(new PhoneNumberWrapper(_number.getName(), _number.getNumber(i), last));
                }
            }
        } else {
            // Builds the rows the same way for the numbers passed in.
            for (PhoneNumber _number : numbers) {
                for (int i = 0; i < _number.getNumbers().size(); ++i) {
                    boolean last;
                    if (_number.getNumbers().size() == 1) {
                        last = true;
                    } else if (_number.getNumbers().size() > 1 &&
                            i == _number.getNumbers().size() - 1) {
                        last = true;
                    } else {
                        last = false;
                    }
                    adapter.addItem(new PhoneNumberWrapper(_number.getName(), _number.getNumber(i), last));
                }
            }
        }

        listView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must forward the result so the dispatcher can run the call it saved while the permission
        // request was pending.
        PhoneNumbersDialogFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.CALL_PHONE)
    public void callPhoneNumber(String number) {
        // ACTION_CALL dials straight away, which is why CALL_PHONE is needed.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(number));
        startActivity(intent);
    }
}
