// Stand-in for the app's backend server (one JSON endpoint for every action), for tests and local runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps accounts, vehicles and their state in memory, seeded from stubs/server/data.json, and
 * answers every action from that state. Replies are HTTP 200 with {body} or {error:{code,text}}.
 */
public class StubServer implements HttpHandler {

    public static final String DATA_FILE = "stubs/server/data.json";
    public static final String PATH = "/mobile/server/";

    /** Error codes: 13 is the one the app reads ("nothing stored yet"). */
    static final int ERR_AUTH = 1;
    static final int ERR_SESSION = 2;
    static final int ERR_REQUEST = 3;
    static final int ERR_COMMAND = 4;
    static final int ERR_CODE = 5;
    static final int ERR_NOT_STORED = 13;

    private final HttpServer server;
    private final JSONObject data;
    /** token -> {login, deviceId} */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** deviceId -> {login, pin} */
    private final Map<String, String[]> pins = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;
    /** The server started last: the outside stand-ins read its vehicles when they were given none. */
    static volatile StubServer latest;
    private final List<String> pushes = new ArrayList<>();

    private StubServer(HttpServer server, JSONObject data) throws JSONException {
        this.server = server;
        this.data = data;
        long now = System.currentTimeMillis();
        for (JSONObject v : list(data.getJSONArray("vehicles"))) {
            JSONObject location = v.getJSONObject("last_location");
            location.put("timestamp", now - location.optLong("minutes_ago") * 60000L);
            location.remove("minutes_ago");
            v.put("pending", new JSONArray());
            JSONArray events = new JSONArray();
            for (JSONObject seed : list(v.getJSONArray("events"))) {
                events.put(event(v, seed.getInt("event_code"), now - seed.getLong("minutes_ago") * 60000L));
            }
            v.put("events", events);
            for (JSONObject trip : list(v.getJSONArray("trips"))) {
                trip.put("time", now / 1000 - trip.getLong("hours_ago") * 3600L);
            }
        }
    }

    public static StubServer start(int port) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer(http, new JSONObject(text));
        http.createContext(PATH, stub);
        http.start();
        latest = stub;
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The live state of a vehicle (state, config, events, ...), for tests to read or change. */
    public synchronized JSONObject vehicle(int id) {
        for (JSONObject v : list(data.optJSONArray("vehicles"))) {
            if (v.optInt("vehicle_id") == id) return v;
        }
        return null;
    }

