package partnersapi;

import com.brisatro.teamo.BuildConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stands in for the partners API, which cannot be had here. It listens on 127.0.0.1, issues and
 * checks tokens as the SDK's AuthService and AccessTokenAuthenticator expect, answers the deal,
 * click and balance paths from partners-api.json beside it, serves logos from the CDN path, and
 * keeps every request (with its headers) for whoever started it. Run it by itself with its main.
 */
public class PartnersApiServer {

    /** A request as the stand-in received it, with the status it answered. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final Headers headers;
        public volatile int status;

        Request(String method, String path, Map<String, String> query, String body, Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private static final class Token {
        final String userId;
        final long expiresAt;

        Token(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private final Gson gson = new Gson();
    private final String clientId;
    private final String clientSecret;
    private final String sharedKey;
    private final long tokenLifetimeMillis;
    private final JsonArray shops;
    private final JsonObject balances;
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** With the app's own client id, secret and shared key (BuildConfig). */
    public PartnersApiServer(long tokenLifetimeMillis) throws IOException {
        this(BuildConfig.AUTH_CLIENT_ID, BuildConfig.AUTH_CLIENT_SECRET, BuildConfig.AUTH_SHARED_KEY, tokenLifetimeMillis);
    }

    public PartnersApiServer(String clientId, String clientSecret, String sharedKey, long tokenLifetimeMillis) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.sharedKey = sharedKey;
        this.tokenLifetimeMillis = tokenLifetimeMillis;
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                PartnersApiServer.class.getResourceAsStream("partners-api.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        shops = data.getAsJsonArray("shops");
        balances = data.getAsJsonObject("balances");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public PartnersApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received on a path, oldest first. */
    public List<Request> requests(String path) {
        return requests.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Credits a user's earnings: their pending and all-time earnings rise by the amount. */
    public synchronized void creditEarnings(String userId, long amount) {
        JsonObject balance = balanceOf(userId);
        balance.addProperty("pending", balance.get("pending").getAsLong() + amount);
        balance.addProperty("allTimeEarnings", balance.get("allTimeEarnings").getAsLong() + amount);
    }

    private synchronized JsonObject balanceOf(String userId) {
        if (!balances.has(userId)) {
            JsonObject zero = new JsonObject();
            zero.addProperty("pending", 0);
            zero.addProperty("available", 0);
            zero.addProperty("allTimeEarnings", 0);
            zero.addProperty("currency", "GBP");
            balances.add(userId, zero);
        }
        return balances.getAsJsonObject(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                parseForm(exchange.getRequestURI().getRawQuery()), body, exchange.getRequestHeaders());
        requests.add(request);
        try {
            answer(exchange, request);
        } catch (RuntimeException e) {
            send(exchange, request, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private void answer(HttpExchange exchange, Request request) throws IOException {
        String route = request.method + " " + request.path;
        if (route.equals("POST /auth/connect/token")) {
            token(exchange, request);
            return;
        }
        if (request.method.equals("GET") && request.path.startsWith("/brand/logo/")) {
            logo(exchange, request);
            return;
        }
        String authorization = request.header("Authorization");
        Token token = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (token == null || token.expiresAt < System.currentTimeMillis()) {
            send(exchange, request, 401, "{\"error\":\"unauthorized\"}");
            return;
        }
        switch (route) {
            case "GET /partners/deals/lookup": {
                JsonObject shop = shopWhere("domain", request.query.get("domain"));
                send(exchange, request, 200, shop == null ? "null" : gson.toJson(shop));
                return;
            }
            case "GET /campaigns/partners/v2/search":
            case "GET /campaigns/deals/search":
                send(exchange, request, 200, gson.toJson(search(request.query)));
                return;
            case "POST /clicks/partners":
            case "POST /clicks/deal": {
                JsonObject shop = shopWhere("id", request.json().get("campaignId").getAsString());
                if (shop == null) {
                    send(exchange, request, 404, "{\"error\":\"unknown campaign\"}");
                    return;
                }
                JsonObject link = new JsonObject();
                link.addProperty("link", "https://" + shop.get("domain").getAsString() + "/?clickId=" + UUID.randomUUID());
                send(exchange, request, 200, gson.toJson(link));
                return;
            }
            case "GET /partners/platform/user/balance":
                send(exchange, request, 200, gson.toJson(balanceOf(token.userId)));
                return;
            case "POST /partners/analytics/track/extensionActivated":
            case "POST /partners/analytics/track/extensionLatestActivity":
            case "POST /partners/analytics/track/extensionAutoDealActivationToggle":
            case "POST /partners/platform/dealreport":
            case "PUT /partners/platform/user/charity":
                send(exchange, request, 200, "{}");
                return;
            default:
                send(exchange, request, 404, "{\"error\":\"not found\"}");
        }
    }

    private void token(HttpExchange exchange, Request request) throws IOException {
        Map<String, String> form = parseForm(request.body);
        if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            send(exchange, request, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        String userId;
        String refreshToken;
        if ("partners-user".equals(form.get("grant_type"))) {
            userId = form.get("unique_id");
            String expected = sha256Hex(userId + "|" + form.get("timestamp") + "|" + sharedKey);
            if (userId == null || !expected.equals(form.get("signature"))) {
                send(exchange, request, 400, "{\"error\":\"invalid_signature\"}");
                return;
            }
            refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, userId);
        } else if ("refresh_token".equals(form.get("grant_type")) && refreshTokens.containsKey(form.get("refresh_token"))) {
            refreshToken = form.get("refresh_token");
            userId = refreshTokens.get(refreshToken);
        } else {
            send(exchange, request, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Token(userId, System.currentTimeMillis() + tokenLifetimeMillis));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("refresh_token", refreshToken);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", tokenLifetimeMillis / 1000);
        send(exchange, request, 200, gson.toJson(answer));
    }

    private JsonArray search(Map<String, String> query) {
        String term = query.getOrDefault("term", "").toLowerCase(Locale.ROOT);
        boolean couponsOnly = Boolean.parseBoolean(query.get("dealsWithCouponsOnly"));
        int size = Integer.parseInt(query.getOrDefault("size", "5"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement element : shops) {
            JsonObject shop = element.getAsJsonObject();
            boolean matches = shop.get("storeName").getAsString().toLowerCase(Locale.ROOT).contains(term)
                    || shop.get("domain").getAsString().contains(term);
            if (matches && (!couponsOnly || shop.getAsJsonArray("codes").size() > 0)) found.add(shop);
        }
        JsonArray pageOfDeals = new JsonArray();
        found.stream().skip((long) (page - 1) * size).limit(size).forEach(pageOfDeals::add);
        return pageOfDeals;
    }

    private JsonObject shopWhere(String field, String value) {
        for (JsonElement shop : shops) {
            if (shop.getAsJsonObject().get(field).getAsString().equals(value)) return shop.getAsJsonObject();
        }
        return null;
    }

    /** A logo of the size that the query asks for, as a PNG. */
    private void logo(HttpExchange exchange, Request request) throws IOException {
        int width = Integer.parseInt(request.query.getOrDefault("width", "80"));
        int height = Integer.parseInt(request.query.getOrDefault("height", "80"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, 0x2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        request.status = 200;
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private void send(HttpExchange exchange, Request request, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        request.status = status;
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in by itself; the optional argument is the token lifetime in seconds. */
    public static void main(String[] args) throws IOException {
        long lifetime = args.length > 0 ? Long.parseLong(args[0]) * 1000 : 3_600_000;
        PartnersApiServer server = new PartnersApiServer(lifetime).start();
        System.out.println("Partners API stand-in at " + server.url());
    }
}
