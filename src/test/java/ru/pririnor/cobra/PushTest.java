package ru.pririnor.cobra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.PingPushMessage;
import ru.pririnor.cobra.models.PushMessage;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.ui.fragments.AutoFragment;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.VehicleManager;

/**
 * Pushes from the stand-in backend, handed to the app as the push service does: a RECEIVE broadcast (GCMReceiver →
 * NotificationJobService) or a start of the listener service (GCMIntentService).
 */
public class PushTest extends AppTestBase {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own recorder and its
     * lists start empty.
     */
    private final Bus bus = new Bus();
    private NotificationManager notifications;

    @Before
    public void listen() {
        App.instance.getEventBus().register(bus);
        notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @After
    public void stopListening() {
        // All tests share the app's bus, so without this an earlier recorder would keep catching a
        // later test's events.
        App.instance.getEventBus().unregister(bus);
    }

    @Test
    public void pushPostsANotificationUpdatesTheVehicleAndReachesTheControlTab() throws Exception {
        AutoFragment auto = controlTab(openMain("ivanov", "ivanov123"));
        // The engine is started from the key fob while the car is moved; the backend tells the app.
        server.vehicle(5001).getJSONObject("state").put("engine_start_state", 1);
        server.vehicle(5001).getJSONObject("last_location").put("latitude", 55.76).put("address", "Москва, Тверская улица, 1");
        // The backend's vehicle is changed before the push, so the engine state and latitude
        // asserted below show what the app took in after handling it.
        deliver(server.push(5001, 1797));

        Notification notification = shadowOf(notifications).getNotification(10001);
        assertEquals("Toyota Camry А123ВС77", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Запуск двигателя", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensTheApp(notification);
        Vehicle vehicle = VehicleManager.instance().getVehicleById(5001);
        assertEquals(1, vehicle.getState().getEngineStartState());
        // The latitude is read back as a float, so 55.76 is compared within 1e-5 and not exactly.
        assertEquals(55.76f, vehicle.getLastLocation().getLatitude(), 1e-5);
        assertEquals(1, bus.pushes.size());
        View view = auto.getView();
        // The Control tab now offers to stop the engine and shows the smoke image, so the push
        // reached the visible screen.
        assertEquals("СТОП", ((TextView) view.findViewById(R.id.engine_start_btn)).getText().toString());
        assertTrue(view.findViewById(R.id.car_smoke_image).isShown());
    }

    @Test
    public void listenerServicePostsTheSameNotification() throws Exception {
        // The second way: the listener service is created and given one start command with the
        // same RECEIVE intent, bypassing the broadcast.
        Robolectric.buildService(GCMIntentService.class, push(server.push(5002, 1840))).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("Lada Vesta В456ЕК77", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Постановка на охрану", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensTheApp(notification);
        assertEquals(5002, bus.pushes.get(0).getVehicleId());
    }

    @Test
    public void pingAnswerReachesOnlyTheBus() throws Exception {
        deliver(server.push(5001, 1844));
        // The same ping goes through both ways, so the test expects two PingPushMessages, no
        // PushMessage and no notification.
        Robolectric.buildService(GCMIntentService.class, push(server.push(5001, 1844))).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, bus.pings.size());
        assertEquals("Toyota Camry", bus.pings.get(0).getName());
        assertTrue(bus.pushes.isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void eventTypeSwitchedOffShowsNothing() throws Exception {
        // The subscription setting is kept per event type, so turning off 1797 must silence both
        // ways, while 1841 below still notifies.
        Settings.instance.set(String.format(Settings.SUBSCRIPTION_ENABLED, 1797), false);
        deliver(server.push(5001, 1797));
        Robolectric.buildService(GCMIntentService.class, push(server.push(5001, 1797))).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(bus.pushes.isEmpty());

        deliver(server.push(5001, 1841));
        assertEquals("other types still shown", 1, shadowOf(notifications).getAllNotifications().size());
    }

    /** Records what reaches the event bus. */
    public static class Bus {
        final List<PushMessage> pushes = new ArrayList<>();
        final List<PingPushMessage> pings = new ArrayList<>();

        /**
         * Otto picks a subscriber by its parameter type, so pushes and pings go to separate lists.
         */
        @Subscribe
        public void push(PushMessage message) {
            pushes.add(message);
        }

        @Subscribe
        public void ping(PingPushMessage message) {
            pings.add(message);
        }
    }
}
