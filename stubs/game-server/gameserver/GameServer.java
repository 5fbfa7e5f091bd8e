/*
 * Stand-in for the game's login and shop servers, which can't be had here: one small HTTP server
 * on this machine. Its products and users are in game-data.json beside it; each answer is
 * computed from the request.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public class GameServer {

    private final HttpServer server;
    private final JsonObject data;
    private final AtomicLong orders = new AtomicLong();

    private GameServer(Path dataFile) throws IOException {
        data = new Gson().fromJson(Files.readString(dataFile), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/ldmnq-mobile/api/login", this::login);
        route("/mgr/tank-mobile/get-product-list", this::productList);
        route("/tank-ldmnq-mobile/api/generate-order", this::order);
        route("/tank-ldmnq-mobile/api/getUserInfo", this::userInfo);
        server.start();
    }

    public static GameServer start(Path dataFile) throws IOException {
        return new GameServer(dataFile);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, Function<Map<String, String>, JsonObject> answer) {
        server.createContext(path, exchange -> {
            byte[] body = answer.apply(params(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The query's parameters, and a posted form's fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pairs : new String[] {query == null ? "" : query, form}) {
            for (String pair : pairs.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private JsonObject login(Map<String, String> params) {
        String uid = params.get("useruid");
        String userToken = params.get("usertoken");
        if (uid == null || uid.isEmpty() || userToken == null || userToken.isEmpty()) {
            return error(1, "useruid and usertoken are required");
        }
        JsonObject answer = new JsonObject();
        String token = Base64.getEncoder().encodeToString((uid + ":" + userToken).getBytes(StandardCharsets.UTF_8));
        answer.addProperty("token", token);
        answer.add("baseUrl", data.get("baseUrl"));
        JsonObject user = user(uid);
        if (user != null && user.get("tester").getAsBoolean()) {
            answer.add("testServer", data.get("testServer"));
        }
        return withData(answer);
    }

    private JsonObject productList(Map<String, String> params) {
        return withData(data.get("products"));
    }

    private JsonObject order(Map<String, String> params) {
        for (JsonElement element : data.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("tankId").getAsString().equals(params.get("tank_id"))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("orderId", params.get("uid") + "-" + orders.incrementAndGet());
                JsonObject ordered = new JsonObject();
                ordered.add("tankId", product.get("tankId"));
                ordered.add("money", product.get("money"));
                ordered.add("name", product.get("name"));
                answer.add("product", ordered);
                return withData(answer);
            }
        }
        return error(2, "unknown tank_id");
    }

    private JsonObject userInfo(Map<String, String> params) {
        JsonObject user = user(params.get("useruid"));
        if (user == null) {
            return error(3, "unknown user");
        }
        JsonObject userinfo = new JsonObject();
        userinfo.addProperty("account", user.get("uid").getAsString());
        userinfo.add("nickname", user.get("nickname"));
        userinfo.add("experience", user.get("experience"));
        userinfo.add("isVip", user.get("isVip"));
        JsonObject info = new JsonObject();
        info.add("userinfo", userinfo);
        JsonObject answer = new JsonObject();
        answer.addProperty("errCode", 0);
        answer.addProperty("data", info.toString());
        return answer;
    }

    private JsonObject user(String uid) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject withData(JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errCode", 0);
        answer.add("data", value);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errCode", code);
        answer.addProperty("message", message);
        return answer;
    }
}
