/*
 * Registers the fragment on the app's event bus in onStart and unregisters it in onStop, so
 * subclasses receive events only while the fragment is started.
 */
package ru.pririnor.cobra.ui.fragments.base;

import androidx.fragment.app.Fragment;

import ru.pririnor.cobra.App;

/**
 * Receives bus events while started, as BaseActivity does.
 */
public abstract class EventSubscribeFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        // App.instance must be set before any fragment starts.
        App.instance.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.instance.getEventBus().unregister(this);
    }
}
