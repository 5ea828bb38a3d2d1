/*
 * Shows a list of phone numbers, one row per number, and opens the dialer with the tapped number
 * already filled in. The numbers come from the fragment arguments that newInstance writes and
 * onCreate reads back. When that list is empty, onViewCreated reads them from SysInfo instead.
 * onCreateView inflates the layout and a divider header. onViewCreated attaches that header before
 * it sets the adapter, and flattens each PhoneNumber entry into PhoneNumberWrapper rows.
 */
package ru.pririnor.cobra.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.adapters.PhoneNumbersAdapter;
import ru.pririnor.cobra.models.PhoneNumber;
import ru.pririnor.cobra.models.PhoneNumberWrapper;
import ru.pririnor.cobra.network.SysInfo;
import ru.pririnor.cobra.ui.fragments.base.SystemFragment;

public class PhoneNumbersFragment extends SystemFragment {
    private ListView listView;
    private PhoneNumbersAdapter adapter;
    private List<PhoneNumber> numbers = new ArrayList<>();
    private FrameLayout headerView;

    /**
     * The numbers go into the arguments, so a fragment the system makes again (e.g. on rotation)
     * has them too. With none given the list stays empty, and onViewCreated then falls back to
     * SysInfo.
     */
    public static PhoneNumbersFragment newInstance(PhoneNumber... numbers) {
        PhoneNumbersFragment fragment = new PhoneNumbersFragment();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Replaces the list built in newInstance with the copy read back from the arguments,
            // which is also what a fragment the system makes again receives.
            numbers = (List<PhoneNumber>) getArguments().getSerializable("numbers");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_phones, container, false);

        // Inflated with no parent because the ListView takes it over in addHeaderView during
        // onViewCreated.
        headerView = (FrameLayout) inflater.inflate(R.layout.widget_settings_top_divider, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.listview);

        listView.setHeaderDividersEnabled(false);
        // The false flag makes the header row non-selectable, so it acts as a plain divider rather
        // than a list item.
        listView.addHeaderView(headerView, null, false);


        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Positions count the header row, so the header count is subtracted before the
                // adapter is indexed. With one header, a tap at position 1 reads adapter item 0.
                // The number is trimmed so the tel: URI has no surrounding spaces.
                String uri = "tel:" + ((PhoneNumberWrapper)adapter.getItem(position - listView.getHeaderViewsCount())).getNumber().trim();
                callPhoneNumber(uri);
            }
        });

        adapter = new PhoneNumbersAdapter(getActivity());

        // An empty list switches the source to SysInfo, and newInstance called with no numbers
        // gives exactly that.
        if (numbers.size() == 0) {
            for (PhoneNumber number : SysInfo.getInstance().getPhoneNumbers()) {
                for (int i = 0; i < number.getNumbers().size(); i++) {
                    boolean isLast = false;
                    // The condition reduces to i being the last index. An entry with three numbers
                    // yields rows with isLast false, false, true, and a single-number entry yields
                    // one row with true.
                    if (number.getNumbers().size() == 1 || (number.getNumbers().size() > 1 && i == number.getNumbers().size() - 1)) {
                        isLast = true;
                    }
                    adapter.addItem(new PhoneNumberWrapper(number.getName(), number.getNumber(i), isLast));
                }
            }
        } else {
            for (PhoneNumber number : numbers) {
                for (int i = 0; i < number.getNumbers().size(); i++) {
                    boolean isLast = false;
                    if (number.getNumbers().size() == 1 || (number.getNumbers().size() > 1 && i == number.getNumbers().size() - 1)) {
                        isLast = true;
                    }
                    adapter.addItem(new PhoneNumberWrapper(number.getName(), number.getNumber(i), isLast));
                }
            }
        }

        listView.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        return App.instance.getString(R.string.phones);
    }

    public void callPhoneNumber(String phoneUri) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse(phoneUri));

        startActivity(callIntent);
    }

    @Override
    public int getActionbarMode() {
        return 0;
    }
}
