/*
 * Stand-in for the notifications host https://content.example that NotificationFetcher reads
 * /game-notifications/android-market/notifications.json from. It answers HEAD with Last-Modified and GET with
 * the JSON it is given (and the same Last-Modified), counting both. It listens on a free loopback port over TLS
 * with the certificate in stubs/content.p12 (CN and SAN content.example), which the test JVM trusts through
 * stubs/trust.p12 (-Djavax.net.ssl.trustStore); HostRoute sends content.example to it and stubs/hosts
 * (-Djdk.net.hosts.file) resolves the name. While it runs it also stands in for the platform's default
 * HostnameVerifier, as LogServer does.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public final class NotificationsServer implements Closeable {
    public static final String HOST = "content.example";
    public static final String PATH = "/game-notifications/android-market/notifications.json";

    public volatile String json;
    /** Milliseconds since the epoch; sent with second precision. */
    public volatile long lastModified;
    public final AtomicInteger heads = new AtomicInteger();
    public final AtomicInteger gets = new AtomicInteger();

    private final HttpsServer server;
    private final HostRoute route;
    private final HostnameVerifier previousVerifier;

    public static NotificationsServer start(String json, long lastModified) throws IOException {
        return new NotificationsServer(json, lastModified);
    }

    private NotificationsServer(String json, long lastModified) throws IOException {
        this.json = json;
        this.lastModified = lastModified;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LogServer.tls("stubs/content.p12")));
        server.createContext(PATH, this::handle);
        server.start();
        route = HostRoute.open(HOST, server.getAddress().getPort());
        previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(LogServer::verifyName);
    }

    private void handle(HttpExchange exchange) throws IOException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(lastModified)));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getRequestBody().readAllBytes();
        if ("HEAD".equals(exchange.getRequestMethod())) {
            heads.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        gets.incrementAndGet();
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() throws IOException {
        HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier);
        route.close();
        server.stop(0);
    }
}
