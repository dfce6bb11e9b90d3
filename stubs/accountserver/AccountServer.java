// A replacement for the account server, which can't be had: a small working server of its own (below).
package accountserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the account server, which can't be had: a small HTTP server on 127.0.0.1 that
 * keeps accounts (in memory, and in a JSON file when one is named) and answers the app's account
 * endpoints (synchronization.retrofit.SyncRestInterface) from what it holds. Registration makes
 * an account with its own salts; a login hands out a new API key with the salts and the profile.
 * An account with a one-time code set asks for it (487); an app older than the minimal version
 * is refused (490). The mails it would send (password reset, email verification, team
 * instructions) are kept in an outbox. Accounts it makes have no paid plan, and a store purchase
 * sent to it is refused: it cannot verify one; an account has a paid plan only where its data file
 * gives it a "paid_until" time. The bulk sync keeps each account's rows by set as the app sends
 * them (their text fields encrypted with keys the server never has), gives new rows their ids,
 * resolves "set/local id" references within a request, and answers with what changed since the
 * revision the app last saw.
 *
 * Start: {@code AccountServer [port] [minimal-app-version] [data-file]} (port 0: any free one).
 */
public final class AccountServer {

    private static final String VERSION_HEADER = "X-DEVICE-APP-VERSION";

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final SecureRandom random = new SecureRandom();
    private final String minimalVersion;
    private final File dataFile;
    private final HttpServer http;
    /** Accounts by email, and the email of each API key handed out. */
    private Map<String, JsonObject> accounts = new HashMap<>();
    private Map<String, String> keys = new HashMap<>();
    /** The next server id of a synced row (ids of all accounts' rows are apart). */
    private long nextId = 10000;
    private final List<String> outbox = new ArrayList<>();

    private AccountServer(int port, String minimalVersion, File dataFile) throws IOException {
        this.minimalVersion = minimalVersion;
        this.dataFile = dataFile;
        if (dataFile != null && dataFile.exists()) {
            JsonObject saved = new JsonParser().parse(Files.readString(dataFile.toPath())).getAsJsonObject();
            for (Map.Entry<String, JsonElement> account : saved.getAsJsonObject("accounts").entrySet()) {
                accounts.put(account.getKey(), account.getValue().getAsJsonObject());
            }
            for (Map.Entry<String, JsonElement> key : saved.getAsJsonObject("keys").entrySet()) {
                keys.put(key.getKey(), key.getValue().getAsString());
            }
            nextId = saved.get("next_id").getAsLong();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one); minimalVersion and dataFile may be null. */
    public static AccountServer start(int port, String minimalVersion, File dataFile) throws IOException {
        AccountServer server = new AccountServer(port, minimalVersion, dataFile);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : null, args.length > 2 ? new File(args[2]) : null);
        System.out.println("Account server at " + server.url());
    }

    /** The address to give the app's "sync_server_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of the stored account, or null. */
    public synchronized JsonObject account(String email) {
        JsonObject account = accounts.get(email);
        return account == null ? null : account.deepCopy();
    }

    /** The mails sent, each as "to: subject". */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Gives the account a one-time code that sign-in and changes then ask for (null: none). */
    public synchronized void setOneTimeCode(String email, String code) {
        accounts.get(email).addProperty("otp", code);
        save();
    }

    /** Puts the account in a team (owned by owner) or, with null, out of it. */
    public synchronized void setTeam(String email, String name, String owner) {
        JsonObject account = accounts.get(email);
        if (name == null) {
            account.remove("team");
        } else {
            JsonObject team = new JsonObject();
            team.addProperty("name", name);
            team.addProperty("owner", owner);
            account.add("team", team);
        }
        save();
    }

