// Stand-in for the company's web service (the PHP endpoints under /mpgkgasdroid/ and
// /mpgkgasdroid_debug/), which can't be had. A small HTTP server on 127.0.0.1 that answers the
// app's requests from stubs/server-data.json, kept in memory and changed by the requests that
// change data (nothing is written back to disk).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Routes GET requests by the funkcja parameter, or by the first query value when funkcja is
 * absent, and routes POSTs by file name, to handlers that read and change one JSON object under a
 * single lock. Functions in WITH_SESSION need an id returned by LOGIN; an unknown id gets an empty
 * array. Failures come back as a one-element array with status 1 and komunikat, with HTTP 400, 404
 * or 500.
 */
public class WebServiceStub {
    private static final List<String> WITH_SESSION = List.of("WYJAZDY", "KONTRLIST.zmng", "ZALADUNEK",
            "ZALEGLOSCI", "ZALEGLOSCI.kontrah", "TOWARY", "KONTRLIST.gps", "TOWAR.cena");
    /** POST file -> table, then the fields that identify a row (the app's own unique keys). */
    private static final Map<String, List<String>> POSTS = Map.of("gd_zmng.php", List.of("zmng", "zmngguid"),
            "gd_zmpo.php", List.of("zmpo", "zmpoguid"), "gd_zaplaty.php", List.of("zaplaty", "wyjazd", "zmngguid", "idnOpNg"));
    /** Document series, in the order a receivable's number is taken from them. */
    private static final String[] SERIES = {"FV", "WZ", "ZS"};

    private final Path dataFile;
    private final int requestedPort;
    private final Object lock = new Object();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private JsonObject data;
    private HttpServer server;

    public WebServiceStub() {
        this(null, 0);
    }

    /** dataFile null: stubs/server-data.json (or server-data.json) under the working directory. */
    public WebServiceStub(String dataFile, int port) {
        Path p = Paths.get(dataFile != null ? dataFile : "stubs/server-data.json");
        this.dataFile = dataFile == null && !Files.exists(p) ? Paths.get("server-data.json") : p;
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        WebServiceStub stub = new WebServiceStub(args.length > 1 ? args[1] : null, args.length > 0 ? Integer.parseInt(args[0]) : 0);
        stub.start();
        System.out.println(stub.port());
    }

