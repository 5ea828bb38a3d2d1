/*
 * Lists payment regions under a header row. Tapping a region opens VehiclePaymentFormActivity with
 * the chosen PaymentRegion passed as the "region" extra. The adapter is filled in onCreate with a
 * single region: id 1, named from the sample_payment_region string.
 */
package ru.pririnor.cobra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.adapters.PaymentRegionListAdapter;
import ru.pririnor.cobra.models.PaymentRegion;

public class VehiclePaymentActivity extends VehicleSettingsBaseActivity {
    private PaymentRegionListAdapter adapter;
    private ListView regionsListView;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        regionsListView = (ListView) findViewById(R.id.regions_list_view);
        headerView = LayoutInflater.from(this).inflate(R.layout.listheader_regions_list, regionsListView, false);
        regionsListView.addHeaderView(headerView);
        regionsListView.setHeaderDividersEnabled(true);

        adapter = new PaymentRegionListAdapter(this);
        regionsListView.setAdapter(adapter);
        regionsListView.setOnItemClickListener(regionListItemClickListener);

        PaymentRegion paymentRegion = new PaymentRegion();
        paymentRegion.setId(1);
        paymentRegion.setName(getString(R.string.sample_payment_region));
        adapter.addItem(paymentRegion);
        adapter.notifyDataSetChanged();
    }

    /**
     * This field initializer runs before onCreate, so the listener already exists when onCreate
     * registers it. It reads adapter and regionsListView only on click, by which time both are
     * set.
     */
    private AdapterView.OnItemClickListener regionListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions include the header row, so the header count is subtracted. With
            // one header, tapping the first region gives position 1 and adapter index 0.
            PaymentRegion region = adapter.getItem(position - regionsListView.getHeaderViewsCount());
            Intent intent = new Intent(VehiclePaymentActivity.this, VehiclePaymentFormActivity.class);
            // Passing the region as an extra requires PaymentRegion to be Serializable or
            // Parcelable.
            intent.putExtra("region", region);
            startActivity(intent);
        }
    };
}
