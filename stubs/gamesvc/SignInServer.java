/*
 * Stand-in for the game's sign-in servers, which are not rebuilt: one small in-memory server (JDK
 * com.sun.net.httpserver) answering HTTPS on 127.0.0.1:443 and plain HTTP on 127.0.0.1:80, for
 * every path GalneniaAccount, ServerSelector and IntegrationApi call, whatever host name they use
 * (stubs/hosts makes those names resolve to this machine). Its certificate is the key store the
 * build makes and the test JVM trusts (javax.net.ssl.trustStore). Its answers are computed from
 * what it was given: a Google token or a registered mail account gets a galnenia id of its own,
 * tokens are issued at random and are valid until forgotten, and the last form sent to each path
 * is kept for a reader.
 */
package gamesvc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignInServer {
    private static SignInServer running;

    private final HttpServer server;
    private final HttpsServer secureServer;
    // galnenia id by Google token, by mail address, by facebook token, by session cookie
    private final Map<String, String> googleIds = new HashMap<>();
    private final Map<String, String> mailIds = new HashMap<>();
    private final Map<String, String> passwordHashes = new HashMap<>();
    private final Map<String, String> facebookIds = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    // galnenia id by the token issued for it
    private final Map<String, String> mobileTokens = new HashMap<>();
    private final Map<String, String> masterTokens = new HashMap<>();
    private int nextId = 0;

    /** The form of the last request to each path, field by field. */
    public final Map<String, Map<String, String>> lastForms = new ConcurrentHashMap<>();
    /** How many galnenia tokens /authcreate has issued. */
    public final AtomicInteger tokensCreated = new AtomicInteger();

    private SignInServer() throws IOException, GeneralSecurityException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        secureServer.createContext("/", this::handle);
    }

    /** Starts the server, or gives the one already running. */
    public static synchronized SignInServer start() throws IOException, GeneralSecurityException {
        if (running == null) {
            running = new SignInServer();
            running.server.start();
            running.secureServer.start();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.secureServer.stop(0);
            running = null;
        }
    }

    /** Forgets every token issued so far; a check of one then fails. */
    public synchronized void forgetTokens() {
        mobileTokens.clear();
        masterTokens.clear();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            form.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        lastForms.put(path, form);
        String body;
        try {
            body = answer(exchange, path, form);
        } catch (JSONException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(path.equals("/_ah/login") ? 302 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(HttpExchange exchange, String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/alive.json":
                return "{\"status\":true}";
            case "/checkAuth":
            case "/auth_check":
                return String.valueOf(mobileTokens.containsKey(form.get("at")));
            case "/getAsoid":
            case "/iphone/getAsoid": {
                String id = mobileTokens.get(form.get("at"));
                return id == null ? "" : id;
            }
            case "/_ah/login": {
                String google = form.get("auth");
                if (!googleIds.containsKey(google)) {
                    googleIds.put(google, newId());
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, googleIds.get(google));
                exchange.getResponseHeaders().add("Set-Cookie", "ACSID=" + session + "; Path=/");
                exchange.getResponseHeaders().add("Location", form.get("continue"));
                return "";
            }
            case "/authcreate": {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                String id = null;
                for (String part : (cookie == null ? "" : cookie).split(";")) {
                    part = part.trim();
                    if (part.startsWith("ACSID=") && id == null) {
                        id = sessions.get(part.substring("ACSID=".length()));
                    }
                }
                if (id == null) {
                    return "";
                }
                tokensCreated.incrementAndGet();
                return issue(mobileTokens, id);
            }
            case "/getIntegrationAuth":
                return integrationAuth(form).toString();
            case "/checkIntegrationAuth":
                return new JSONObject().put("status", masterTokens.containsKey(form.get("token"))).toString();
            case "/getIntegrationId": {
                String id = facebookIds.get(form.get("token"));
                return id == null ? "{}" : new JSONObject().put("integration_id", id).toString();
            }
            case "/getLegacyAuth":
                return result(masterTokens.containsKey(form.get("token")) ? "00000" : "20001");
            case "/registrationPrepareMail":
                return registerMail(form);
            case "/requestMailAccountRevise":
                return reviseMail(form);
            case "/requestPasswordReset":
                return result(mailIds.containsKey(form.get("account")) ? "00000" : "20002");
            case "/agreement":
                return result("00000");
            default:
                return null;
        }
    }

    private JSONObject integrationAuth(Map<String, String> form) throws JSONException {
        String id;
        if ("facebook".equals(form.get("auth_type_code"))) {
            String token = form.get("access_token");
            String galneniaId = form.get("galnenia_id");
            // A register call links the facebook token to the account whose token it carries.
            if (galneniaId != null && galneniaId.equals(mobileTokens.get(form.get("galnenia_token")))) {
                facebookIds.put(token, galneniaId);
            }
            id = facebookIds.get(token);
        } else {
            String mail = form.get("account");
            id = mailIds.get(mail);
            if (id != null && !passwordHashes.get(mail).equals(form.get("password"))) {
                id = null;
            }
        }
        if (id == null) {
            return new JSONObject().put("status", false);
        }
        return new JSONObject().put("status", true).put("ban", false)
                .put("master", token(issue(masterTokens, id)))
                .put("android", token(issue(mobileTokens, id)));
    }

    private String registerMail(Map<String, String> form) throws JSONException {
        String mail = form.get("mail_address");
        String id = form.get("galnenia_id");
        if (mailIds.containsKey(mail)) {
            return result("40001");
        }
        if (mailIds.containsValue(id)) {
            return result("40002");
        }
        if (id == null || !id.equals(mobileTokens.get(form.get("galnenia_token")))) {
            return result("10001");
        }
        mailIds.put(mail, id);
        passwordHashes.put(mail, form.get("password"));
        return result("00000");
    }

    private String reviseMail(Map<String, String> form) throws JSONException {
        String mail = form.get("mail_address");
        String after = form.get("after_mail_address");
        String id = mailIds.get(mail);
        if (id == null || !id.equals(form.get("galnenia_id")) || !passwordHashes.get(mail).equals(form.get("password"))) {
            return result("20001");
        }
        if (mailIds.containsKey(after)) {
            return result("40001");
        }
        mailIds.remove(mail);
        passwordHashes.remove(mail);
        mailIds.put(after, id);
        passwordHashes.put(after, form.get("after_password"));
        return result("00000");
    }

    private static JSONObject token(String token) throws JSONException {
        return new JSONObject().put("status", true).put("token", token).put("remaining_time", 3600);
    }

    private static String result(String code) throws JSONException {
        return new JSONObject().put("result", code.equals("00000")).put("result_code", code).toString();
    }

    private String newId() {
        return String.format("GN%010d", ++nextId);
    }

    private static String issue(Map<String, String> tokens, String id) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        return token;
    }

    // An URL-encoded form, as a query or a POST body.
    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }
}
