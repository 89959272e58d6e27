// Stand-in for the password-share server (api.pwdshare.example): sharewifi.php stores (action 2 or
// 3) or withdraws (action 1) each name+mac password and answers a status per entry (1 done, 0 not);
// request.php answers the stored passwords of the asked name+mac pairs.
// It answers over HTTPS with the certificate of stubs/pwdshare.p12 (password pwdshare), which the
// tests and the start trust through -Djavax.net.ssl.trustStore.
// Alone: java -Djdk.net.hosts.file=stubs/hosts -cp <test class path> com.talviria.wifiwarrior.stubs.PwdShareServer
package com.talviria.wifiwarrior.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PwdShareServer {
    private static HttpsServer server;
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Password-share server on https://api.pwdshare.example/");
    }

    /** Starts the server on port 443 of api.pwdshare.example's address, once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.pwdshare.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/sharewifi.php", exchange -> answer(exchange, true));
        server.createContext("/request.php", exchange -> answer(exchange, false));
        server.start();
    }

    /** The server side of TLS, with the certificate of stubs/pwdshare.p12. */
    public static SSLContext tls() throws IOException {
        char[] password = "pwdshare".toCharArray();
        try (InputStream in = new FileInputStream("stubs/pwdshare.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void clear() {
        passwords.clear();
    }

    private static void answer(HttpExchange exchange, boolean share) throws IOException {
        int code = 200;
        String body;
        try {
            JSONArray asked = new JSONObject(formField(exchange, "wifistr")).getJSONArray("wifilist");
            JSONArray answered = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                JSONObject wifi = asked.getJSONObject(i);
                String name = wifi.getString("name");
                String mac = wifi.getString("mac");
                String key = name + "\n" + mac;
                JSONObject item = new JSONObject().put("name", name).put("mac", mac);
                if (share) {
                    int action = wifi.optInt("action", 3);
                    String pwd = wifi.optString("pwd", "");
                    boolean done = false;
                    if (action == 1) {
                        done = passwords.remove(key) != null;
                    } else if ((action == 2 || action == 3) && !pwd.isEmpty()) {
                        passwords.put(key, pwd);
                        done = true;
                    }
                    answered.put(item.put("status", done ? 1 : 0));
                } else if (passwords.containsKey(key)) {
                    answered.put(item.put("pwd", passwords.get(key)));
                }
            }
            body = new JSONObject().put("wifilist", answered).toString();
        } catch (JSONException | NullPointerException e) {
            code = 400;
            body = "bad request";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The value of a field of the form post, decoded with the charset that the request names. */
    private static String formField(HttpExchange exchange, String field) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Charset charset = type.contains("charset=")
                ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), charset).equals(field)) {
                return URLDecoder.decode(pair.substring(eq + 1), charset);
            }
        }
        return null;
    }
}
