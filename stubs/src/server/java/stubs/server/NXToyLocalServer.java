/*
 * Stand-in for the platform's API servers (a game's server, which is not rebuilt here): one small
 * HTTP server on 127.0.0.1 that answers the Bolt, Push and Store requests the library sends from
 * its own state (accounts and their tokens, plus what the route classes keep), with each family's
 * error bodies. start() points the library at it through the Local server environment.
 */
package stubs.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class NXToyLocalServer {

    /** A route's answer to a call; the server wraps it as the result part of a success body. */
    public interface Handler {
        Object handle(Account account, JsonObject body);
    }

    /** Thrown by a route to answer with an HTTP error in its family's error body. */
    public static class ApiError extends RuntimeException {
        final int status;
        final int code;
        final String text;

        public ApiError(int status, int code, String text) {
            super(text);
            this.status = status;
            this.code = code;
            this.text = text;
        }
    }

    public static class Account {
        public final long npsn;
        public String npToken;
        boolean tokenExpired;
        final Map<String, String> pushTokens = new LinkedHashMap<>();
        final Map<String, String> tickets = new LinkedHashMap<>();

        Account(long npsn) {
            this.npsn = npsn;
            this.npToken = UUID.randomUUID().toString();
        }
    }

    private static final Gson gson = new Gson();
    private final HttpServer server;
    private final AtomicLong nextNpsn = new AtomicLong(100001);
    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> sessionRoutes = new HashMap<>();
    private volatile boolean unavailable;

    private NXToyLocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        bolt("/token/create", true, (account, body) -> {
            account.npToken = UUID.randomUUID().toString();
            account.tokenExpired = false;
            return map("npToken", account.npToken);
        });
        push("/register", (account, body) -> {
            Account owner = account(body.get("npsn").getAsLong());
            owner.pushTokens.put(body.get("pushToken").getAsString(), body.get("os").getAsString());
            return map("registered", owner.pushTokens.size());
        });
        store("/ticket", (account, body) -> {
            Account owner = account(body.get("npsn").getAsLong());
            String ticket = "T" + owner.npsn + "-" + (owner.tickets.size() + 1);
            owner.tickets.put(ticket, body.get("productId").getAsString());
            return map("ticket", ticket, "productId", owner.tickets.get(ticket));
        });
        PolicyRoutes.register(this);
        MigrationRoutes.register(this);
    }

    /** Starts on a free port and points the library's Local environment at it. */
    public static NXToyLocalServer start() throws IOException {
        NXToyLocalServer localServer = new NXToyLocalServer();
        localServer.server.start();
        String base = "http://127.0.0.1:" + localServer.server.getAddress().getPort();
        NXToyBoltRequest.LOCAL_URL_WITHOUT_PATH = base + "/bolt";
        NXToyPushRequest.LOCAL_URL_WITHOUT_PATH = base + "/push";
        NXToyStoreRequest.LOCAL_URL_WITHOUT_PATH = base + "/store";
        NXToyServerURL.setServerEnvironments(NXToyServerURL.NXToyServerEnvironment.Local);
        return localServer;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account createAccount() {
        Account account = new Account(nextNpsn.getAndIncrement());
        accounts.put(account.npsn, account);
        return account;
    }

    public synchronized Account account(long npsn) {
        Account account = accounts.get(npsn);
        if (account == null) {
            throw new ApiError(404, 4040, "No account " + npsn);
        }
        return account;
    }

    /** The account's token stops working until the library asks for a new one. */
    public synchronized void expireToken(long npsn) {
        accounts.get(npsn).tokenExpired = true;
    }

    /** While unavailable, every call is answered 503. */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    /** A Bolt route: encrypted both ways with the caller's npsn; needsSession asks for a valid token. */
    public void bolt(String path, boolean needsSession, Handler handler) {
        routes.put("/bolt" + path, handler);
        sessionRoutes.put("/bolt" + path, needsSession);
    }

    /** A Push route: plain JSON both ways. */
    public void push(String path, Handler handler) {
        routes.put("/push" + path, handler);
    }

    /** A Store route: a form body in, JSON out. */
    public void store(String path, Handler handler) {
        routes.put("/store" + path, handler);
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String family = path.substring(1, path.indexOf('/', 1) < 0 ? path.length() : path.indexOf('/', 1));
        byte[] request = readAll(exchange.getRequestBody());
        try {
            if (unavailable) {
                throw new ApiError(503, 5030, "Server is under maintenance.");
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                throw new ApiError(404, 4041, "No route " + path);
            }
            Map<String, Object> answer = map("errorCode", 0, "errorText", "", "errorDetail", "");
            if (family.equals("bolt")) {
                long npsn = Long.parseLong(exchange.getRequestHeaders().getFirst("npsn"));
                NXCrypto crypto = new NXCrypto();
                Account account = sessionRoutes.get(path) ? checkToken(npsn, exchange.getRequestHeaders().getFirst("npparams"), path) : null;
                if (account != null && account.tokenExpired && !path.equals("/bolt/token/create")) {
                    answer = map("errorCode", NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode(), "errorText", "Token expired.", "errorDetail", "npToken of " + npsn + " expired.");
                } else {
                    JsonObject body = request.length == 0 ? new JsonObject() : parse(decrypt(crypto, request, npsn));
                    answer.put("result", handler.handle(account, body));
                }
                respond(exchange, 200, crypto.encrypt(gson.toJson(answer).getBytes(StandardCharsets.UTF_8), NXToyCryptoType.AES, npsn));
            } else {
                String text = new String(request, StandardCharsets.UTF_8);
                answer.put("result", handler.handle(null, family.equals("store") ? parseForm(text) : parse(text)));
                respond(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            respond(exchange, e.status, errorBody(family, e.code, e.text, e.status + " " + path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            respond(exchange, 400, errorBody(family, 4000, "Bad request.", String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The npparams header holds the caller's npToken, enciphered with its npsn. */
    private synchronized Account checkToken(long npsn, String npparams, String path) {
        Account account = accounts.get(npsn);
        String npToken = npparams == null ? null : parse(decrypt(new NXCrypto(), hexToBytes(npparams), npsn)).get("npToken").getAsString();
        if (account == null || !account.npToken.equals(npToken)) {
            throw new ApiError(400, 4001, "Invalid npToken.");
        }
        return account;
    }

    private static String errorBody(String family, int code, String text, String detail) {
        if (family.equals("push")) {
            return gson.toJson(map("errorCode", code, "error", text, "errorDescription", detail));
        } else if (family.equals("store")) {
            return gson.toJson(map("error_code", code, "error", text, "error_description", detail));
        }
        return gson.toJson(map("errorCode", code, "errorText", text, "errorDetail", detail));
    }

    private static String decrypt(NXCrypto crypto, byte[] data, long npsn) {
        try {
            return new String(crypto.decrypt(data, NXToyCryptoType.AES, npsn), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw new ApiError(400, 4002, "Can not decrypt the request.");
        }
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static JsonObject parseForm(String form) {
        JsonObject object = new JsonObject();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    object.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return object;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
