/*
 * Sets up process-wide state when the application starts: an activity lifecycle tracker, a static
 * reference to itself, an event bus and the sorted event-code table. Other classes reach these
 * through App.instance, which stays null until onCreate has run.
 */
package ru.pririnor.cobra;

import android.app.Application;

import com.squareup.otto.ThreadEnforcer;

import java.util.Arrays;

import ru.pririnor.cobra.constants.Constants;
import ru.pririnor.cobra.utils.AppLifecycleHandler;
import ru.pririnor.cobra.utils.CobraEventBus;

public class App extends Application {

	private CobraEventBus eventBus;
	private AppLifecycleHandler handlerLifecycle;

	public boolean isDemo = false;

	public static App instance;

	@Override
	public void onCreate() {
		super.onCreate();

		handlerLifecycle = new AppLifecycleHandler();
		// The handler is registered before any activity starts, so it sees every activity's
		// lifecycle callbacks; resetLifecycleData clears what it has gathered.
		registerActivityLifecycleCallbacks(handlerLifecycle);

		instance = this;

		// Built with Otto's MAIN thread enforcer, so the bus is meant to be used from the main
		// thread.
		eventBus = new CobraEventBus(ThreadEnforcer.MAIN);

		// Sorts the shared array in place once, so any later reader sees the codes in ascending
		// order.
		Arrays.sort(Constants.ALLOWED_HISTORY_EVENT_CODES);
	}

	public CobraEventBus getEventBus() {
		return eventBus;
	}

	public void resetLifecycleData() {
		handlerLifecycle.reset();
	}
}
