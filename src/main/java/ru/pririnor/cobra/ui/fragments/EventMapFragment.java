/*
 * Event map screen that, after BaseMapFragment's own view setup, binds the inherited time and
 * location text views to this layout's date and location views and sets both to Roboto Regular.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.ui.widgets.AutoScrollTextView;
import ru.pririnor.cobra.utils.TypefaceManager;

public class EventMapFragment extends BaseMapFragment {

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    timeView = (TextView) view.findViewById(R.id.data_date_view);
    timeView.setTypeface(TypefaceManager.getRobotoRegular());
    locationTextView = (AutoScrollTextView) view.findViewById(R.id.location_view);
    locationTextView.setTypeface(TypefaceManager.getRobotoRegular());
  }
}
