// Part of the stand-in for the bank's server, which can't be had here (stubs/bank-server, README).
package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the bank's server, which can't be had here: an HTTPS server on 127.0.0.1 that
 * takes the app's form posts ("resp=json&svc_code=...&..."), decodes the MCrypt fields, checks
 * them against its in-memory bank (Bank, loaded from bank.json) and replies from that state.
 *
 * Settings (environment variable first, then system property, then default):
 *   BANK_SERVER_PORT      bank.server.port       port for main() (0 = any free port)  default 0
 *   BANK_SERVER_DATA      bank.server.data       the bank's data file   default stubs/bank-server/bank.json
 *   BANK_SERVER_KEYSTORE  bank.server.keystore   PKCS12 key store       default target/bank-server/keystore.p12
 *   BANK_SERVER_KEYSTORE_PASSWORD  bank.server.keystore.password        default bankserver-dev
 *   BANK_SECRET_ID / bank.secret.id, BANK_SECRET_KEY / bank.secret.key: the app id and password
 *   the app must send (the same settings the app's Secrets stand-in reads).
 *
 * Calls are registered per svc_code (or svc_code + handler/task for the content calls) by the
 * call groups (OnboardingCalls, ContentCalls, ...), each naming the fields the app encrypts.
 */
public final class BankServer {

    /** One call of the bank's API: computes the reply from the decoded request and the bank. */
    public interface Call {
        Map<String, Object> handle(Request request);
    }

    private static final class Route {
        final Call call;
        final String[] encrypted;

        Route(Call call, String[] encrypted) {
            this.call = call;
            this.encrypted = encrypted;
        }
    }

    private final Bank bank;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final String secretId = setting("BANK_SECRET_ID", "bank.secret.id", "");
    private final String secretKey = setting("BANK_SECRET_KEY", "bank.secret.key", "");

    private BankServer(Bank bank, int port) throws Exception {
        this.bank = bank;
        OnboardingCalls.register(this, bank);
        ContentCalls.register(this, bank);
        AccountCalls.register(this, bank);
        TransferCalls.register(this, bank);
        ContentMoreCalls.register(this, bank);
        HomeCalls.register(this, bank);
        BillCalls.register(this, bank);
        CardCalls.register(this, bank);
        OnboardingMoreCalls.register(this, bank);
        MvisaCalls.register(this, bank);
        MarketCalls.register(this, bank);
        BudgetCalls.register(this, bank);
        OpenAccountCalls.register(this, bank);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::exchange);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "bank-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on this port (0 = any free port) with the bank loaded from the data file. */
    public static BankServer start(int port) {
        try {
            Path data = Paths.get(setting("BANK_SERVER_DATA", "bank.server.data", "stubs/bank-server/bank.json"));
            return new BankServer(Bank.load(data), port);
        } catch (Exception e) {
            throw new IllegalStateException("Bank server could not start: " + e, e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : setting("BANK_SERVER_PORT", "bank.server.port", "0"));
        BankServer server = start(port);
        System.out.println("Bank server listening at " + server.url());
    }

    /** The https URL to give the app as bank.live.url / BANK_LIVE_URL. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public Bank bank() {
        return bank;
    }

    /** The SMS the bank sent since the last call (the outbox is emptied). */
    public List<Bank.Sms> takeOutbox() {
        return bank.takeOutbox();
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    // ---------------------------------------------------------------- routing

    /** Registers a call by svc_code; encrypted names the fields the app sends MCrypt-encrypted. */
    public void on(String svcCode, Call call, String... encrypted) {
        routes.put(svcCode, new Route(call, encrypted));
    }

    /** The call registered for a svc_code, or null: for a group that takes over some of its requests. */
    Call call(String svcCode) {
        Route route = routes.get(svcCode);
        return route == null ? null : route.call;
    }

    /** Registers a content call by svc_code + handler + task. */
    public void on(String svcCode, String handler, String task, Call call, String... encrypted) {
        routes.put(svcCode + "/" + handler + "/" + task, new Route(call, encrypted));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{}");
                return;
            }
            Map<String, String> form;
            try (InputStream in = exchange.getRequestBody()) {
                form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            Request request = new Request(LocalDateTime.now().format(Bank.TIME), exchange.getRequestURI().getPath(), form);
            try {
                request.reply = dispatch(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
                request.reply = reply(500, "The bank could not process the request");
            }
            synchronized (this) {
                requests.add(request);
            }
            send(exchange, 200, Json.write(request.reply));
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> dispatch(Request request) {
        if (!secretId.equals(request.get("app_id")) || !secretKey.equals(request.get("app_pass"))) {
            return reply(403, "This application is not recognised by the bank");
        }
        Route route = routes.get(request.route());
        if (route == null) {
            route = routes.get(request.svcCode());
        }
        if (route == null) {
            return reply(400, "Unknown service " + request.route());
        }
        if (!decode(request, route.encrypted)) {
            return reply(404, "We could not verify your app. Please activate the app again.");
        }
        return route.call.handle(request);
    }

    /** Finds the issued key that turns every encrypted field into text, and decodes them with it. */
    private boolean decode(Request request, String[] encrypted) {
        boolean any = false;
        for (String name : encrypted) {
            any |= !request.get(name).isEmpty();
        }
        if (!any) {
            for (String name : encrypted) {
                request.fields.put(name, "");
            }
            return true;
        }
        for (Crypto.Key key : bank.keys()) {
            Map<String, String> decoded = new LinkedHashMap<>();
            for (String name : encrypted) {
                String text = key.decryptHex(request.get(name));
                if (text == null) {
                    decoded = null;
                    break;
                }
                decoded.put(name, text);
            }
            if (decoded != null) {
                request.fields.putAll(decoded);
                request.key = key;
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- replies

    /** A plain reply: status with its text in both status_desc and message. */
    public static Map<String, Object> reply(int status, String text) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("status_desc", text);
        reply.put("message", text);
        return reply;
    }

    /** A content reply (STATUS / DATA), as the handler/task calls are read. */
    public static Map<String, Object> content(int status, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("STATUS", status);
        reply.put("DATA", data);
        return reply;
    }

    // ---------------------------------------------------------------- plumbing

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(name, value);
        }
        return form;
    }

    private static SSLContext sslContext() throws Exception {
        Path path = Paths.get(setting("BANK_SERVER_KEYSTORE", "bank.server.keystore", "target/bank-server/keystore.p12"));
        char[] password = setting("BANK_SERVER_KEYSTORE_PASSWORD", "bank.server.keystore.password", "bankserver-dev")
                .toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static String setting(String env, String property, String fallback) {
        String value = System.getenv(env);
        if (value == null) {
            value = System.getProperty(property);
        }
        return value == null ? fallback : value;
    }
}
