/*
 * Stand-in for the remote log server https://log-server.example/services/LoggingService/WriteToLog that
 * SslLogUploader posts to. It takes the POSTed zip, keeps the JSON lines of its log.txt entry and answers
 * {"d": true}, or {"d": false} while failing is set. It listens on a free loopback port over TLS with the
 * certificate in stubs/log-server.p12 (CN and SAN log-server.example), which the test JVM trusts through
 * stubs/trust.p12 (-Djavax.net.ssl.trustStore); HostRoute sends log-server.example to it.
 * While it runs it also stands in for the platform's default HostnameVerifier: Android's checks the name
 * against the certificate, whereas the JVM's default (javax.net.ssl.HttpsURLConnection) rejects every name.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public final class LogServer implements Closeable {
    public static final String HOST = "log-server.example";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** The JSON lines of every accepted upload, in arrival order. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    /** While true, uploads are answered with {"d": false} and their lines are not kept. */
    public volatile boolean failing;

    private final HttpsServer server;
    private final HostRoute route;
    private final HostnameVerifier previousVerifier;

    public static LogServer start() throws Exception {
        return new LogServer();
    }

    private LogServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls("stubs/log-server.p12")));
        server.createContext("/services/LoggingService/WriteToLog", this::handle);
        server.start();
        route = HostRoute.open(HOST, server.getAddress().getPort());
        previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(LogServer::verifyName);
    }

    /** A server TLS context with the key in the given PKCS12 file. */
    static SSLContext tls(String keyFile) throws IOException {
        try (InputStream in = new FileInputStream(keyFile)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean accept = "POST".equals(exchange.getRequestMethod()) && !failing;
        if (accept) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if ("log.txt".equals(entry.getName())) {
                        for (String line : new String(zip.readAllBytes(), StandardCharsets.UTF_8).split("\r\n")) {
                            if (!line.isEmpty()) {
                                lines.add(line);
                            }
                        }
                    }
                }
            }
        }
        byte[] answer = ("{\"d\": " + accept + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static boolean verifyName(String host, SSLSession session) {
        try {
            X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
            if (cert.getSubjectAlternativeNames() != null) {
                for (List<?> name : cert.getSubjectAlternativeNames()) {
                    // Only an exact dNSName (type 2) entry matches, with no wildcards or
                    // IP-address names, unlike Android's default verifier, which accepts both.
                    if (Integer.valueOf(2).equals(name.get(0)) && host.equalsIgnoreCase((String) name.get(1))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // unverifiable peer
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier);
        route.close();
        server.stop(0);
    }
}