    /** The live account with this login, for tests to read or change. */
    public synchronized JSONObject account(String login) {
        for (JSONObject a : list(data.optJSONArray("accounts"))) {
            if (a.optString("login").equals(login)) return a;
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.url());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            // The app sends a form Content-Type, but the body is always JSON.
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = new JSONObject(text);
            JSONObject body = request.optJSONObject("body");
            reply = answer(request.optString("action"), request.optString("token"), body == null ? new JSONObject() : body);
        } catch (Fail f) {
            reply = error(f.code, f.getMessage());
        } catch (Exception e) {
            reply = error(ERR_REQUEST, "Неверный запрос: " + e);
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String action, String token, JSONObject body) throws Exception {
        switch (action) {
            case "Login":
                return login(body);
            case "Logout":
            case "Exit":
                sessions.remove(token);
                return ok(new JSONObject());
            case "Ping":
                // With a session, the named vehicle's unit answers with a ping push, if the vehicle is the account's.
                if (sessions.containsKey(token)) {
                    try {
                        pushes.add(push(vehicleOf(sessions.get(token)[0], body.optString("vehicle_id")).getInt("vehicle_id"), 1844));
                    } catch (Fail notTheAccounts) {
                        // Another account's vehicle gets no ping; the answer stays the same.
                    }
                }
                return ok(new JSONObject());
            case "VehiclePing":
                return ok(new JSONObject());
        }
        String[] session = sessions.get(token);
        if (session == null) throw new Fail(ERR_SESSION, "Сессия истекла, войдите снова");
        String login = session[0];
        JSONObject account = account(login);
        switch (action) {
            case "GetUserInfo":
                return ok(new JSONObject().put("login", login).put("fullName", account.optString("fullName"))
                        .put("contract", account.optString("contract")).put("contractIsActive", account.optBoolean("contractIsActive"))
                        .put("favorite_vehicles", account.getJSONArray("favorite_vehicles")).put("infos", account.getJSONArray("infos")));
            case "GetSysInfo":
                return ok(data.getJSONObject("sysinfo"));
            case "GetVehicles":
                return ok(vehicleList(login));
            case "SetPIN":
                if (body.optString("password").isEmpty()) throw new Fail(ERR_REQUEST, "ПИН-код не задан");
                pins.put(session[1], new String[]{login, body.optString("password")});
                return ok(new JSONObject());
            case "DeletePIN":
                pins.remove(session[1]);
                return ok(new JSONObject());
            case "SetFavoriteVehicles":
                return setFavorites(account, body);
            case "AddContract":
            case "VerifyCode":
            case "RemoveContract":
            case "StopShareContract":
                return contract(action, login, body);
            case "GetMaintenanceReasons":
                return ok(data.getJSONObject("maintenance").getJSONArray("reasons"));
            case "GetMaintenanceSchedule":
                return ok(schedule(body.getLong("timestamp")));
            case "UpdateGeofence":
            case "DeleteGeofence":
            case "SetAutostartStatus":
                return byId(action, login, body);
            case "DeleteAutostartConfig":
                if (!body.has("vehicle_id")) return byId(action, login, body);
        }
        if (!body.has("vehicle_id")) throw new Fail(ERR_REQUEST, "Неизвестное действие или нет vehicle_id: " + action);
        return vehicleAction(action, body, vehicleOf(login, body.optString("vehicle_id")));
    }

    private JSONObject login(JSONObject body) throws Exception {
        String deviceId = body.optString("deviceId");
        String login;
        if (body.has("login")) {
            login = body.getString("login");
            JSONObject account = account(login);
            if (account == null || !account.optString("password").equals(body.optString("password"))) {
                throw new Fail(ERR_AUTH, "Неверный логин или пароль");
            }
        } else {
            // PIN login: the device's PIN, set with SetPIN, stands for login and password.
            String[] pin = pins.get(deviceId);
            if (pin == null) throw new Fail(ERR_AUTH, "Для этого устройства ПИН-код не задан");
            if (!pin[1].equals(body.optString("password"))) throw new Fail(ERR_AUTH, "Неверный ПИН-код");
            login = pin[0];
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new String[]{login, deviceId});
        return ok(new JSONObject()).put("token", token).put("reqVersion", data.getJSONObject("sysinfo").optInt("reqVersion"));
    }

