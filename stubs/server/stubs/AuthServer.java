package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in (auth) HTTP server the est.auth client talks to; not the real
 * service. Listens on 127.0.0.1 (port from the constructor, or -Dauth.port, default 8080) and
 * answers the calls of the sign-in path: registration, look-up by login, login, person, cards,
 * token renewal, logout, and the reference lists (countries, cities, nearest city) under ref/;
 * and the driver card's: personal data (PUT auth/persons/) and the driver's record with passport
 * and licence (GET/PUT auth/persons/drivers/{id}).
 * <p>
 * Accounts and tokens are kept in memory from what it is sent: registration creates an account
 * (its phone or e-mail is the default, unconfirmed one); login checks the password and issues
 * tokens; calls marked for authorisation need "Authorization: Bearer &lt;live access token&gt;"
 * and get 401 otherwise. The reference data (one country, its cities with their coordinates, one
 * organisation per served city) is a small table given here; the nearest city is computed from
 * the coordinates sent. Answers: HTTP 200 {"status":0,"payload":...}; errors HTTP 4xx
 * {"status":&lt;code&gt;,"message":"..."}.
 * <p>
 * Start: java -cp &lt;test class path&gt; stubs.AuthServer [port]; point the app at it with the
 * ESTAuthSavedData preference "auth_base_url" or -Dest.auth.url=http://127.0.0.1:PORT/.
 */
public class AuthServer {
    static class Account {
        long personId;
        String phone;
        String email;
        long countryId;
        String password;
        JsonObject personData = new JsonObject();
        Map<Long, JsonElement> drivers = new HashMap<>();
    }

    static class City {
        long id;
        String name;
        double lat;
        double lon;
        int supported;

        City(long id, String name, double lat, double lon, int supported) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lon = lon;
            this.supported = supported;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();
    private final List<City> cities = new ArrayList<>();
    private long nextPersonId = 1;

    public AuthServer(int port) throws IOException {
        cities.add(new City(1, "Москва", 55.7558, 37.6173, 1));
        cities.add(new City(2, "Тверь", 56.8587, 35.9176, 0));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Ends every access token, as their lifetime running out would; refresh tokens stay valid.
     */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /**
     * Ends every session, as a logout from all devices would.
     */
    public synchronized void revokeTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("auth.port", 8080);
        AuthServer server = new AuthServer(port);
        server.start();
        System.out.println("AuthServer on http://127.0.0.1:" + server.getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/ref/countries")) {
                JsonObject country = new JsonObject();
                country.addProperty("country-id", 643);
                country.addProperty("country-name", "Россия");
                country.addProperty("country-phone-code", "+7");
                JsonArray list = new JsonArray();
                list.add(country);
                JsonObject body = new JsonObject();
                body.add("est-countries", list);
                send(exchange, 200, body);
            } else if (path.equals("/ref/cities")) {
                JsonArray list = new JsonArray();
                for (City city : cities) {
                    if ("643".equals(query.get("country_id"))) list.add(cityJson(city));
                }
                JsonObject body = new JsonObject();
                body.add("est-cities", list);
                send(exchange, 200, body);
            } else if (path.equals("/ref/nearest-city")) {
                JsonObject body = new JsonObject();
                if (query.get("lat") != null && query.get("lon") != null) {
                    double lat = Double.parseDouble(query.get("lat"));
                    double lon = Double.parseDouble(query.get("lon"));
                    City nearest = null;
                    for (City city : cities) {
                        if (nearest == null || distance(city, lat, lon) < distance(nearest, lat, lon)) nearest = city;
                    }
                    body.add("nearest-city", cityJson(nearest));
                }
                send(exchange, 200, body);
            } else if (path.equals("/auth/users/registration") && method.equals("POST")) {
                register(exchange, read(exchange));
            } else if (path.equals("/auth/users/find")) {
                Account account = find(query.get("phone"), query.get("email"));
                if (account == null) {
                    error(exchange, 404, "not found");
                } else {
                    JsonObject payload = new JsonObject();
                    payload.addProperty("person_id", account.personId);
                    payload.addProperty("full_name", "");
                    payload.addProperty("phone", account.phone);
                    payload.addProperty("email", account.email);
                    payload.addProperty("country_id", account.countryId);
                    payload.addProperty("phone_prefix", account.phone != null ? "+7" : null);
                    payload.addProperty("is_registered", account.password != null);
                    ok(exchange, payload);
                }
            } else if (path.equals("/auth/users/login") && method.equals("POST")) {
                JsonObject body = read(exchange);
                Account account = find(text(body, "phone"), text(body, "email"));
                if (account == null || !account.password.equals(text(body, "password"))) {
                    error(exchange, 401, "wrong login or password");
                } else {
                    ok(exchange, issueTokens(account));
                }
            } else if (path.equals("/auth/users/access_token/update")) {
                Account account = refreshTokens.remove(query.get("refresh_token"));
                if (account == null) {
                    error(exchange, 401, "unknown refresh token");
                } else {
                    ok(exchange, issueTokens(account));
                }
            } else if (path.startsWith("/auth/persons/") || path.startsWith("/auth/users/logout")) {
                Account account = authorized(exchange);
                if (account == null) {
                    error(exchange, 401, "unauthorized");
                } else {
                    person(exchange, path, method, query, account);
                }
            } else {
                error(exchange, 404, "no such call: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, String.valueOf(e));
        }
    }

    private void person(HttpExchange exchange, String path, String method, Map<String, String> query, Account account) throws IOException {
        if (path.equals("/auth/persons/") && method.equals("GET")) {
            JsonObject payload = new JsonObject();
            payload.addProperty("person_id", account.personId);
            JsonArray phones = new JsonArray();
            if (account.phone != null) {
                JsonObject phone = new JsonObject();
                phone.addProperty("phone_number", account.phone);
                phone.addProperty("is_default", true);
                phone.addProperty("is_verified", false);
                phone.addProperty("country_id", account.countryId);
                phones.add(phone);
            }
            payload.add("phones", phones);
            JsonArray emails = new JsonArray();
            if (account.email != null) {
                JsonObject email = new JsonObject();
                email.addProperty("email", account.email);
                email.addProperty("is_default", true);
                email.addProperty("is_verified", false);
                emails.add(email);
            }
            payload.add("emails", emails);
            addPersonData(payload, account);
            ok(exchange, payload);
        } else if (path.equals("/auth/persons/cards/all")) {
            ok(exchange, new JsonArray());
        } else if (path.equals("/auth/persons/drivers/organizations")) {
            JsonArray list = new JsonArray();
            for (City city : cities) {
                if (city.supported != 0 && String.valueOf(city.id).equals(query.get("city_id"))) {
                    JsonObject organization = new JsonObject();
                    organization.addProperty("id", 100 + city.id);
                    organization.addProperty("organization_name", "Такси " + city.name);
                    list.add(organization);
                }
            }
            ok(exchange, list);
        } else if (path.equals("/auth/persons/") && method.equals("PUT")) {
            updatePerson(exchange, account);
        } else if (path.matches("/auth/persons/drivers/\\d+")) {
            driverRecord(exchange, path, method, account);
        } else if (path.startsWith("/auth/users/logout")) {
            JsonObject body = read(exchange);
            refreshTokens.remove(text(body, "refresh_token"));
            accessTokens.remove(bearer(exchange));
            if (path.endsWith("/all")) {
                // every session of the account ends
                accessTokens.values().removeIf(it -> it == account);
                refreshTokens.values().removeIf(it -> it == account);
            }
            ok(exchange, null);
        } else {
            error(exchange, 404, "no such call: " + method + " " + path);
        }
    }

    /** Personal data (PUT auth/persons/): names, gender, birth date, language, picture tag as sent. */
    private void updatePerson(HttpExchange exchange, Account account) throws IOException {
        JsonObject body = read(exchange);
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!field.getValue().isJsonNull()) account.personData.add(field.getKey(), field.getValue());
        }
        ok(exchange, null);
    }

