/*
 * Lists every vehicle from VehicleManager. Tapping a row toggles that vehicle's id in
 * VehicleManager's shared favorites collection, up to Constants.MAX_FAV_CARS_COUNT. Each tap then
 * refreshes the list and notifies the host activity if it implements FavoriteCarsChangeListener.
 * When the fragment detaches, the whole current favorites set is sent to the server in one
 * SetFavoriteVehicles command.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.adapters.AllCarsAdapter;
import ru.pririnor.cobra.constants.Constants;
import ru.pririnor.cobra.models.SetFavoriteVehicles;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.base.SystemFragment;
import ru.pririnor.cobra.utils.VehicleManager;

public class AllCarsFragment extends SystemFragment implements AllCarsAdapter.AllCarsAdapterListener {

	private AllCarsAdapter adapter;
	private ListView listView;
	private FavoriteCarsChangeListener favoriteCarsChangeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is optional; a host activity that does not implement the interface simply
		// gets no change callbacks.
		if (getActivity() instanceof FavoriteCarsChangeListener) {
			favoriteCarsChangeListener = (FavoriteCarsChangeListener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root is the ListView itself, so the inflated view is cast directly.
		listView = (ListView) inflater.inflate(R.layout.fragment_all_cars, container, false);
		return listView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adapter = new AllCarsAdapter(getActivity(), this);
		adapter.setItems(VehicleManager.instance().getVehicles());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Vehicle vehicle = adapter.getItem(i);
				
				if (VehicleManager.instance().getFavoriteVehicleIds().contains(vehicle.getId())) {
					// Boxing the id selects the remove(Object) overload, so the id is removed by
					// value.
					VehicleManager.instance().getFavoriteVehicleIds().remove((Integer)vehicle.getId());
				} else {
					// лимит на количество избранных машин
					if (VehicleManager.instance().getFavoriteVehicleIds().size() == Constants.MAX_FAV_CARS_COUNT) {
						Toast.makeText(getActivity(), R.string.favorite_cards_limit_exceed_message, Toast.LENGTH_LONG).show();
					} else {
						VehicleManager.instance().getFavoriteVehicleIds().add(vehicle.getId());
					}
				}

				// Redraws the rows so that each one reflects the updated favorites membership.
				adapter.notifyDataSetChanged();

				// Called even when the limit toast blocked the add and nothing changed.
				if (favoriteCarsChangeListener != null) {
					favoriteCarsChangeListener.favoriteCarsChanged();
				}
			}
		});

	}

	/**
	 * Looks up the vehicle at this list position and checks whether its id is among the favorites.
	 */
	public boolean isVehicleFavorite(int position) {

		Vehicle vehicle = adapter.getItem(position);
		return VehicleManager.instance().getFavoriteVehicleIds().contains(vehicle.getId());
	}

	@Override
	public String getTitle() {

		return App.instance.getString(R.string.all_cars);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Sent on every detach, whether or not anything changed, with the default request code, so
		// no batch-completion event follows.
		SetFavoriteVehicles command = new SetFavoriteVehicles();
		for(Integer vid : VehicleManager.instance().getFavoriteVehicleIds()) {
			// Each boxed Integer id is widened to long to match addItem.
			command.addItem((long) vid.intValue());
		}
		VolleyManager.execute(command);
	}

	@Override
	public int getActionbarMode() {
		return 0;
	}

	public interface FavoriteCarsChangeListener {
		void favoriteCarsChanged();
	}

}
