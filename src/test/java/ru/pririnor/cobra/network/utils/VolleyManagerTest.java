/*
 * Checks VolleyManager's batching through the event bus. listen points the host at the server and
 * records, in arrival order, each command and each Integer batch code the bus delivers. The tests
 * run single commands and batches, with a server error and a failed connection, and assert how
 * many posts arrive and that a batch's code comes after all of its commands.
 */
package ru.pririnor.cobra.network.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.network.Login;
import ru.pririnor.cobra.network.Logout;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.models.Vehicle;

public class VolleyManagerTest extends AppTestBase {

    /** Commands and batch codes in the order the bus delivered them. */
    private final List<Object> posted = new ArrayList<>();

    @Before
    public void listen() {
        // Set before any execute, so commands go to this server.
        VolleyManager.setHost(server.url());
        App.instance.getEventBus().register(new Object() {
            @Subscribe
            public void command(JSONNetworkCmd command) {
                posted.add(command);
            }

            @Subscribe
            public void batch(Integer requestCode) {
                posted.add(requestCode);
            }
        });
    }

    @Test
    public void batchPostsItsCodeOnceAfterAllItsCommandsEvenWithAServerError() {
        Logout logout = new Logout("a");
        Login wrongPassword = new Login("ivanov", "wrong", "device", "push");
        // Batch 7 holds both commands; the second Logout runs alone.
        VolleyManager.execute(7, logout, wrongPassword);
        VolleyManager.execute(new Logout("b"));

        // Three commands plus one code.
        waitFor("all commands", () -> posted.size() == 4);
        assertTrue(posted.indexOf(7) > posted.indexOf(logout));
        assertTrue(posted.indexOf(7) > posted.indexOf(wrongPassword));
        // Only the batch is counted: the lone command (default code) posts no code.
        assertEquals(1, posted.stream().filter(o -> o instanceof Integer).count());
        assertEquals("Неверный логин или пароль", wrongPassword.getError().getHumanReadableMessage());
    }

    @Test
    public void aCommandThatFailsToArriveStillCompletesItsBatch() throws Exception {
        Logout unreachable = new Logout("a");
        // Port 0 takes a free port; the socket closes at the end of the try, so nothing listens
        // there when the command is sent.
        try (ServerSocket closed = new ServerSocket(0)) {
            unreachable.setUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        VolleyManager.execute(8, new Logout("b"), unreachable);

        waitFor("both commands and the code", () -> posted.size() == 3);
        assertNotNull(unreachable.getError());
        assertEquals(App.instance.getString(R.string.networking_error_text), unreachable.getError().getHumanReadableMessage());
        // Code 8 is posted last, after both commands, even though one of them failed.
        assertEquals(2, posted.indexOf(8));
    }

    @Test
    public void aServerErrorWithoutTextHasAnEmptyMessage() {
        Logout logout = new Logout("a");
        // Parsed directly, without the network.
        logout.parseResponse("{\"error\": {\"code\": 5}}".getBytes());
        assertEquals(5, logout.getError().getCode());
        assertEquals("", logout.getError().getHumanReadableMessage());
    }

    @Test
    public void theVehicleRefreshPostsBatchTwoAfterItsThreeCommands() {
        Login login = new Login("ivanov", "ivanov123", "device", "push");
        VolleyManager.execute(login);
        waitFor("session", () -> posted.contains(login));
        // Stores the session token for the refresh commands to use.
        Settings.instance.setToken(login.getToken());
        Vehicle vehicle = new Vehicle();
        vehicle.setId(5001);
        // Drops the login's post, so only the refresh's posts are counted.
        posted.clear();

        VolleyManager.executeRequestUpdateVehicleInfo(vehicle);
        waitFor("batch 2", () -> posted.contains(2));
        // GetPendingRequests, VehicleInfo and GetGeozones, answered, then the code.
        assertEquals(4, posted.size());
        assertEquals(3, posted.indexOf(2));
        for (Object command : posted.subList(0, 3)) {
            assertEquals(null, ((JSONNetworkCmd) command).getError());
        }
    }
}