    private static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply reply(int status, String detail) {
        JsonObject body = new JsonObject();
        if (detail != null) {
            body.addProperty("detail", detail);
        }
        return new Reply(status, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            reply = reply(400, "Bad request: " + e.getMessage());
        }
        byte[] body = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Reply answer(HttpExchange exchange) throws IOException {
        String version = exchange.getRequestHeaders().getFirst(VERSION_HEADER);
        if (minimalVersion != null && compareVersions(version == null ? "" : version, minimalVersion) < 0) {
            return reply(490, "This version of the app is no longer supported: update it to " + minimalVersion + " or later.");
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
        String method = exchange.getRequestMethod();
        switch (method + " " + path) {
            case "POST /api/v4/signup/":
                return register(body, "free");
            case "POST /api/v4/signup/trial/":
                return register(body, "trial");
            case "GET /api/v4/signup/check-username/":
                if (!isEmail(query.get("email"))) {
                    return reply(400, "Enter a valid email address.");
                }
                JsonObject result = new JsonObject();
                result.addProperty("result", !accounts.containsKey(query.get("email")));
                return new Reply(200, result);
            case "POST /api/v4/login/":
                return login(body);
            case "POST /api/v4/team/membership/":
                return teamMembership(body);
            case "POST /api/v4/password-reset/":
                if (!isEmail(query.get("email"))) {
                    return reply(400, "Enter a valid email address.");
                }
                if (accounts.containsKey(query.get("email"))) {
                    outbox.add(query.get("email") + ": password reset");
                }
                return reply(201, null);
            case "POST /api/v4/team/instructions/":
                if (!isEmail(query.get("email"))) {
                    return reply(400, "Enter a valid email address.");
                }
                outbox.add(query.get("email") + ": team creation instructions");
                return reply(200, null);
            default:
                JsonObject account = authorized(exchange);
                if (account == null) {
                    return reply(401, "Authentication credentials were not provided.");
                }
                return accountCall(method + " " + path, account, body, exchange);
        }
    }

    private Reply accountCall(String call, JsonObject account, JsonObject body, HttpExchange exchange) {
        String email = account.get("email").getAsString();
        switch (call) {
            case "GET /api/v4/account/profile/":
                return new Reply(200, profile(account));
            case "POST /api/v4/account/verify-email/":
                outbox.add(email + ": email verification");
                return reply(200, null);
            case "PUT /api/v4/account/email/":
                return changeEmail(account, body);
            case "PUT /api/v4/account/password/":
                return changePassword(account, body, key(exchange));
            case "PUT /api/v4/account/settings/":
                account.add("settings", body.get("settings"));
                save();
                return reply(200, null);
            case "POST /api/v4/logout/":
                keys.remove(key(exchange));
                save();
                return reply(200, null);
            case "POST /api/v4/bulk/":
                return bulk(account, body);
            case "DELETE /api/v4/history/":
                JsonObject everything = new JsonObject();
                JsonArray history = new JsonArray();
                for (String id : set(account, "history_set").keySet()) {
                    history.add(Long.parseLong(id));
                }
                everything.add("history_set", history);
                delete(account, everything);
                save();
                return reply(200, null);
            case "PUT /api/v4/account/device/":
                account.add("push_token", body.get("push_token"));
                save();
                return reply(200, null);
            case "POST /api/v4/subscription/":
                return reply(400, "The purchase cannot be verified.");
            default:
                return reply(404, "Not found.");
        }
    }

    private Reply register(JsonObject user, String userType) {
        String email = string(user, "email");
        String password = string(user, "password");
        if (!isEmail(email)) {
            return reply(400, "Enter a valid email address.");
        }
        if (password == null || password.isEmpty() || !password.equals(string(user, "passwordConfirmation"))) {
            return reply(400, "The passwords do not match.");
        }
        if (accounts.containsKey(email)) {
            return reply(400, "This email is already used.");
        }
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.addProperty("salt", newSecret(8));
        account.addProperty("hmac_salt", newSecret(8));
        account.addProperty("email_verified", false);
        account.addProperty("user_type", userType);
        accounts.put(email, account);
        save();
        JsonObject created = new JsonObject();
        created.addProperty("email", email);
        return new Reply(201, created);
    }

    /** Checks email and password; null when they fit, else the refusal. */
    private Reply checkCredentials(JsonObject auth) {
        JsonObject account = accounts.get(string(auth, "username"));
        if (account == null) {
            return reply(404, "There is no account with this email.");
        }
        if (!account.get("password").getAsString().equals(string(auth, "password"))) {
            return reply(401, null);
        }
        return null;
    }

    /** Null when the account has no one-time code or code is it, else the 487 that asks for it. */
    private static Reply checkCode(JsonObject account, String code) {
        String expected = string(account, "otp");
        if (expected == null) {
            return null;
        }
        JsonObject body = new JsonObject();
        if (code == null || code.isEmpty()) {
            body.addProperty("otp_required", true);
        } else if (!expected.equals(code)) {
            body.addProperty("otp", "The code is not valid.");
        } else {
            return null;
        }
        return new Reply(487, body);
    }

    private Reply login(JsonObject auth) {
        Reply refused = checkCredentials(auth);
        JsonObject account = accounts.get(string(auth, "username"));
        if (refused == null) {
            refused = checkCode(account, string(auth, "authyToken"));
        }
        if (refused != null) {
            return refused;
        }
        String key = newSecret(24);
        keys.put(key, account.get("email").getAsString());
        save();
        JsonObject login = new JsonObject();
        login.addProperty("key", key);
        login.addProperty("salt", account.get("salt").getAsString());
        login.addProperty("hmac_salt", account.get("hmac_salt").getAsString());
        login.add("account", profile(account));
        return new Reply(200, login);
    }

    private Reply teamMembership(JsonObject auth) {
        Reply refused = checkCredentials(auth);
        if (refused != null) {
            return refused;
        }
        JsonObject membership = new JsonObject();
        membership.addProperty("is_team_member", accounts.get(string(auth, "username")).has("team"));
        return new Reply(200, membership);
    }

    private Reply changeEmail(JsonObject account, JsonObject change) {
        String email = string(change, "email");
        if (!account.get("password").getAsString().equals(string(change, "password"))) {
            return reply(400, "The password is not right.");
        }
        Reply code = checkCode(account, string(change, "authy_token"));
        if (code != null) {
            return code;
        }
        if (!isEmail(email)) {
            return reply(400, "Enter a valid email address.");
        }
        if (accounts.containsKey(email)) {
            return reply(400, "This email is already used.");
        }
        String old = account.get("email").getAsString();
        accounts.remove(old);
        account.addProperty("email", email);
        account.addProperty("email_verified", false);
        accounts.put(email, account);
        keys.replaceAll((key, owner) -> owner.equals(old) ? email : owner);
        save();
        JsonObject changed = new JsonObject();
        changed.addProperty("email", email);
        return new Reply(200, changed);
    }

    private Reply changePassword(JsonObject account, JsonObject change, String currentKey) {
        if (!account.get("password").getAsString().equals(string(change, "old_password"))) {
            return reply(400, "The current password is not right.");
        }
        Reply code = checkCode(account, string(change, "authy_token"));
        if (code != null) {
            return code;
        }
        String password = string(change, "new_password");
        if (password == null || password.isEmpty() || string(change, "salt") == null || string(change, "hmac_salt") == null) {
            return reply(400, "A new password and its salts are required.");
        }
        account.addProperty("password", password);
        account.addProperty("salt", string(change, "salt"));
        account.addProperty("hmac_salt", string(change, "hmac_salt"));
        // The rows as the new keys encrypt them; other devices must sign in again.
        if (change.has("objects") && !change.get("objects").isJsonNull()) {
            for (JsonElement element : change.getAsJsonArray("objects")) {
                JsonObject row = element.getAsJsonObject().deepCopy();
                String set = row.remove("set").getAsString();
                String id = row.get("id").getAsString();
                if (set(account, set).has(id)) {
                    row.addProperty("resource_uri", "/api/v4/" + set + "/" + id + "/");
                    row.addProperty("revision", nextRevision(account));
                    set(account, set).add(id, row);
                }
            }
        }
        String email = account.get("email").getAsString();
        keys.entrySet().removeIf(entry -> entry.getValue().equals(email) && !entry.getKey().equals(currentKey));
        save();
        return reply(200, null);
    }

    /** An account's rows of one set, by server id. */
    private static JsonObject set(JsonObject account, String set) {
        if (!account.has("data")) {
            account.add("data", new JsonObject());
        }
        JsonObject data = account.getAsJsonObject("data");
        if (!data.has(set)) {
            data.add(set, new JsonObject());
        }
        return data.getAsJsonObject(set);
    }

    private static long nextRevision(JsonObject account) {
        long revision = account.has("revision") ? account.get("revision").getAsLong() + 1 : 1;
        account.addProperty("revision", revision);
        return revision;
    }

    /**
     * Stores the uploaded rows (new ones get ids; "set/local id" references become those ids),
     * removes the deleted ones, and answers with the new ids and what changed after "last_synced".
     */
    private Reply bulk(JsonObject account, JsonObject request) {
        long lastSynced = request.get("last_synced") == null || request.get("last_synced").isJsonNull()
                ? 0 : request.get("last_synced").getAsLong();
        JsonObject upload = request.getAsJsonObject("upload");
        Map<String, Long> newIds = new HashMap<>();
        JsonObject created = new JsonObject();
        for (Map.Entry<String, JsonElement> set : upload.entrySet()) {
            JsonArray pairs = new JsonArray();
            for (JsonElement item : set.getValue().getAsJsonArray()) {
                if (item.getAsJsonObject().has("local_id")) {
                    JsonObject pair = new JsonObject();
                    pair.add("local_id", item.getAsJsonObject().get("local_id"));
                    pair.addProperty("id", nextId);
                    newIds.put(set.getKey() + "/" + item.getAsJsonObject().get("local_id").getAsLong(), nextId++);
                    pairs.add(pair);
                }
            }
            created.add(set.getKey(), pairs);
        }
        for (Map.Entry<String, JsonElement> set : upload.entrySet()) {
            JsonObject rows = set(account, set.getKey());
            for (JsonElement element : set.getValue().getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                long id = item.has("local_id") ? newIds.get(set.getKey() + "/" + item.get("local_id").getAsLong())
                        : item.get("id").getAsLong();
                if (!item.has("local_id") && !rows.has(String.valueOf(id))) {
                    continue; // deleted on the account meanwhile
                }
                JsonObject row = new JsonObject();
                for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                    if (!field.getKey().equals("local_id")) {
                        row.add(field.getKey(), resolve(field.getValue(), newIds));
                    }
                }
                row.addProperty("id", id);
                row.addProperty("resource_uri", "/api/v4/" + set.getKey() + "/" + id + "/");
                row.addProperty("revision", nextRevision(account));
                rows.add(String.valueOf(id), row);
            }
        }
        delete(account, request.getAsJsonObject("delete"));
        save();
        JsonObject changed = new JsonObject();
        JsonObject deleted = new JsonObject();
        for (String set : upload.keySet()) {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, JsonElement> row : set(account, set).entrySet()) {
                if (row.getValue().getAsJsonObject().get("revision").getAsLong() > lastSynced) {
                    JsonObject item = row.getValue().getAsJsonObject().deepCopy();
                    item.remove("revision");
                    items.add(item);
                }
            }
            changed.add(set, items);
            JsonArray ids = new JsonArray();
            if (account.has("deleted")) {
                for (JsonElement entry : account.getAsJsonArray("deleted")) {
                    JsonObject removal = entry.getAsJsonObject();
                    if (removal.get("set").getAsString().equals(set) && removal.get("revision").getAsLong() > lastSynced) {
                        ids.add(removal.get("id"));
                    }
                }
            }
            deleted.add(set, ids);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("now", String.valueOf(account.has("revision") ? account.get("revision").getAsLong() : 0));
        reply.add("created", created);
        reply.add("changed", changed);
        reply.add("deleted", deleted);
        return new Reply(200, reply);
    }

    /** Removes the rows named by set, keeping each removal for the devices that sync later. */
    private static void delete(JsonObject account, JsonObject sets) {
        if (!account.has("deleted")) {
            account.add("deleted", new JsonArray());
        }
        for (Map.Entry<String, JsonElement> set : sets.entrySet()) {
            for (JsonElement id : set.getValue().getAsJsonArray()) {
                if (set(account, set.getKey()).remove(id.getAsString()) != null) {
                    JsonObject removal = new JsonObject();
                    removal.addProperty("set", set.getKey());
                    removal.add("id", id);
                    removal.addProperty("revision", nextRevision(account));
                    account.getAsJsonArray("deleted").add(removal);
                }
            }
        }
    }

    /** A "set/local id" reference (also within a list) as the id the row got in this request. */
    private static JsonElement resolve(JsonElement value, Map<String, Long> newIds) {
        if (value.isJsonArray()) {
            JsonArray resolved = new JsonArray();
            for (JsonElement element : value.getAsJsonArray()) {
                resolved.add(resolve(element, newIds));
            }
            return resolved;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                && value.getAsString().matches("[a-z]+_set/\\d+")) {
            Long id = newIds.get(value.getAsString());
            return id == null ? JsonNull.INSTANCE : new JsonPrimitive(id);
        }
        return value;
    }

    /** What the app is told of an account. No account made here has a paid plan. */
    private static JsonObject profile(JsonObject account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("email", account.get("email").getAsString());
        profile.addProperty("email_verified", account.get("email_verified").getAsBoolean());
        profile.addProperty("user_type", account.get("user_type").getAsString());
        boolean paid = account.has("paid_until") && account.get("paid_until").getAsLong() > System.currentTimeMillis();
        profile.addProperty("subscription_valid", paid);
        if (paid) {
            profile.add("valid_until", account.get("paid_until"));
            profile.addProperty("period_days", account.has("period_days") ? account.get("period_days").getAsInt() : 30);
        }
        if (account.has("team")) {
            // The team's plan is not paid either.
            JsonObject team = account.getAsJsonObject("team");
            profile.addProperty("user_type", team.get("owner").getAsString().equals(account.get("email").getAsString())
                    ? "Team owner expired" : "Team member expired");
            profile.add("team", team.deepCopy());
        }
        return profile;
    }

    private static String key(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization == null || !authorization.startsWith("DeviceToken ") ? null
                : authorization.substring("DeviceToken ".length());
    }

    private JsonObject authorized(HttpExchange exchange) {
        String email = keys.get(key(exchange));
        return email == null ? null : accounts.get(email);
    }

    private String newSecret(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private void save() {
        if (dataFile == null) {
            return;
        }
        JsonObject saved = new JsonObject();
        saved.add("accounts", gson.toJsonTree(accounts));
        saved.add("keys", gson.toJsonTree(keys));
        saved.addProperty("next_id", nextId);
        try {
            Files.writeString(dataFile.toPath(), gson.toJson(saved));
        } catch (IOException e) {
            throw new IllegalStateException("The data file cannot be written: " + e.getMessage(), e);
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    /** Compares dotted version numbers part by part ("1.10" is above "1.9"); a missing part is 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int x = i < left.length ? number(left[i]) : 0;
            int y = i < right.length ? number(right[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