    private void addPersonData(JsonObject payload, Account account) {
        for (Map.Entry<String, JsonElement> field : account.personData.entrySet()) {
            payload.add(field.getKey(), field.getValue());
        }
    }

    /** The driver's record (auth/persons/drivers/{id}): passport and licence, kept as sent by PUT. */
    private void driverRecord(HttpExchange exchange, String path, String method, Account account) throws IOException {
        long driverId = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        if (method.equals("PUT")) {
            account.drivers.put(driverId, read(exchange));
            ok(exchange, null);
        } else {
            JsonElement record = account.drivers.get(driverId);
            ok(exchange, record != null ? record : new JsonObject());
        }
    }

    private void register(HttpExchange exchange, JsonObject body) throws IOException {
        String phone = text(body, "phone_number");
        String email = text(body, "email");
        String password = text(body, "password");
        if ((phone == null && email == null) || password == null || password.isEmpty()) {
            error(exchange, 400, "login and password are required");
            return;
        }
        if (find(phone, email) != null) {
            error(exchange, 409, "login is taken");
            return;
        }
        Account account = new Account();
        account.personId = nextPersonId++;
        account.phone = phone;
        account.email = email;
        account.countryId = body.has("country_id") && !body.get("country_id").isJsonNull() ? body.get("country_id").getAsLong() : 0;
        account.password = password;
        accounts.add(account);
        JsonObject payload = new JsonObject();
        payload.add("tokens", issueTokens(account));
        ok(exchange, payload);
    }

    private Account find(String phone, String email) {
        for (Account account : accounts) {
            if (phone != null && account.phone != null && digits(account.phone).endsWith(digits(phone)) && digits(phone).length() >= 10) return account;
            if (email != null && email.equalsIgnoreCase(account.email)) return account;
        }
        return null;
    }

    private JsonObject issueTokens(Account account) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, account);
        refreshTokens.put(refresh, account);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", access);
        tokens.addProperty("refresh_token", refresh);
        return tokens;
    }

    private String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private Account authorized(HttpExchange exchange) {
        String token = bearer(exchange);
        return token == null ? null : accessTokens.get(token);
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    private static double distance(City city, double lat, double lon) {
        return Math.hypot(city.lat - lat, (city.lon - lon) * Math.cos(Math.toRadians(lat)));
    }

    private static JsonObject cityJson(City city) {
        JsonObject json = new JsonObject();
        json.addProperty("city-id", city.id);
        json.addProperty("city-name", city.name);
        json.addProperty("country-id", 643);
        json.addProperty("is-supported", city.supported);
        return json;
    }

    private static String text(JsonObject body, String key) {
        return body != null && body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private JsonObject read(HttpExchange exchange) {
        JsonElement body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonElement.class);
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private void ok(HttpExchange exchange, JsonElement payload) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", 0);
        if (payload != null) body.add("payload", payload);
        send(exchange, 200, body);
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", code);
        body.addProperty("message", message);
        send(exchange, code, body);
    }

    private void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
