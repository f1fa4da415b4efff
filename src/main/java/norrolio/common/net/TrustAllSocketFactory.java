/*
 * LayeredSocketFactory for HttpClient's https scheme, backed by one TLS SSLContext in the shared
 * instance. connectSocket creates or reuses a socket, optionally binds it locally and connects
 * with the timeouts from the params. It then calls verifyHostname, which forces the handshake and
 * checks the host against the session with the platform's default HostnameVerifier. The layered
 * createSocket applies the same check to TLS opened over an existing socket.
 */
package norrolio.common.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import norrolio.common.logger.RemoteLogger;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class TrustAllSocketFactory implements LayeredSocketFactory {
    private static final TrustAllSocketFactory instance = new TrustAllSocketFactory();

    private SSLContext sslContext;
    private SSLSocketFactory socketFactory;

    TrustAllSocketFactory() {
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the installed providers' defaults.
            // On failure the exception only goes to RemoteLogger.logException, and socketFactory
            // stays null.
            sslContext.init(null, null, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            RemoteLogger.getInstance().logException(e,
                    "Failed to instantiate TrustAllSSLSocketFactory!");
        } catch (KeyManagementException e) {
            RemoteLogger.getInstance().logException(e,
                    "Failed to instantiate TrustAllSSLSocketFactory!");
        }
    }

    public static TrustAllSocketFactory getInstance() {
        return instance;
    }

    public final Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
                                      int localPort, HttpParams params) throws IOException {
        if (host == null) {
            throw new IllegalArgumentException("Target host may not be null.");
        }
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null.");
        }
        // A socket passed in must already be an SSLSocket, such as one from createSocket();
        // anything else fails the cast.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());
        // Binds only when a local address or a positive port is given. A negative port becomes 0,
        // an ephemeral port, and a null address with port 8080 binds the wildcard address on 8080.
        if (localAddress != null || localPort > 0) {
            if (localPort < 0) {
                localPort = 0;
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslsock.bind(isa);
        }
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A connect timeout of 0 means no limit. The read timeout is set before verifyHostname, so
        // it also bounds the handshake.
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        verifyHostname(sslsock, host);
        return sslsock;
    }

    private static void verifyHostname(SSLSocket socket, String host) throws IOException {
        // Handshaking explicitly makes certificate failures throw here as an IOException, rather
        // than leaving getSession to return an invalid session that the verifier would then
        // reject.
        socket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            socket.close();
            throw new SSLPeerUnverifiedException("Hostname '" + host + "' was not verified");
        }
    }

    public final Socket createSocket() throws IOException {
        return (SSLSocket) socketFactory.createSocket();
    }

    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        SSLSocket sslsock = (SSLSocket) socketFactory.createSocket(socket, host, port, autoClose);
        verifyHostname(sslsock, host);
        return sslsock;
    }

    public final boolean isSecure(Socket socket) {
        return true;
    }
}
