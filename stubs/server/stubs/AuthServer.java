/*
 * Keeps every account, token, code, card, photo, feedback form and media record only in this
 * object's memory, so each new instance starts with none of them, unlike a real sign-in service.
 * handle and the public hooks share one lock. The hooks stand in for events outside the server: an
 * SMS read by its owner, a device bound by dispatch, a receipt issued, tokens running out.
 */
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
 * token renewal, logout, the reference lists (countries, cities, nearest city) under ref/, the
 * fiscal receipts of a payment (carder/fiscalization/receipt, filed with addReceipt); and the
 * driver card's: personal data (PUT auth/persons/) and the driver's record with passport and
 * licence (GET/PUT auth/persons/drivers/{id}), the car reference lists (ref/car-*), car photo
 * upload addresses (image/cars/...) and the photos uploaded there (upload/cars/...); the feedback
 * form (feedback/); bank cards bound through a card form page it serves (cards/form/...), made
 * default and deleted (see the cards block).
 * <p>
 * Accounts and tokens are kept in memory from what it is sent: registration creates an account
 * (its phone or e-mail is the default, unconfirmed one); login checks the password and issues
 * tokens; calls marked for authorisation need "Authorization: Bearer &lt;live access token&gt;"
 * and get 401 otherwise. The reference data (one country, its cities with their coordinates, one
 * organisation per served city, two in Санкт-Петербург, none open in Казань) is a small table given here; the nearest city is computed from
 * the coordinates sent. Answers: HTTP 200 {"status":0,"payload":...}; errors HTTP 4xx
 * {"status":&lt;code&gt;,"message":"..."}.
 * <p>
 * Phone confirmation, password recovery, e-mail and referral calls (sign-up screens): a code
 * "sent" by SMS is a random 4 digits kept per phone (smsCode reads it, as the phone's owner would), a
 * recovery letter is taken as sent and its address kept (recoveryLetters);
 * more than three SMS requests for one phone get 429. A confirmation call request hands out the
 * number to call and counts the phone as confirmed, the stand-in taking the call as made. The
 * device look-up knows the devices given to addDevice (the dispatch side binds devices to
 * drivers). Each account gets a 6-letter referral code (refcode); an unknown code is refused.
 * invite/default joins the driver to the default organisation of his city (the one he last asked
 * the organisations of); Казань has no open organisation, so its default one is listed only to those who joined it.
 * <p>
 * Pictures under images/ and uploads/ (*.png) are plain placeholders.
 * The media part (path media/, query c=media, action in the query or the body) serves a small
 * news feed kept in memory: one post group, one category, three posts (the first, 684, is the
 * about screen's main post, built from the editor blocks, with a poll), complaint reasons. Media sessions are issued for a live refresh
 * token; comments, ratings, votes, subscriptions, complaints and views are kept from what is
 * sent and show in later answers ({"data":{...}}).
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
        boolean phoneVerified;
        boolean emailVerified;
        String refcode;
        String usedRefcode;
        String deviceId;
        String imei;
        /** The city the driver asked the organisations of last, and the organisations he joined. */
        long cityId;
        List<Long> organizations = new ArrayList<>();
    }

    static class City {
        long id;
        String name;
        double lat;
        double lon;
        int supported;
        /** Its open organisations (ids 100 + city id, 200 + city id, ...); the first is its default. */
        int organizations = 1;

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
    private final Map<String, byte[]> carPhotos = new HashMap<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<String> recoveryLetters = new ArrayList<>();
    private final Map<String, Integer> smsRequests = new HashMap<>();
    private final java.util.Random random = new java.util.Random();
    private static final int SMS_LIMIT = 3;
    private static final String CALL_NUMBER = "+74950000000";
    private final Map<Long, JsonArray> receipts = new HashMap<>();

    static class MediaPost {
        long id;
        String name;
        String text;
        long timestamp;
        final Map<Long, String> rated = new HashMap<>();
        final List<Long> viewedBy = new ArrayList<>();

        MediaPost(long id, String name, String text) {
            this.id = id;
            this.name = name;
            this.text = text;
            this.timestamp = 1700000000L + id * 3600;
        }
    }

    static class MediaComment {
        long id;
        long postId;
        Account owner;
        String text;
        Long reply;
        long timestamp;
        long deleted;
        final Map<Long, String> rated = new HashMap<>();
    }

    private static final long PG_ID = 12;
    private static final long CATEGORY_ID = 7;
    private static final long SURVEY_ID = 31;
    private static final String[] REASONS = {"Спам", "Оскорбление", "Другое"};
    private final Map<String, Account> mediaSessions = new HashMap<>();
    private final List<MediaPost> posts = new ArrayList<>();
    private final List<MediaComment> comments = new ArrayList<>();
    private final List<Long> subscribers = new ArrayList<>();
    private final String[] surveyOptions = {"Днём", "Вечером", "Ночью"};
    private final Map<Long, Long> votes = new HashMap<>();
    private final List<JsonObject> complaints = new ArrayList<>();
    private long nextCommentId = 1;

    public AuthServer(int port) throws IOException {
        cities.add(new City(1, "Москва", 55.7558, 37.6173, 1));
        cities.add(new City(2, "Тверь", 56.8587, 35.9176, 0));
        City spb = new City(3, "Санкт-Петербург", 59.9386, 30.3141, 1);
        spb.organizations = 2;
        cities.add(spb);
        City kazan = new City(4, "Казань", 55.7961, 49.1064, 1);
        kazan.organizations = 0;
        cities.add(kazan);
        posts.add(new MediaPost(684, "Новости для водителей", "<p>Первый абзац с <a href=\"https://portal.example/post/2/\">ссылкой</a>.</p>"
                + "<h1>Заголовок</h1><ol><li>раз</li><li>два</li></ol><ul><li>пункт</li></ul>"
                + "<esp-editor-quote>Цитата</esp-editor-quote><esp-editor-divider label=\"***\" line-style=\"3\"></esp-editor-divider>"
                + "<esp-editor-image src=\"/uploads/1/cover.png\"></esp-editor-image>"
                + "<esp-editor-map lat=\"55.7558\" lng=\"37.6173\" zoom=\"12\"></esp-editor-map>"
                + "<esp-editor-ytvideo video-id=\"gBK0kqmd-7E\"></esp-editor-ytvideo>"
                + "<esp-editor-survey sid=\"" + SURVEY_ID + "\"></esp-editor-survey>"));
        posts.add(new MediaPost(2, "Как работать в час пик", "<p>Советы на вечер пятницы.</p>"));
        posts.add(new MediaPost(3, "Новые тарифы", "<p>Что изменилось с понедельника.</p>"));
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

    /**
     * A device the dispatch side has bound to a driver with this phone; it has no password yet.
     */
    public synchronized void addDevice(String deviceId, String imei, String phone, long countryId) {
        Account account = newAccount(phone, null, countryId, null);
        account.deviceId = deviceId;
        account.imei = imei;
    }

    /** The last code sent by SMS to this phone, as its owner would read it; null if none. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(digits(phone));
    }

    /** The addresses password recovery letters were sent to, in order. */
    public synchronized List<String> recoveryLetters() {
        return new ArrayList<>(recoveryLetters);
    }

    /** The referral code of the account with this login. */
    public synchronized String refcode(String login) {
        Account account = find(login, login);
        return account != null ? account.refcode : null;
    }

    /**
     * Files a fiscal receipt (a CheckDetails object: items, total_sum, fiscalization_device_info ...)
     * under the payment it was issued for; carder/fiscalization/receipt answers with them.
     */
    public synchronized void addReceipt(long paymentId, JsonObject receipt) {
        receipts.computeIfAbsent(paymentId, id -> new JsonArray()).add(receipt);
    }

    private void receipts(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (authorized(exchange) == null) {
            error(exchange, 401, "unauthorized");
        } else if (query.get("est_payment_id") == null) {
            error(exchange, 400, "est_payment_id is required");
        } else {
            JsonArray list = receipts.get(Long.parseLong(query.get("est_payment_id")));
            ok(exchange, list != null ? list : new JsonArray());
        }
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
                if (account == null || account.password == null || !account.password.equals(text(body, "password"))) {
                    error(exchange, 401, "wrong login or password");
                } else {
                    ok(exchange, issueTokens(account));
                }
            } else if (path.equals("/auth/persons/profile/driver/phone") && method.equals("POST")) {
                JsonObject body = read(exchange);
                Account account = byDevice(text(body, "device_id"), text(body, "imei"));
                if (account == null) {
                    error(exchange, 404, "unknown device");
                } else {
                    JsonObject payload = new JsonObject();
                    payload.addProperty("phone_number", digits(account.phone).substring(1));
                    payload.addProperty("country_id", account.countryId);
                    ok(exchange, payload);
                }
            } else if (path.equals("/auth/persons/profile/driver") && method.equals("PUT")) {
                JsonObject body = read(exchange);
                Account account = byDevice(text(body, "device_id"), text(body, "imei"));
                String password = text(body, "password");
                if (account == null || password == null || password.isEmpty()) {
                    error(exchange, 400, "unknown device or no password");
                } else {
                    account.password = password;
                    JsonObject payload = new JsonObject();
                    payload.addProperty("person_id", account.personId);
                    ok(exchange, payload);
                }
            } else if (path.equals("/auth/users/password/recovery/sms") && method.equals("GET")) {
                Account account = find(query.get("phone"), null);
                if (account == null) {
                    error(exchange, 404, "not found");
                } else if (sendSms(account.phone)) {
                    ok(exchange, null);
                } else {
                    error(exchange, 429, "attempt limit");
                }
            } else if (path.equals("/auth/users/password/recovery/sms/check")) {
                Account account = find(query.get("phone"), null);
                if (account == null || !codeMatches(account.phone, query.get("recovery_key"))) {
                    error(exchange, 400, "wrong code");
                } else {
                    ok(exchange, null);
                }
            } else if (path.equals("/auth/users/password/recovery/sms") && method.equals("POST")) {
                JsonObject body = read(exchange);
                Account account = find(text(body, "phone"), null);
                String password = text(body, "new_password");
                if (account == null || !codeMatches(account.phone, text(body, "recovery_key")) || password == null || password.isEmpty()) {
                    error(exchange, 400, "wrong code");
                } else {
                    account.password = password;
                    smsCodes.remove(digits(account.phone));
                    ok(exchange, null);
                }
            } else if (path.equals("/auth/users/password/recovery/email") || path.equals("/auth/users/registration/verify")) {
                String login = query.containsKey("email") ? query.get("email") : query.get("login");
                if (find(login, login) == null) {
                    error(exchange, 404, "not found");
                } else {
                    // the letter is taken as sent
                    if (path.endsWith("/recovery/email"))
                        recoveryLetters.add(login);
                    ok(exchange, null);
                }
            } else if (path.equals("/auth/refcodes/use") && method.equals("POST")) {
                Account account = authorized(exchange);
                String code = text(read(exchange), "refcode");
                Account owner = null;
                for (Account it : accounts) if (it.refcode.equalsIgnoreCase(String.valueOf(code))) owner = it;
                // the call carries no token; a caller that is known may not use its own code twice or its own
                if (owner == null || (account != null && (owner == account || account.usedRefcode != null))) {
                    error(exchange, 400, "unknown code");
                } else {
                    if (account != null) account.usedRefcode = owner.refcode;
                    ok(exchange, null);
                }
            } else if (path.equals("/auth/users/access_token/update")) {
                Account account = refreshTokens.remove(query.get("refresh_token"));
                if (account == null) {
                    error(exchange, 401, "unknown refresh token");
                } else {
                    ok(exchange, issueTokens(account));
                }
            } else if (path.equals("/carder/fiscalization/receipt")) {
                receipts(exchange, query);
            } else if ((path.startsWith("/images/") || path.startsWith("/uploads/")) && path.endsWith(".png")) {
                image(exchange, path);
            } else if (path.equals("/media/") && "media".equals(query.get("c"))) {
                media(exchange, method, query);
            } else if (path.equals("/feedback/") && method.equals("POST")) {
                feedback(exchange);
            } else if (path.startsWith("/ref/car-")) {
                carReference(exchange, path);
            } else if (path.startsWith("/upload/cars/")) {
                carPhotoFile(exchange, path, method);
            } else if (path.startsWith("/image/cars/")) {
                if (authorized(exchange) == null) error(exchange, 401, "unauthorized");
                else carPhotoAddress(exchange, path, method);
            } else if (path.startsWith("/cards/")) {
                cardForm(exchange, path, method);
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
                phone.addProperty("is_verified", account.phoneVerified);
                phone.addProperty("country_id", account.countryId);
                phones.add(phone);
            }
            payload.add("phones", phones);
            JsonArray emails = new JsonArray();
            if (account.email != null) {
                JsonObject email = new JsonObject();
                email.addProperty("email", account.email);
                email.addProperty("is_default", true);
                email.addProperty("is_verified", account.emailVerified);
                emails.add(email);
            }
            payload.add("emails", emails);
            addPersonData(payload, account);
            ok(exchange, payload);
        } else if (path.equals("/auth/persons/phones") && method.equals("PUT")) {
            JsonObject body = read(exchange);
            String phone = text(body, "phone");
            Account other = find(phone, null);
            if (phone == null || (other != null && other != account)) {
                error(exchange, 409, "phone is taken");
            } else {
                account.phone = phone;
                account.phoneVerified = false;
                if (body.has("country_id") && !body.get("country_id").isJsonNull()) account.countryId = body.get("country_id").getAsLong();
                ok(exchange, null);
            }
        } else if (path.equals("/auth/persons/phones/confirm/sms/request")) {
            String phone = text(read(exchange), "phone");
            if (account.phone == null || phone == null || !digits(account.phone).equals(digits(phone))) {
                error(exchange, 400, "not this person's phone");
            } else if (sendSms(account.phone)) {
                ok(exchange, null);
            } else {
                error(exchange, 429, "attempt limit");
            }
        } else if (path.equals("/auth/persons/phones/confirm/sms")) {
            JsonObject body = read(exchange);
            if (account.phone == null || !codeMatches(account.phone, text(body, "code"))) {
                error(exchange, 400, "wrong code");
            } else {
                account.phoneVerified = true;
                smsCodes.remove(digits(account.phone));
                ok(exchange, null);
            }
        } else if (path.equals("/auth/persons/phones/confirm/call/request")) {
            String phone = text(read(exchange), "phone");
            if (account.phone == null || phone == null || !digits(account.phone).endsWith(digits(phone))) {
                error(exchange, 400, "not this person's phone");
            } else {
                account.phoneVerified = true;
                JsonObject payload = new JsonObject();
                payload.addProperty("phone_number", CALL_NUMBER);
                ok(exchange, payload);
            }
        } else if (path.equals("/auth/persons/email")) {
            String email = query.get("email");
            Account other = find(null, email);
            if (method.equals("DELETE")) {
                if (email == null || !email.equalsIgnoreCase(account.email)) {
                    error(exchange, 404, "no such e-mail");
                } else {
                    account.email = null;
                    account.emailVerified = false;
                    ok(exchange, null);
                }
            } else if (email == null || !email.contains("@") || (other != null && other != account)) {
                error(exchange, 400, "bad or taken e-mail");
            } else {
                account.email = email;
                account.emailVerified = false;
                ok(exchange, null);
            }
        } else if (path.equals("/auth/persons/drivers/invite/default") && method.equals("POST")) {
            // joins the default organisation of the driver's city
            if (account.cityId != 0 && !account.organizations.contains(100 + account.cityId))
                account.organizations.add(100 + account.cityId);
            ok(exchange, null);
        } else if (path.startsWith("/auth/persons/cards/")) {
            cards(exchange, path, method, query, account);
        } else if (path.equals("/auth/persons/drivers/organizations")) {
            JsonArray list = new JsonArray();
            for (City city : cities) {
                if (city.supported != 0 && String.valueOf(city.id).equals(query.get("city_id"))) {
                    account.cityId = city.id;
                    // a city of no open organisations lists its default one to those who joined it
                    int open = city.organizations == 0 && account.organizations.contains(100 + city.id) ? 1 : city.organizations;
                    for (int i = 1; i <= open; i++) {
                        JsonObject organization = new JsonObject();
                        organization.addProperty("id", 100 * i + city.id);
                        organization.addProperty("organization_name", "Такси " + city.name + (i > 1 ? " " + i : ""));
                        list.add(organization);
                    }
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

    /**
     * The car reference lists (ref/car-brands, car-model-lines, car-models, car-colors,
     * car-regnum-masks): a small table, each list under its upper-case key.
     */
    private void carReference(HttpExchange exchange, String path) throws IOException {
        String name = path.substring("/ref/".length());
        JsonArray list = new JsonArray();
        if (name.equals("car-brands")) {
            list.add(row("id_car_brand", 1, "car_brand_name", "Лада", "car_brand_english_name", "Lada"));
            list.add(row("id_car_brand", 2, "car_brand_name", "Шкода", "car_brand_english_name", "Skoda"));
        } else if (name.equals("car-model-lines")) {
            list.add(row("id_car_model_line", 11, "id_car_brand", 1, "car_model_line_name", "Веста"));
            list.add(row("id_car_model_line", 21, "id_car_brand", 2, "car_model_line_name", "Октавия"));
        } else if (name.equals("car-models")) {
            list.add(row("id_car_model", 111, "id_car_model_line", 11, "car_model_name", "седан"));
            list.add(row("id_car_model", 112, "id_car_model_line", 11, "car_model_name", "универсал"));
            list.add(row("id_car_model", 211, "id_car_model_line", 21, "car_model_name", "лифтбек"));
        } else if (name.equals("car-colors")) {
            list.add(row("id_car_color", 1, "car_color_name", "Белый", "car_color_name_short", "бел"));
            list.add(row("id_car_color", 2, "car_color_name", "Чёрный", "car_color_name_short", "чёр"));
            list.add(row("id_car_color", 3, "car_color_name", "Жёлтый", "car_color_name_short", "жёл"));
        } else if (name.equals("car-regnum-masks")) {
            list.add(row("id_car_regnum_mask", 1, "id_country", 643, "name", "Россия", "priority", 1, "mask", "L000LL[000]"));
            list.add(row("id_car_regnum_mask", 2, "id_country", 643, "name", "Россия", "priority", 2, "mask", "L000LL[00]"));
        } else {
            error(exchange, 404, "no such list: " + name);
            return;
        }
        JsonObject body = new JsonObject();
        body.add(name.replace('-', '_').toUpperCase(), list);
        send(exchange, 200, body);
    }

    private static JsonObject row(Object... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) row.addProperty((String) pairs[i], (Number) pairs[i + 1]);
            else row.addProperty((String) pairs[i], (String) pairs[i + 1]);
        }
        return row;
    }

    /**
     * Car photos: PUT image/cars/{car}/{kind}?driver_id= gives the address to upload to, GET
     * image/cars/{car}/{kind}[/{resolution}] the address of the photo stored there.
     */
    private void carPhotoAddress(HttpExchange exchange, String path, String method) throws IOException {
        String[] parts = path.split("/");
        String key = parts[3] + "/" + parts[4];
        String address = "http://127.0.0.1:" + getPort() + "/upload/cars/" + key;
        if (method.equals("PUT") || carPhotos.containsKey(key)) {
            JsonObject body = new JsonObject();
            body.addProperty("status", 0);
            body.addProperty("payload", address);
            send(exchange, 200, body);
        } else {
            error(exchange, 404, "no photo: " + key);
        }
    }

    /** The photo bytes at an upload address: stored by PUT, served by GET. */
    private void carPhotoFile(HttpExchange exchange, String path, String method) throws IOException {
        String key = path.substring("/upload/cars/".length());
        if (method.equals("PUT")) {
            carPhotos.put(key, exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else if (carPhotos.containsKey(key)) {
            byte[] bytes = carPhotos.get(key);
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            error(exchange, 404, "no photo: " + key);
        }
    }

    /**
     * The feedback form (POST feedback/, form fields; the app's est.feedback.url points here):
     * kept with its fields when it carries a message, refused otherwise.
     */
    private void feedback(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = query(body);
        if (form.get("message") == null || form.get("message").trim().isEmpty()) {
            error(exchange, 400, "empty message");
            return;
        }
        feedbacks.add(form);
        ok(exchange, null);
    }

    /*
     * Bank cards, kept per person. POST auth/persons/cards/add opens a binding order and answers the
     * address of the card form page (cards/form/<order>); the form, sent with a card number (13-19
     * digits) and expiry MM/YY, records them on the order and redirects to cards/return?orderId=<order>
     * (the page the app watches for). GET auth/persons/cards/finish-binding?orderId= files the card of
     * that order (number masked to its first 6 and last 4 digits; the person's first card is the
     * default); PUT auth/persons/cards/{id}/default makes one the default; DELETE .../{id} removes it.
     */
    static class CardOrder {
        Account owner;
        String number;
        String expiry;
    }

    private final Map<Account, List<JsonObject>> cards = new HashMap<>();
    private final Map<String, CardOrder> cardOrders = new HashMap<>();
    private long nextCardId = 1;

    private void cards(HttpExchange exchange, String path, String method, Map<String, String> query, Account account) throws IOException {
        List<JsonObject> list = cards.computeIfAbsent(account, it -> new ArrayList<>());
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("/auth/persons/cards/(\\d+)(/default)?").matcher(path);
        if (path.equals("/auth/persons/cards/all")) {
            JsonArray array = new JsonArray();
            list.forEach(array::add);
            ok(exchange, array);
        } else if (path.equals("/auth/persons/cards/add") && method.equals("POST")) {
            String orderId = UUID.randomUUID().toString();
            CardOrder order = new CardOrder();
            order.owner = account;
            cardOrders.put(orderId, order);
            JsonObject payload = new JsonObject();
            payload.addProperty("form_url", "http://127.0.0.1:" + getPort() + "/cards/form/" + orderId);
            ok(exchange, payload);
        } else if (path.equals("/auth/persons/cards/finish-binding")) {
            CardOrder order = cardOrders.get(query.get("orderId"));
            if (order == null || order.owner != account || order.number == null) {
                error(exchange, 400, "no completed binding order");
            } else {
                cardOrders.remove(query.get("orderId"));
                JsonObject card = new JsonObject();
                card.addProperty("id", nextCardId++);
                card.addProperty("number", order.number.substring(0, 6) + "******" + order.number.substring(order.number.length() - 4));
                card.addProperty("expiration_date", order.expiry);
                card.addProperty("is_default", list.isEmpty());
                list.add(card);
                ok(exchange, null);
            }
        } else if (id.matches()) {
            JsonObject card = null;
            for (JsonObject it : list) {
                if (it.get("id").getAsLong() == Long.parseLong(id.group(1))) card = it;
            }
            if (card == null) {
                error(exchange, 404, "no such card");
            } else if (id.group(2) != null && method.equals("PUT")) {
                for (JsonObject it : list) it.addProperty("is_default", it == card);
                ok(exchange, null);
            } else if (id.group(2) == null && method.equals("DELETE")) {
                list.remove(card);
                ok(exchange, null);
            } else {
                error(exchange, 404, "no such call: " + method + " " + path);
            }
        } else {
            error(exchange, 404, "no such call: " + method + " " + path);
        }
    }

    /** The bank's card form page of a binding order and the return page it leads to. */
    private void cardForm(HttpExchange exchange, String path, String method) throws IOException {
        String orderId = path.substring(path.lastIndexOf('/') + 1);
        CardOrder order = cardOrders.get(orderId);
        String page;
        if (path.startsWith("/cards/form/") && order != null) {
            String message = "";
            if (method.equals("POST")) {
                Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Only the number's digit count and the expiry format are checked and kept. The
                // form's CVC field is read by nothing here, although a bank's card form would
                // check it.
                String number = form.getOrDefault("pan", "").replaceAll("\\s", "");
                String expiry = form.getOrDefault("expiry", "");
                if (number.matches("\\d{13,19}") && expiry.matches("(0[1-9]|1[0-2])/\\d\\d")) {
                    order.number = number;
                    order.expiry = java.time.YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)), Integer.parseInt(expiry.substring(0, 2))).atEndOfMonth().toString();
                    exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + getPort() + "/cards/return?orderId=" + orderId);
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
                message = "<p>Проверьте номер карты и срок действия</p>";
            }
            page = "<html><body><form method=\"post\" action=\"/cards/form/" + orderId + "\">" + message
                    + "<input name=\"pan\" placeholder=\"Номер карты\"><input name=\"expiry\" placeholder=\"ММ/ГГ\">"
                    + "<input name=\"cvc\" placeholder=\"CVC\"><button type=\"submit\">Привязать</button></form></body></html>";
        } else if (path.equals("/cards/return")) {
            page = "<html><body><p>Карта привязана</p></body></html>";
        } else {
            error(exchange, 404, "no such order");
            return;
        }
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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
        Account account = newAccount(phone, email, body.has("country_id") && !body.get("country_id").isJsonNull() ? body.get("country_id").getAsLong() : 0, password);
        JsonObject payload = new JsonObject();
        payload.add("tokens", issueTokens(account));
        ok(exchange, payload);
    }

    private Account newAccount(String phone, String email, long countryId, String password) {
        Account account = new Account();
        account.personId = nextPersonId++;
        account.phone = phone;
        account.email = email;
        account.countryId = countryId;
        account.password = password;
        StringBuilder refcode = new StringBuilder();
        for (int i = 0; i < 6; i++) refcode.append((char) ('A' + random.nextInt(26)));
        account.refcode = refcode.toString();
        accounts.add(account);
        return account;
    }

    private Account byDevice(String deviceId, String imei) {
        for (Account account : accounts) {
            if (account.deviceId != null && account.deviceId.equals(deviceId) && String.valueOf(account.imei).equals(String.valueOf(imei))) return account;
        }
        return null;
    }

    /** "Sends" a new 4-digit code to the phone; false once the phone has had its SMS_LIMIT. */
    private boolean sendSms(String phone) {
        String key = digits(phone);
        int sent = smsRequests.getOrDefault(key, 0);
        if (sent >= SMS_LIMIT) return false;
        smsRequests.put(key, sent + 1);
        // The code is only stored for smsCode to read, and a new request replaces the previous
        // code. String.format keeps the leading zeros, so a draw of 42 gives 0042. smsRequests is
        // never reset, not even after a correct code, so the fourth request for a phone fails for
        // as long as this instance runs.
        smsCodes.put(key, String.format("%04d", random.nextInt(10000)));
        return true;
    }

    private boolean codeMatches(String phone, String code) {
        String sent = smsCodes.get(digits(phone));
        return sent != null && sent.equals(code);
    }

    private Account find(String phone, String email) {
        for (Account account : accounts) {
            if (phone != null && account.phone != null && digits(account.phone).endsWith(digits(phone)) && digits(phone).length() >= 10) return account;
            if (email != null && email.equalsIgnoreCase(account.email)) return account;
        }
        return null;
    }

    /**
     * Tokens issued here have no lifetime. An access token stays valid until expireAccessTokens,
     * revokeTokens or a logout removes it. A refresh removes only the refresh token it used, so
     * the access token issued with that refresh token also stays valid.
     */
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

    private void media(HttpExchange exchange, String method, Map<String, String> query) throws IOException {
        JsonObject body = method.equals("GET") || method.equals("DELETE") ? new JsonObject() : read(exchange);
        if ("session".equals(text(body, "action"))) {
            mediaSession(exchange, body);
            return;
        }
        Account user = mediaSessions.get(query.get("session_token"));
        if (user == null) {
            error(exchange, 401, "no media session");
            return;
        }
        String action = query.containsKey("action") ? query.get("action") : text(body, "action");
        JsonObject data = new JsonObject();
        if (method.equals("GET")) {
            mediaRead(data, action, query, user);
        } else if (action == null && body.has("vote_id")) {
            data.add("survey", vote(user, body.get("id").getAsLong(), body.get("vote_id").getAsLong()));
        } else if (action == null && body.has("rating")) {
            MediaPost post = post(body.get("post_id").getAsLong());
            post.rated.put(user.personId, ratingCode(text(body, "rating")));
            data.add("post", postJson(post, user));
        } else {
            mediaChange(data, action, body, query, user);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        send(exchange, 200, answer);
    }

    private void mediaSession(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = refreshTokens.get(text(body, "refresh_token"));
        if (account == null) {
            error(exchange, 401, "unknown refresh token");
            return;
        }
        String token = UUID.randomUUID().toString();
        mediaSessions.put(token, account);
        JsonObject data = new JsonObject();
        data.addProperty("session_token", token);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        send(exchange, 200, answer);
    }

    private void mediaRead(JsonObject data, String action, Map<String, String> query, Account user) {
        if (action == null && query.containsKey("id")) {
            data.add("survey", survey(user));
        } else if (action == null) {
            JsonObject identity = new JsonObject();
            identity.addProperty("id", user.personId);
            data.add("user", identity);
        } else if (action.equals("post")) {
            data.add("post", postJson(post(Long.parseLong(query.get("post_id"))), user));
        } else if (action.equals("comments")) {
            JsonArray list = new JsonArray();
            for (MediaComment comment : comments) {
                if (comment.postId == Long.parseLong(query.get("post_id"))) list.add(commentJson(comment, user));
            }
            data.add("comments", list);
        } else if (action.equals("pg")) {
            data.add("pg", community(user));
        } else if (action.equals("category")) {
            JsonObject tag = new JsonObject();
            tag.addProperty("name", "Новости");
            data.add("category", tag);
        } else if (action.equals("relative")) {
            data.add("posts", relative(Long.parseLong(query.get("post_id"))));
        } else if (action.equals("previews")) {
            JsonArray list = new JsonArray();
            for (String id : query.get("ids").split(",")) {
                if (!id.isEmpty()) list.add(preview(post(Long.parseLong(id))));
            }
            data.add("previews", list);
        } else if (action.equals("complaint_reasons")) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < REASONS.length; i++) {
                JsonObject reason = new JsonObject();
                reason.addProperty("id", i + 1);
                reason.addProperty("name", REASONS[i]);
                list.add(reason);
            }
            data.add("reasons", list);
        } else {
            throw new IllegalArgumentException("no such media action: " + action);
        }
    }

    private void mediaChange(JsonObject data, String action, JsonObject body, Map<String, String> query, Account user) {
        switch (action) {
            case "add":
                data.add("comment", commentJson(addComment(user, body), user));
                break;
            case "update":
                MediaComment updated = comment(body.get("comment_id").getAsLong());
                updated.text = text(body, "text");
                data.add("comment", commentJson(updated, user));
                break;
            case "rate":
                MediaComment rated = comment(body.get("comment_id").getAsLong());
                rated.rated.put(user.personId, ratingCode(text(body, "rating")));
                data.add("comment", commentJson(rated, user));
                break;
            case "delete":
                comment(Long.parseLong(query.get("comment_id"))).deleted = 1;
                break;
            case "complain":
                comment(body.get("comment_id").getAsLong());
                body.addProperty("person_id", user.personId);
                complaints.add(body);
                break;
            case "viewed":
                post(body.get("post_id").getAsLong()).viewedBy.add(user.personId);
                break;
            case "subscribe":
            case "unsubscribe":
                subscribe(user, action.equals("subscribe"));
                data.add("pg", community(user));
                break;
            default:
                throw new IllegalArgumentException("no such media action: " + action);
        }
    }

    /**
     * A placeholder picture for the stub images and post uploads: 64x64, one colour taken from
     * the picture's path, so different pictures look different.
     */
    private void image(HttpExchange exchange, String path) throws IOException {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) picture.setRGB(x, y, colour);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png.toByteArray());
        }
    }

    /** The complaints sent so far, each as its body plus the sender's person_id. */
    public synchronized List<JsonObject> getComplaints() {
        return new ArrayList<>(complaints);
    }

    /** The feedback forms kept, with their fields. */
    public synchronized List<Map<String, String>> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private MediaComment addComment(Account user, JsonObject body) {
        MediaComment comment = new MediaComment();
        comment.id = nextCommentId++;
        comment.postId = post(body.get("post_id").getAsLong()).id;
        comment.owner = user;
        comment.text = text(body, "text");
        comment.reply = body.has("reply") && !body.get("reply").isJsonNull() ? body.get("reply").getAsLong() : null;
        if (comment.reply != null) comment(comment.reply);
        comment.timestamp = System.currentTimeMillis() / 1000;
        comments.add(comment);
        return comment;
    }

    private void subscribe(Account user, boolean on) {
        subscribers.remove(user.personId);
        if (on) subscribers.add(user.personId);
    }

    private JsonObject vote(Account user, long surveyId, long optionId) {
        if (surveyId != SURVEY_ID || optionId < 1 || optionId > surveyOptions.length) {
            throw new IllegalArgumentException("no such survey option");
        }
        votes.put(user.personId, optionId);
        return survey(user);
    }

    private MediaPost post(long id) {
        for (MediaPost post : posts) {
            if (post.id == id) return post;
        }
        throw new IllegalArgumentException("no post " + id);
    }

    private MediaComment comment(long id) {
        for (MediaComment comment : comments) {
            if (comment.id == id) return comment;
        }
        throw new IllegalArgumentException("no comment " + id);
    }

    private static String ratingCode(String rating) {
        return "like".equals(rating) ? "p" : "dislike".equals(rating) ? "n" : "u";
    }

    private JsonObject owner(Account account) {
        JsonObject owner = new JsonObject();
        owner.addProperty("id", account == null ? 1 : account.personId);
        owner.addProperty("first_name", account == null ? "Редакция" : account.phone != null ? account.phone : account.email);
        owner.addProperty("last_name", "");
        owner.addProperty("avatar", "");
        return owner;
    }

    private JsonObject postJson(MediaPost post, Account user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", post.id);
        json.addProperty("category_id", CATEGORY_ID);
        json.addProperty("name", post.name);
        json.addProperty("pg_id", PG_ID);
        json.add("owner", owner(null));
        json.addProperty("text", post.text);
        json.addProperty("rated", post.rated.getOrDefault(user.personId, "u"));
        json.addProperty("timestamp", post.timestamp);
        long count = 0;
        for (MediaComment comment : comments) {
            if (comment.postId == post.id && comment.deleted == 0) count++;
        }
        json.addProperty("comments", count);
        return json;
    }

    private JsonObject commentJson(MediaComment comment, Account user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", comment.id);
        json.addProperty("post_id", comment.postId);
        json.add("owner", owner(comment.owner));
        json.addProperty("text", comment.text);
        json.addProperty("rated", comment.rated.getOrDefault(user.personId, "u"));
        json.addProperty("rating_positive", comment.rated.values().stream().filter("p"::equals).count());
        json.addProperty("rating_negative", comment.rated.values().stream().filter("n"::equals).count());
        if (comment.deleted != 0) json.addProperty("deleted", comment.deleted);
        json.addProperty("timestamp", comment.timestamp);
        json.addProperty("reply", comment.reply == null ? 0 : comment.reply);
        return json;
    }

    private JsonObject community(Account user) {
        JsonObject pg = new JsonObject();
        pg.addProperty("id", PG_ID);
        pg.addProperty("user_id", 1);
        pg.addProperty("name", "Журнал водителя");
        pg.addProperty("description", "Новости и советы");
        JsonObject image = new JsonObject();
        image.addProperty("name", "cover.png");
        pg.add("icon", image);
        pg.add("cover", image);
        pg.addProperty("current_user_is_subscribed", subscribers.contains(user.personId));
        JsonObject statistics = new JsonObject();
        statistics.addProperty("subscribers_count", subscribers.size());
        pg.add("statistics", statistics);
        return pg;
    }

    private JsonObject relative(long postId) {
        JsonArray ids = new JsonArray();
        for (MediaPost post : posts) {
            if (post.id != post(postId).id) ids.add(post.id);
        }
        JsonObject popular = new JsonObject();
        popular.add("popular_no_orig_author", ids);
        return popular;
    }

    private JsonObject preview(MediaPost post) {
        JsonObject json = new JsonObject();
        json.addProperty("id", post.id);
        json.addProperty("name", post.name);
        json.addProperty("text_limited", post.text.replaceAll("<[^>]*>", ""));
        json.addProperty("timestamp", post.timestamp);
        json.add("owner", owner(null));
        JsonObject cover = new JsonObject();
        cover.addProperty("src", "/uploads/1/cover.png");
        json.add("cover", cover);
        return json;
    }

    private JsonObject survey(Account user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", SURVEY_ID);
        json.addProperty("name", "Когда вы чаще работаете?");
        json.addProperty("total_votes", votes.size());
        json.addProperty("vote", votes.get(user.personId));
        JsonArray options = new JsonArray();
        for (int i = 0; i < surveyOptions.length; i++) {
            JsonObject option = new JsonObject();
            option.addProperty("id", i + 1);
            option.addProperty("text", surveyOptions[i]);
            long id = i + 1;
            option.addProperty("votes", votes.values().stream().filter(v -> v == id).count());
            options.add(option);
        }
        json.add("options", options);
        return json;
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
