/*
 * X509TrustManager that keeps the TrustAllSocketFactory passed to its constructor.
 * getAcceptedIssuers returns a new zero-length array on each call, so it names no accepted
 * certificate authorities.
 */
package norrolio.common.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
    private TrustAllSocketFactory socketFactory;

    TrustAllManager(TrustAllSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public final void checkClientTrusted(X509Certificate[] chain,
                                         String authType) {
    }

    public final void checkServerTrusted(X509Certificate[] chain,
                                         String authType) {
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
