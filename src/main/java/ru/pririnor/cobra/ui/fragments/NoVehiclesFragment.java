/*
 * Placeholder screen, inflated from fragment_no_vehicles, that shows the app name as its title and
 * reports action bar mode 0 to SystemFragment.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.ui.fragments.base.SystemFragment;

public class NoVehiclesFragment extends SystemFragment {

    @Override
    public String getTitle() {
        // The title is looked up through App.instance on each call, so it follows the current
        // string resources.
        return App.instance.getString(R.string.app_name);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_vehicles, container, false);
    }

    @Override
    public int getActionbarMode() {
        return 0;
    }
}