    private JSONObject setFavorites(JSONObject account, JSONObject body) throws Exception {
        // Sent as a JSON array; a comma-separated string is accepted too.
        JSONArray ids = body.optJSONArray("favorite_vehicles");
        if (ids == null) {
            ids = new JSONArray();
            for (String id : body.optString("favorite_vehicles").split(",")) {
                if (!id.trim().isEmpty()) ids.put(id);
            }
        }
        JSONArray favorites = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            favorites.put(vehicleOf(account.getString("login"), ids.getString(i).trim()).getInt("vehicle_id"));
        }
        account.put("favorite_vehicles", favorites);
        return ok(new JSONObject());
    }

    /**
     * Contracts: each vehicle has its own contract; the owner lets other accounts see it
     * ("shared_with"). AddContract sends an SMS code for a vehicle contract, VerifyCode adds the
     * vehicle to the account as trusted, RemoveContract drops a trusted vehicle, StopShareContract
     * (with the other account's contract number) takes the owner's vehicles away from that account.
     */
    private JSONObject contract(String action, String login, JSONObject body) throws Exception {
        String number = body.optString("contractNumber");
        if (action.equals("StopShareContract")) {
            JSONObject other = null;
            for (JSONObject a : list(data.getJSONArray("accounts"))) {
                if (a.optString("contract").equals(number)) other = a;
            }
            if (other == null) throw new Fail(ERR_REQUEST, "Договор " + number + " не найден");
            for (JSONObject v : list(data.getJSONArray("vehicles"))) {
                if (v.optString("owner").equals(login)) remove(v.getJSONArray("shared_with"), other.getString("login"));
            }
            return ok(vehicleList(login));
        }
        JSONObject vehicle = null;
        for (JSONObject v : list(data.getJSONArray("vehicles"))) {
            if (v.optString("contractNumber").equals(number)) vehicle = v;
        }
        if (vehicle == null || vehicle.optString("owner").equals(login)) throw new Fail(ERR_REQUEST, "Договор " + number + " не найден");
        JSONObject codes = vehicle.optJSONObject("sms_codes");
        if (codes == null) vehicle.put("sms_codes", codes = new JSONObject());
        if (action.equals("AddContract")) {
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(login, code);
            System.out.println("stubserver: SMS to the owner of contract " + number + ": code " + code);
            return ok(new JSONObject());
        }
        if (action.equals("VerifyCode")) {
            if (!codes.optString(login, "-").equals(body.optString("code"))) throw new Fail(ERR_CODE, "Неверный код подтверждения");
            codes.remove(login);
            remove(vehicle.getJSONArray("shared_with"), login);
            vehicle.getJSONArray("shared_with").put(login);
            return ok(vehicleList(login));
        }
        if (!remove(vehicle.getJSONArray("shared_with"), login)) throw new Fail(ERR_REQUEST, "Договор " + number + " не найден");
        return ok(vehicleList(login));
    }

    /** Actions that name a geofence or an autostart config by id only. */
    private JSONObject byId(String action, String login, JSONObject body) throws Exception {
        int id = body.optInt("id");
        String key = action.contains("Geofence") ? "geofences" : "autostart";
        for (JSONObject v : vehicles(login)) {
            JSONArray items = v.getJSONArray(key);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getInt("id") != id) continue;
                if (action.startsWith("Delete")) {
                    items.remove(i);
                } else if (action.equals("SetAutostartStatus")) {
                    item.put("is_active", Boolean.parseBoolean(body.optString("is_active")));
                } else {
                    putGeofence(item, body);
                }
                return ok(new JSONObject());
            }
        }
        throw new Fail(ERR_REQUEST, "Запись " + id + " не найдена");
    }

    private JSONObject vehicleAction(String action, JSONObject body, JSONObject v) throws Exception {
        switch (action) {
            case "GetVehicleInfo":
                // The unit carries out what was sent since the last report.
                for (JSONObject request : list(v.getJSONArray("pending"))) {
                    execute(v, request.getInt("command_id"));
                }
                v.put("pending", new JSONArray());
                return ok(new JSONObject().put("vehicle_id", v.getInt("vehicle_id")).put("timestamp", System.currentTimeMillis())
                        .put("state", v.getJSONObject("state")).put("sensors", v.getJSONArray("sensors"))
                        .put("last_location", v.getJSONObject("last_location")));
            case "GetVehicleConfig":
                return ok(v.getJSONObject("config"));
            case "GetPendingRequests":
                return ok(v.getJSONArray("pending"));
            case "SendCommand": {
                int command = body.getInt("command");
                JSONArray available = v.getJSONObject("config").getJSONArray("available_commands");
                if (!contains(available, command)) throw new Fail(ERR_COMMAND, "Команда недоступна для этого автомобиля");
                v.getJSONArray("pending").put(new JSONObject().put("id", nextId++).put("command_id", command)
                        .put("timestamp", System.currentTimeMillis()).put("title", data.getJSONObject("commands").optString(String.valueOf(command))));
                return ok(new JSONObject());
            }
            case "Theft":
                v.put("is_theft", true);
                return ok(new JSONObject());
            case "GetEvents":
                return ok(events(v, body));
            case "GetGeofences":
                return ok(v.getJSONArray("geofences"));
            case "AddGeofence": {
                JSONObject zone = new JSONObject().put("id", nextId++).put("vehicle_id", v.getInt("vehicle_id")).put("is_show_on_map", true);
                putGeofence(zone, body);
                zone.put("geofence_event", body.optString("geofence_event"));
                v.getJSONArray("geofences").put(zone);
                return ok(new JSONObject());
            }
            case "GetAutostartConfig":
                return ok(new JSONObject().put("schedules", v.getJSONArray("autostart")));
            case "AddAutostartConfig": {
                JSONObject config = new JSONObject().put("id", nextId++).put("name", "").put("time_shift", body.getLong("time_shift"))
                        .put("week_days", body.getInt("week_days")).put("is_active", Boolean.parseBoolean(body.optString("is_active", "true")));
                v.getJSONArray("autostart").put(config);
                return ok(new JSONObject().put("id", config.getInt("id")));
            }
            case "DeleteAutostartConfig":
                JSONArray configs = v.getJSONArray("autostart");
                for (int i = 0; i < configs.length(); i++) {
                    if (configs.getJSONObject(i).getInt("id") == body.optInt("id")) configs.remove(i);
                }
                return ok(new JSONObject());
            case "GetSpeedLimit":
                return stored(v, "speed_limit");
            case "SetSpeedLimit":
                v.put("speed_limit", new JSONObject().put("speed", body.getInt("speed")).put("notifications", body.getInt("notifications")));
                return ok(new JSONObject());
            case "GetServiceOdometer":
                return stored(v, "service_odometer");
            case "SetServiceOdometer":
                v.put("service_odometer", new JSONObject().put("service_odometer", body.getInt("service_odometer"))
                        .put("interservice_odometer", body.getInt("interservice_odometer")));
                return ok(new JSONObject());
            case "GetCurrentMaintenance":
                return ok(v.has("maintenance") ? v.getJSONObject("maintenance") : new JSONObject());
            case "AddMaintenanceRecord":
            case "UpdateMaintenanceRecord":
                return book(v, body);
            case "DeleteMaintenanceRecord":
                v.remove("maintenance");
                return ok(new JSONObject());
        }
        throw new Fail(ERR_REQUEST, "Неизвестное действие: " + action);
    }

    /** Changes the unit's state as the command says and records the event. */
    private void execute(JSONObject v, int command) throws JSONException {
        JSONObject state = v.getJSONObject("state");
        switch (command) {
            case 1840: state.put("armed_state", 1).put("lock_state", 1); break;
            case 1841: state.put("armed_state", 0).put("lock_state", 0); break;
            case 1825: state.put("sound_state", 1); break;
            case 1826: state.put("sound_state", 0); break;
            case 1362: state.put("engine_lock_state", 1); break;
            case 1786: state.put("engine_lock_state", 0); break;
            case 1784: state.put("service_state", 1); break;
            case 1785: state.put("service_state", 0); break;
            case 1797: state.put("engine_start_state", 1); break;
            case 1827: state.put("engine_start_state", 0); break;
            case 143: {
                // The unit reports a fresh fix a little way off, with coordinates only.
                JSONObject old = v.getJSONObject("last_location");
                v.put("last_location", new JSONObject().put("latitude", Math.round(old.getDouble("latitude") * 1e6 + 1000) / 1e6)
                        .put("longitude", Math.round(old.getDouble("longitude") * 1e6 + 1500) / 1e6).put("address", "")
                        .put("speed", 0).put("timestamp", System.currentTimeMillis()));
                break;
            }
        }
        v.getJSONArray("events").put(event(v, command, System.currentTimeMillis()));
        pushes.add(push(v.getInt("vehicle_id"), command));
    }

    /** The pushes sent so far (each the "data" extra as the push service hands it to the app), oldest first; clears them. */
    public synchronized List<String> takePushes() {
        List<String> sent = new ArrayList<>(pushes);
        pushes.clear();
        return sent;
    }

    /** The push about an event of a vehicle: URL-encoded {"data":{...}} with the vehicle's state, sensors and location now. */
    public synchronized String push(int vehicleId, int eventCode) throws JSONException {
        JSONObject v = vehicle(vehicleId), state = v.getJSONObject("state");
        JSONObject body = new JSONObject().put("event_code", eventCode).put("command_id", eventCode).put("vehicle_id", vehicleId)
                .put("name", v.getString("name")).put("reg_number", v.getString("reg_number"))
                .put("event_name", data.getJSONObject("commands").optString(String.valueOf(eventCode)))
                .put("timestamp", System.currentTimeMillis()).put("location", v.getJSONObject("last_location"))
                .put("sensors", v.getJSONArray("sensors")).put("engine_lock_state", state.getInt("engine_lock_state"))
                .put("engine_state", state.getInt("engine_start_state")).put("signal_state", state.getInt("sound_state"))
                .put("central_lock_state", state.getInt("lock_state")).put("service_state", state.getInt("service_state"))
                .put("armed_state", state.getInt("armed_state"));
        try {
            return URLEncoder.encode(new JSONObject().put("data", body).toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject event(JSONObject v, int code, long timestamp) throws JSONException {
        return new JSONObject().put("id", nextId++).put("event_code", code).put("name", data.getJSONObject("commands").optString(String.valueOf(code)))
                .put("timestamp", timestamp).put("location", new JSONObject(v.getJSONObject("last_location").toString()).put("timestamp", timestamp));
    }

    /** Events between start and end (ms), newest first when reverse is "1", one page of limit. */
    private JSONArray events(JSONObject v, JSONObject body) throws JSONException {
        long start = body.optLong("start", 0), end = body.optLong("end", Long.MAX_VALUE);
        int limit = body.optInt("limit", 10), page = Math.max(1, body.optInt("page", 1));
        boolean reverse = body.optString("reverse").equals("1");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : list(v.getJSONArray("events"))) {
            if (e.getLong("timestamp") >= start && e.getLong("timestamp") <= end) found.add(e);
        }
        found.sort((a, b) -> Long.compare(a.optLong("timestamp"), b.optLong("timestamp")) * (reverse ? -1 : 1));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) result.put(found.get(i));
        return result;
    }

    private void putGeofence(JSONObject zone, JSONObject body) throws JSONException {
        zone.put("name", body.optString("name")).put("radius", body.getInt("radius"))
                .put("lat", body.getDouble("lat")).put("lng", body.getDouble("lng"))
                .put("is_permanent", Boolean.parseBoolean(body.optString("is_permanent")))
                .put("address", body.optString("address"));
        if (body.has("is_show_on_map")) zone.put("is_show_on_map", Boolean.parseBoolean(body.optString("is_show_on_map")));
    }

    /**
     * The day's hours, keyed "9".."18", 1 = busy. The timestamp is the day's midnight as if in
     * UTC (the app adds its raw offset); bookings are placed with this machine's raw offset.
     */
    private JSONObject schedule(long day) throws JSONException {
        JSONObject maintenance = data.getJSONObject("maintenance");
        JSONObject hours = new JSONObject();
        for (int i = 0; i < maintenance.getJSONArray("hours").length(); i++) {
            int hour = maintenance.getJSONArray("hours").getInt(i);
            hours.put(String.valueOf(hour), contains(maintenance.getJSONArray("busy"), hour) ? 1 : 0);
        }
        for (JSONObject v : list(data.getJSONArray("vehicles"))) {
            JSONObject booked = v.optJSONObject("maintenance");
            if (booked == null) continue;
            long hour = Math.floorDiv(booked.getLong("timestamp") + TimeZone.getDefault().getRawOffset() - day, 3600000L);
            if (hours.has(String.valueOf(hour))) hours.put(String.valueOf(hour), 1);
        }
        return hours;
    }

    private JSONObject book(JSONObject v, JSONObject body) throws JSONException, Fail {
        long timestamp = body.getLong("timestamp");
        for (JSONObject other : list(data.getJSONArray("vehicles"))) {
            JSONObject booked = other.optJSONObject("maintenance");
            if (other != v && booked != null && booked.getLong("timestamp") == timestamp) throw new Fail(ERR_REQUEST, "Это время уже занято");
        }
        String reason = null;
        for (JSONObject r : list(data.getJSONObject("maintenance").getJSONArray("reasons"))) {
            if (r.getInt("key") == body.optInt("reason_id")) reason = r.getString("value");
        }
        if (reason == null) throw new Fail(ERR_REQUEST, "Неизвестная причина обращения");
        // An update keeps the record's id: the app sends none, the vehicle has one record.
        int id = v.has("maintenance") ? v.getJSONObject("maintenance").getInt("id") : nextId++;
        v.put("maintenance", new JSONObject().put("id", id).put("timestamp", timestamp).put("comment", body.optString("comment"))
                .put("reason_id", body.getInt("reason_id")).put("reason", reason).put("need_to_inform", false));
        return ok(new JSONObject()).put("id", id);
    }

    private JSONObject stored(JSONObject v, String key) throws JSONException, Fail {
        if (!v.has(key)) throw new Fail(ERR_NOT_STORED, "Настройки ещё не заданы");
        return ok(v.getJSONObject(key));
    }

    private List<JSONObject> vehicles(String login) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject v : list(data.optJSONArray("vehicles"))) {
            if (v.optString("owner").equals(login) || contains(v.optJSONArray("shared_with"), login)) result.add(v);
        }
        return result;
    }

    private JSONObject vehicleOf(String login, String id) throws Fail {
        for (JSONObject v : vehicles(login)) {
            if (String.valueOf(v.optInt("vehicle_id")).equals(id)) return v;
        }
        throw new Fail(ERR_REQUEST, "Автомобиль " + id + " не найден");
    }

    /** The account's vehicles as GetVehicles sends them. */
    private JSONArray vehicleList(String login) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject v : vehicles(login)) {
            boolean own = v.getString("owner").equals(login);
            JSONArray sharedFor = new JSONArray();
            if (own) {
                for (JSONObject a : list(data.getJSONArray("accounts"))) {
                    if (contains(v.getJSONArray("shared_with"), a.getString("login"))) {
                        sharedFor.put(new JSONObject().put("contractNumber", a.getString("contract")));
                    }
                }
            }
            result.put(new JSONObject().put("vehicle_id", v.getInt("vehicle_id")).put("name", v.getString("name"))
                    .put("reg_number", v.getString("reg_number")).put("is_theft", v.optBoolean("is_theft"))
                    .put("last_location", v.getJSONObject("last_location")).put("isManaged", v.getInt("isManaged"))
                    .put("contractId", v.getLong("contractId")).put("contractNumber", v.getString("contractNumber"))
                    .put("isTrusted", !own).put("isShared", sharedFor.length() > 0).put("sharedFor", sharedFor));
        }
        return result;
    }

    private static JSONObject ok(Object body) throws JSONException {
        return new JSONObject().put("body", body);
    }

    private static JSONObject error(int code, String text) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("text", text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JSONObject> list(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) result.add(array.optJSONObject(i));
        }
        return result;
    }

    private static boolean contains(JSONArray array, Object value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) return true;
        }
        return false;
    }

    private static boolean remove(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    /** An application error, answered as {error:{code,text}}. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String text) {
            super(text);
            this.code = code;
        }
    }
}
