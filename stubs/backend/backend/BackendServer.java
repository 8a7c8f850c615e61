/*
 * Stand-in for the app's backend web service, which can't be had here: a small HTTP server on
 * 127.0.0.1, written from the app's own calls (RequestInterface). It answers every endpoint under
 * the path of Constants.BASE_URL with the JSON envelope {resp_code, resp_msg, response, data} and
 * keeps its state in memory while it runs, seeded from seed.json beside it.
 *
 * Run alone:  java backend.BackendServer [port]   (prints the base URL to give the app)
 * In tests:   BackendServer.start(0) ... stop()
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    private static final String SUCCESS = "300";
    private static final String LOGOUT = "310";
    private static final String REFUSED = "301";
    private static final String PATH = "/login/WebService/";
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final JsonObject providers;
    /** Access key to the mobile number of its user; a user may hold several keys. */
    private final Map<String, String> keys = new HashMap<>();
    private int nextId = 1;

    private BackendServer(int port) throws IOException {
        JsonObject seed = new Gson().fromJson(new InputStreamReader(
                BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(str(user.getAsJsonObject(), "mobile"), user.getAsJsonObject());
            for (String list : new String[]{"recharges", "passbook"}) {
                for (JsonElement row : user.getAsJsonObject().getAsJsonArray(list)) {
                    nextId = Math.max(nextId, Integer.parseInt(str(row.getAsJsonObject(), "id")) + 1);
                }
            }
        }
        providers = seed.getAsJsonObject("providers");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Starts a server with the seeded state on the given port, or on a free one for 0. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** The base URL to point the app at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/login/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the stored user, for checking what a call changed. */
    public synchronized JsonObject user(String mobile) {
        return users.get(mobile).deepCopy();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in running at " + backend.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath().substring(PATH.length()), form);
        }
        byte[] bytes = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String endpoint, Map<String, String> form) {
        if (endpoint.equals("login")) {
            JsonObject user = users.get(form.get("mobile"));
            if (user == null || !str(user, "password").equals(form.get("password"))) {
                return reply(REFUSED, "Invalid user id or password!");
            }
            String key = newKey(str(user, "mobile"));
            return reply(SUCCESS, "Login successful.", userData(user, key));
        }
        String key = form.get("access_key");
        JsonObject user = key == null ? null : users.get(keys.get(key));
        if (user == null) {
            return reply(LOGOUT, "Session expired, please login again!");
        }
        if (endpoint.startsWith("getProviderList/")) {
            JsonArray list = providers.getAsJsonArray(endpoint.substring("getProviderList/".length()));
            return list == null ? reply(REFUSED, "Unknown service type!") : reply(SUCCESS, "Operators", list);
        }
        switch (endpoint) {
            case "getMemberInfo":
                return reply(SUCCESS, "Member info", userData(user, key));
            case "updatePassword":
                return change(user, "password", true, form.get("password"), form.get("new_password"), form.get("new_password2"));
            case "updateMpin":
                return change(user, "mpin", true, form.get("mpin"), form.get("new_mpin"), form.get("new_mpin2"));
            case "setMpin":
                return change(user, "mpin", false, null, form.get("mpin"), form.get("mpin"));
            case "validateMpin":
                return validateMpin(user, form.get("mpin"), "true".equals(form.get("reset")));
            case "recharge/mobile_prepaid":
                return recharge(user, form.get("mobile"), form.get("provider_id"), form.get("recharge_amount"));
            case "getRechargeReport":
                return page(user.getAsJsonArray("recharges"), form.get("data_count"));
            case "getPassbookReport":
                return page(user.getAsJsonArray("passbook"), form.get("data_count"));
            default:
                return null;
        }
    }

    /**
     * Changes the password or the MPin when the current one is right (setMpin asks for none) and
     * both new copies match.
     */
    private JsonObject change(JsonObject user, String field, boolean checkCurrent, String current, String fresh, String again) {
        String name = field.equals("mpin") ? "MPin" : "Password";
        if (checkCurrent && (current == null || !current.equals(str(user, field)))) {
            return reply(REFUSED, "Old " + name + " is incorrect!");
        }
        if (fresh == null || fresh.isEmpty() || !fresh.equals(again)) {
            return reply(REFUSED, "New " + name + " and Confirm New " + name + " must be same!");
        }
        if (field.equals("mpin") && !fresh.matches("\\d{4}")) {
            return reply(REFUSED, "MPin must be of 4 digits!");
        }
        user.addProperty(field, fresh);
        return reply(SUCCESS, name + " updated successfully.");
    }

    /** With reset, every key of the user is dropped and a new one answered. */
    private JsonObject validateMpin(JsonObject user, String mpin, boolean reset) {
        if (mpin == null || !mpin.equals(str(user, "mpin"))) {
            return reply(REFUSED, "Invalid MPin!");
        }
        if (!reset) {
            return reply(SUCCESS, "MPin validated.");
        }
        String mobile = str(user, "mobile");
        keys.values().removeIf(mobile::equals);
        JsonObject data = new JsonObject();
        data.addProperty("access_key", newKey(mobile));
        return reply(SUCCESS, "Logged out from all other devices.", data);
    }

    private JsonObject recharge(JsonObject user, String mobile, String providerId, String amountText) {
        JsonObject provider = null;
        String serviceType = null;
        for (Map.Entry<String, JsonElement> type : providers.entrySet()) {
            for (JsonElement candidate : type.getValue().getAsJsonArray()) {
                if (str(candidate.getAsJsonObject(), "provider_id").equals(providerId)) {
                    provider = candidate.getAsJsonObject();
                    serviceType = type.getKey();
                }
            }
        }
        if (provider == null) {
            return reply(REFUSED, "Invalid operator!");
        }
        if (mobile == null || mobile.isEmpty()) {
            return reply(REFUSED, "Invalid number!");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return reply(REFUSED, "Invalid amount!");
        }
        BigDecimal balance = new BigDecimal(str(user, "ewallet_balance"));
        if (amount.signum() <= 0) {
            return reply(REFUSED, "Invalid amount!");
        }
        if (amount.compareTo(balance) > 0) {
            return reply(REFUSED, "Insufficient wallet balance!");
        }
        balance = balance.subtract(amount);
        user.addProperty("ewallet_balance", balance.toPlainString());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String id = String.valueOf(nextId++);

        JsonObject report = new JsonObject();
        report.addProperty("id", id);
        report.addProperty("amount", amount.toPlainString());
        report.addProperty("commission", amount.multiply(new BigDecimal(str(provider, "comm_per")))
                .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString());
        report.addProperty("provider_name", str(provider, "provider_name"));
        report.addProperty("service_type", serviceType);
        report.add("provider_img", provider.get("img"));
        report.addProperty("status", "success");
        report.addProperty("is_refunded", "no");
        report.addProperty("created_date", now);
        report.addProperty("mobile_no", mobile);
        user.getAsJsonArray("recharges").add(report);

        JsonObject debit = new JsonObject();
        debit.addProperty("id", String.valueOf(nextId++));
        debit.addProperty("order_id", id);
        debit.addProperty("order_type", "recharge");
        debit.addProperty("txn_amount", amount.toPlainString());
        debit.addProperty("txn_desc", "Recharge of " + mobile + " (" + str(provider, "provider_name") + ")");
        debit.addProperty("txn_type", "debit");
        debit.addProperty("balance_after", balance.toPlainString());
        debit.addProperty("created_date", now);
        user.getAsJsonArray("passbook").add(debit);

        JsonObject answer = reply(SUCCESS, "Recharge successful.");
        answer.addProperty("response", "success");
        return answer;
    }

    /** Rows are stored oldest first and answered newest first, a page from offset dataCount. */
    private JsonObject page(JsonArray rows, String dataCount) {
        int offset;
        try {
            offset = Integer.parseInt(dataCount);
        } catch (NumberFormatException e) {
            return reply(REFUSED, "Invalid data count!");
        }
        if (offset < 0 || offset >= rows.size()) {
            return reply(SUCCESS, "No more records.");
        }
        JsonArray data = new JsonArray();
        for (int i = rows.size() - 1 - offset; i >= 0 && data.size() < PAGE_SIZE; i--) {
            data.add(rows.get(i));
        }
        return reply(SUCCESS, "Records", data);
    }

    private String newKey(String mobile) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        keys.put(key.toString(), mobile);
        return key.toString();
    }

    private static JsonObject userData(JsonObject user, String key) {
        JsonObject data = new JsonObject();
        for (String field : new String[]{"mobile", "name", "status", "img", "mpin", "ewallet_balance"}) {
            data.add(field, user.get(field));
        }
        data.addProperty("access_key", key);
        return data;
    }

    private static JsonObject reply(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resp_code", code);
        answer.addProperty("resp_msg", message);
        answer.addProperty("response", code.equals(SUCCESS) ? "success" : "failed");
        return answer;
    }

    private static JsonObject reply(String code, String message, JsonElement data) {
        JsonObject answer = reply(code, message);
        answer.add("data", data);
        return answer;
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
