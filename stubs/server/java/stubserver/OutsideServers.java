// Stand-in for the outside servers the app calls by fixed host name (payment gateway, Google's geocoder, telematics portal), for tests and local runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS on 127.0.0.1:443 (a self-signed certificate for the names in stubs/hosts, which a client trusts
 * through trustingContext()) and HTTP on 127.0.0.1:80,
 * told apart by the Host header. The names reach this machine through stubs/hosts
 * (-Djdk.net.hosts.file=stubs/hosts). The backend's fixed names are served by the given StubServer.
 */
public class OutsideServers implements HttpHandler {

    private static final char[] PASSWORD = "stubserver".toCharArray();

    private final StubServer backend;
    private HttpsServer https;
    private HttpServer http;
    private Certificate certificate;
    /** order number -> {contractNum, amount, name}; an order is never paid. */
    private final Map<String, JSONObject> orders = new HashMap<>();

    private OutsideServers(StubServer backend) {
        this.backend = backend;
    }

    public static OutsideServers start(StubServer backend) throws Exception {
        OutsideServers outside = new OutsideServers(backend);
        outside.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore store = keyStore();
        outside.certificate = store.getCertificate("stub");
        outside.https.setHttpsConfigurator(new HttpsConfigurator(sslContext(store)));
        outside.https.createContext("/", outside);
        outside.https.start();
        outside.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        outside.http.createContext("/", outside);
        outside.http.start();
        return outside;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    /** A client context that trusts this stand-in's certificate and no other, for the tests (the app keeps the platform's trust). */
    public SSLContext trustingContext() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", certificate);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    /** A fresh self-signed key for every name in stubs/hosts, made with the JDK's keytool into a temporary keystore. */
    private static KeyStore keyStore() throws Exception {
        String names = Files.readAllLines(Paths.get("stubs/hosts")).stream().filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> "dns:" + line.trim().split("\\s+")[1]).collect(Collectors.joining(","));
        File file = File.createTempFile("stubserver", ".p12");
        file.delete();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=" + names,
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            return store;
        } finally {
            file.delete();
        }
    }

    private static SSLContext sslContext(KeyStore store) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (host.startsWith("mp.") && path.startsWith(StubServer.PATH) && backend != null) {
            backend.handle(exchange);
            return;
        }
        exchange.getRequestBody().readAllBytes();
        try {
            if (host.equals("pay.example") && path.equals("/servlet")) {
                payment(exchange, query);
            } else if (host.equals("pay.example") && path.equals("/page")) {
                JSONObject order = orders.get(query.get("orderNum"));
                String html = "<html><body><h1>Оплата заказа " + query.get("orderNum") + "</h1>"
                        + (order == null ? "<p>Заказ не найден</p>" : "<p>Договор " + order.optString("contractNum") + ", " + order.optString("name")
                        + ", сумма " + order.optString("amount") + " руб.</p>")
                        + "<form method=\"get\" action=\"https://cp.payment-gateway.example/result\">"
                        + "<input type=\"hidden\" name=\"orderNum\" value=\"" + query.get("orderNum") + "\"/>"
                        + "<input type=\"submit\" value=\"Оплатить картой\"/></form></body></html>";
                StubServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (host.startsWith("cp.") && path.equals("/result")) {
                String html = "<html><body><p>Заказ " + query.get("orderNum") + " не оплачен</p></body></html>";
                StubServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json")) {
                geocode(exchange, query);
            } else if (host.equals("portal.telematics.example") && path.startsWith("/Api/Devices/")) {
                telematics(exchange, path.substring("/Api/Devices/".length()), query);
            } else {
                StubServer.send(exchange, 404, "text/plain; charset=utf-8", ("No stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** doPaymentJson opens an order and sends the app to this stand-in's page; getStatus answers "0" (not paid). */
    private void payment(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        if ("getStatus".equals(query.get("command"))) {
            // 0 = not paid yet for a known order, 1 = failed for an unknown one; never 2 (paid).
            String state = orders.containsKey(query.get("orderNum")) ? "0" : "1";
            StubServer.send(exchange, 200, "text/plain", state.getBytes(StandardCharsets.US_ASCII));
            return;
        }
        JSONObject reply = new JSONObject().put("url", "").put("method", "").put("body", "").put("error", "");
        if (!"doPaymentJson".equals(query.get("command"))) {
            reply.put("error", "Неизвестная команда");
        } else if (!query.getOrDefault("amount", "").matches("\\d+([.,]\\d{1,2})?") || query.get("amount").matches("[0.,]+")) {
            reply.put("error", "Неверная сумма платежа");
        } else if (query.getOrDefault("contractNum", "").isEmpty()) {
            reply.put("error", "Не указан номер договора");
        } else {
            String orderNum = String.valueOf(orders.size() + 1);
            orders.put(orderNum, new JSONObject().put("contractNum", query.get("contractNum"))
                    .put("amount", query.get("amount")).put("name", query.getOrDefault("name", "")));
            reply.put("url", "https://pay.example/page?orderNum=" + orderNum).put("method", "GET");
        }
        Charset cp1251 = Charset.forName("windows-1251");
        StubServer.send(exchange, 200, "application/json; charset=windows-1251", reply.toString().getBytes(cp1251));
    }

    private void geocode(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        JSONObject reply = new JSONObject();
        try {
            String[] latlng = query.get("latlng").split(",");
            double lat = Double.parseDouble(latlng[0]), lng = Double.parseDouble(latlng[1]);
            // The address is only the coordinates, rounded to four places: 55.75,37.62 gives
            // "Россия, 55.7500° с. ш., 37.6200° в. д.". The result carries formatted_address
            // alone, while Google's results also carry address components, geometry, a place id
            // and types.
            String address = String.format(Locale.ROOT, "Россия, %.4f° с. ш., %.4f° в. д.", lat, lng);
            reply.put("status", "OK").put("results", new org.json.JSONArray().put(new JSONObject().put("formatted_address", address)));
        } catch (RuntimeException e) {
            reply.put("status", "INVALID_REQUEST").put("results", new org.json.JSONArray());
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Driving scores of a vehicle for from..to (seconds), summed over its trips that began in
     * the period. No trip in the period (or an unknown vehicle) answers 404.
     */
    private void telematics(HttpExchange exchange, String device, Map<String, String> query) throws IOException, JSONException {
        JSONObject vehicle = null;
        StubServer source = backend != null ? backend : StubServer.latest;
        try {
            vehicle = source == null ? null : source.vehicle(Integer.parseInt(device));
        } catch (NumberFormatException ignored) {
        }
        long from = Long.parseLong(query.getOrDefault("from", "0")), to = Long.parseLong(query.getOrDefault("to", "0"));
        int trips = 0, braking = 0, accelerations = 0, cornering = 0, speeding = 0, distance = 0, duration = 0;
        for (JSONObject trip : StubServer.list(vehicle == null ? null : vehicle.optJSONArray("trips"))) {
            if (trip.getLong("time") < from || trip.getLong("time") > to) continue;
            trips++;
            braking += trip.getInt("braking");
            accelerations += trip.getInt("accelerations");
            cornering += trip.getInt("cornering");
            speeding += trip.getInt("speeding");
            distance += trip.getInt("distance");
            duration += trip.getInt("duration");
        }
        if (trips == 0) {
            StubServer.send(exchange, 404, "application/json; charset=utf-8",
                    new JSONObject().put("error", "Нет данных за период").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Each harsh event costs points per 100 km driven, speeding twice as much.
        int penalty = (int) Math.round((braking + accelerations + cornering + 2.0 * speeding) * 100000.0 / Math.max(distance, 10000));
        JSONObject reply = new JSONObject().put("device", device).put("from", from).put("to", to).put("trips", trips)
                .put("score", Math.max(0, 100 - penalty)).put("maxScore", 100)
                .put("braking", braking).put("accelerations", accelerations).put("cornering", cornering).put("speeding", speeding)
                .put("distance", distance).put("duration", duration);
        StubServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }
}