    /** Loads the data afresh and starts serving. */
    public void start() throws IOException {
        synchronized (lock) {
            data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), UTF_8)).getAsJsonObject();
            sessions.clear();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/mpgkgasdroid/", this::handle);
        server.createContext("/mpgkgasdroid_debug/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A copy of one table: kierowcy, wyjazdy, kontrahenci, zmng, zmpo, zaleglosci, zaplaty, towary, cennik. */
    public JsonArray table(String name) {
        synchronized (lock) {
            return data.getAsJsonArray(name).deepCopy();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath(), file = path.substring(path.lastIndexOf('/') + 1);
            boolean post = ex.getRequestMethod().equals("POST");
            String payload = post ? payload(ex) : null;
            synchronized (lock) {
                body = (post ? post(file, payload) : get(query(ex.getRequestURI().getRawQuery()))).toString();
            }
        } catch (Fault f) {
            code = f.code;
            body = error(f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            body = error("Błąd serwera: " + e);
        }
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonArray get(Map<String, String> q) {
        String f = q.getOrDefault("funkcja", q.isEmpty() ? "" : q.values().iterator().next()), time = q.getOrDefault("time", "");
        switch (f) {
            case "LOGIN": return login(q.get("login"), q.get("haslo"));
            case "WYJAZD": return closeTrip(q.get("WYJAZD"));
            case "KONTRLIST.pre.search.count": return row("ile", new JsonPrimitive(search(q.get("search")).size()));
            case "KONTRLIST.search": return search(q.get("search"));
        }
        if (!WITH_SESSION.contains(f)) throw new Fault(404, "Nieznana funkcja: " + f);
        JsonObject driver = sessions.get(q.get("id"));
        if (driver == null) return new JsonArray();
        switch (f) {
            case "WYJAZDY": return trips(driver);
            case "KONTRLIST.zmng": return headers(q.get("wyjazd"), time);
            case "ZALADUNEK": return lines(q.get("wyjazd"), time);
            case "ZALEGLOSCI": return debts(onRoute(q.get("wyjazd"))::contains, time);
            case "ZALEGLOSCI.kontrah": return debts(k -> k.equals(q.get("kontrguid")), "");
            case "TOWARY": return data.getAsJsonArray("towary").deepCopy();
            case "KONTRLIST.gps": return near(q.get("longitude"), q.get("latitude"));
            default: return price(q.get("kontrguid"), q.get("towrguid"));
        }
    }

    private JsonArray login(String login, String haslo) {
        JsonObject d = find("kierowcy", k -> eq(k, "login", login) && eq(k, "haslo", haslo)), o = new JsonObject();
        if (d == null) {
            o.addProperty("status", 1);
            o.addProperty("komunikat", "Nieprawidłowy login lub hasło");
        } else {
            String id = UUID.randomUUID().toString();
            sessions.put(id, d);
            o.addProperty("status", 0);
            o.addProperty("id", id);
            o.addProperty("devicename", str(d, "devicename"));
        }
        return arr(List.of(o));
    }

    /** The driver's open trips, newest first; a closed trip is left out. */
    private JsonArray trips(JsonObject driver) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : rows("wyjazdy")) {
            if (!eq(w, "kierowca", str(driver, "kierowca")) || w.get("zamkniety").getAsBoolean()) continue;
            JsonObject o = w.deepCopy();
            o.remove("zamkniety");
            for (String s : SERIES) { // next free number: past the last one the devices reported on this trip
                int next = o.get("autoNr" + s).getAsInt();
                for (JsonObject h : rows("zmng")) if (eq(h, "wyjazd", str(w, "guid"))) next = Math.max(next, (int) num(h, "autoNr" + s) + 1);
                o.addProperty("autoNr" + s, next);
            }
            out.add(o);
        }
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "data")).reversed());
        return arr(out);
    }

    private JsonArray closeTrip(String guid) {
        JsonObject w = find("wyjazdy", t -> eq(t, "guid", guid));
        if (w != null) w.addProperty("zamkniety", true);
        return row("status", new JsonPrimitive(w == null ? "1" : "0"));
    }

    /** The trip's order headers, each joined with its customer's data. */
    private JsonArray headers(String trip, String time) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : rows("zmng")) {
            if (!eq(h, "wyjazd", trip) || str(h, "alocaltime").compareTo(time) < 0) continue;
            JsonObject o = customer(str(h, "kontrguid"));
            h.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            o.addProperty("ilepoz", rows("zmpo").stream().filter(p -> eq(p, "zmngguid", str(h, "zmngguid"))).count());
            out.add(o);
        }
        return arr(out);
    }

    private JsonArray lines(String trip, String time) {
        Set<String> headers = new HashSet<>();
        for (JsonObject h : rows("zmng")) if (eq(h, "wyjazd", trip)) headers.add(str(h, "zmngguid"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rows("zmpo")) if (headers.contains(str(p, "zmngguid")) && str(p, "alocaltime").compareTo(time) >= 0) out.add(p);
        return arr(out);
    }

    private Set<String> onRoute(String trip) {
        Set<String> customers = new HashSet<>();
        for (JsonObject h : rows("zmng")) if (eq(h, "wyjazd", trip)) customers.add(str(h, "kontrguid"));
        return customers;
    }

    /** Open receivables: the amount due less every payment booked against the document. */
    private JsonArray debts(Predicate<String> customer, String time) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : rows("zaleglosci")) {
            double left = num(d, "dozaplaty");
            for (JsonObject p : rows("zaplaty")) if (eq(p, "idnOpNg", str(d, "idnOpNg"))) left -= num(p, "rozliczono");
            if (left < 0.005 || !customer.test(str(d, "kontrguid")) || str(d, "alocaltime").compareTo(time) < 0) continue;
            JsonObject o = d.deepCopy();
            o.addProperty("dozaplaty", round(left));
            out.add(o);
        }
        return arr(out);
    }

    /** Customers by distance from the point, nearest first, kolejnosc = distance in km. */
    private JsonArray near(String longitude, String latitude) {
        double lon, lat;
        try {
            lon = Double.parseDouble(longitude);
            lat = Double.parseDouble(latitude);
        } catch (RuntimeException e) {
            return new JsonArray();
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : rows("kontrahenci")) {
            JsonObject o = customer(str(k, "kontrguid"));
            double dLat = Math.toRadians(num(k, "latitude") - lat), dLon = Math.toRadians(num(k, "longitude") - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(num(k, "latitude"))) * Math.pow(Math.sin(dLon / 2), 2);
            o.addProperty("kolejnosc", Math.round(2 * 6371 * Math.asin(Math.sqrt(a)) * 10) / 10.0);
            out.add(o);
        }
        out.sort(Comparator.comparingDouble(o -> num(o, "kolejnosc")));
        return arr(out);
    }

    /** Customers whose symbol, name or address hold the text, in any case. */
    private JsonArray search(String text) {
        String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : rows("kontrahenci"))
            if ((str(k, "kontrsymbol") + "\n" + str(k, "nazwa") + "\n" + str(k, "adres")).toLowerCase(Locale.ROOT).contains(t)) out.add(customer(str(k, "kontrguid")));
        return arr(out);
    }

    /** The customer's own price of the product where the price list has one, else the product's. */
    private JsonArray price(String customer, String product) {
        JsonObject src = find("cennik", c -> eq(c, "kontrguid", customer) && eq(c, "towrguid", product));
        if (src == null) src = find("towary", t -> eq(t, "GUID", product));
        if (src == null) return new JsonArray();
        JsonArray out = row("cena", src.get("cena"));
        out.get(0).getAsJsonObject().add("cena_minimalna", src.get("cena_minimalna"));
        return out;
    }

    /** The customer as a ZmNg: due date from its payment term, total of its open receivables. */
    private JsonObject customer(String guid) {
        JsonObject k = find("kontrahenci", c -> eq(c, "kontrguid", guid));
        if (k == null) return new JsonObject();
        JsonObject o = k.deepCopy();
        o.addProperty("terminPlatnosci", LocalDate.now().plusDays(o.remove("termin_dni").getAsInt()).toString());
        double due = 0;
        for (JsonElement d : debts(guid::equals, "")) due += num(d.getAsJsonObject(), "dozaplaty");
        o.addProperty("zaleglosci", round(due));
        return o;
    }

    private JsonArray post(String file, String body) {
        List<String> target = POSTS.get(file);
        if (target == null) throw new Fault(404, "Nieznany plik: " + file);
        List<String> key = target.subList(1, target.size());
        JsonArray in;
        try {
            in = JsonParser.parseString(body).getAsJsonArray();
            for (JsonElement e : in) for (String k : key) if (str(e.getAsJsonObject(), k).isEmpty()) throw new IllegalStateException("brak pola " + k);
        } catch (RuntimeException e) {
            throw new Fault(400, "Nieprawidłowe dane JSON: " + e.getMessage());
        }
        for (JsonElement e : in) {
            JsonObject r = e.getAsJsonObject(), row = find(target.get(0), o -> key.stream().allMatch(k -> eq(o, k, str(r, k))));
            if (row == null) data.getAsJsonArray(target.get(0)).add(row = new JsonObject());
            for (Map.Entry<String, JsonElement> f : r.entrySet()) // the device's clock goes to droidtime, alocaltime is the server's stamp
                if (!f.getKey().equals("_id")) row.add(f.getKey().equals("alocaltime") ? "droidtime" : f.getKey(), f.getValue());
            row.addProperty("alocaltime", now());
            if (file.equals("gd_zaplaty.php")) settle(row);
        }
        JsonArray out = row("status", new JsonPrimitive(0));
        out.get(0).getAsJsonObject().addProperty("zapisano", in.size());
        return out;
    }

    /** A payment restamps the receivable it settles; what a current sale (idnOpNg -1) leaves unpaid becomes a new one. */
    private void settle(JsonObject p) {
        String idn = str(p, "idnOpNg"), order = str(p, "zmngguid");
        JsonObject d = find("zaleglosci", r -> idn.equals("-1") ? eq(r, "zmngguid", order) : eq(r, "idnOpNg", idn));
        double rest = round(num(p, "dozaplaty") - num(p, "rozliczono"));
        if (d == null && idn.equals("-1") && rest > 0.005) {
            JsonObject h = find("zmng", r -> eq(r, "zmngguid", order)), w = find("wyjazdy", r -> eq(r, "guid", str(p, "wyjazd")));
            String nr = "";
            for (String s : SERIES) if (nr.isEmpty() && h != null && w != null && num(h, "autoNr" + s) > 0) nr = String.format(str(w, "formatNumeru" + s), (int) num(h, "autoNr" + s));
            int last = 0;
            for (JsonObject r : rows("zaleglosci")) last = Math.max(last, (int) num(r, "idnOpNg"));
            data.getAsJsonArray("zaleglosci").add(d = new JsonObject());
            d.addProperty("idnOpNg", String.valueOf(last + 1));
            d.addProperty("nrdokfin", nr);
            d.addProperty("datawystaw", LocalDate.now().toString());
            d.addProperty("dataplatnosci", h != null && !str(h, "terminPlatnosci").isEmpty() ? str(h, "terminPlatnosci") : LocalDate.now().toString());
            for (String k : List.of("zmngguid", "kontrguid")) d.add(k, p.get(k));
            for (String k : List.of("rozliczono", "status", "checked")) d.addProperty(k, 0);
        }
        if (d == null) return;
        if (idn.equals("-1")) d.addProperty("dozaplaty", rest);
        d.addProperty("alocaltime", now());
    }

    private List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        data.getAsJsonArray(table).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonObject find(String table, Predicate<JsonObject> test) {
        return rows(table).stream().filter(test).findFirst().orElse(null);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) q.putIfAbsent(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return q;
    }

    /** The body: the JSON array the app posts. */
    private static String payload(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), UTF_8);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static boolean eq(JsonObject o, String k, String v) {
        return str(o, k).equals(v);
    }

    private static double num(JsonObject o, String k) {
        return str(o, k).isEmpty() ? 0 : o.get(k).getAsDouble();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(r -> a.add(r.deepCopy()));
        return a;
    }

    private static JsonArray row(String k, JsonElement v) {
        JsonObject o = new JsonObject();
        o.add(k, v);
        return arr(List.of(o));
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("komunikat", message);
        return arr(List.of(o)).toString();
    }

    private static class Fault extends RuntimeException {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
