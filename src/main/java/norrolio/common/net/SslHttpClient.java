/*
 * DefaultHttpClient whose connection manager registers plain http on port 80 and https on port
 * 443, the latter through the shared TrustAllSocketFactory instance. The parent class calls
 * createClientConnectionManager when it needs a manager. A factory class named in the client's
 * params takes precedence; otherwise a SingleClientConnManager is built over the same scheme
 * registry.
 */
package norrolio.common.net;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

public final class SslHttpClient extends DefaultHttpClient {
    @Override
    protected final ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", TrustAllSocketFactory.getInstance(), 443));
        HttpParams params = getParams();
        String clsName = (String) params.getParameter(
                "http.connection-manager.factory-class-name");
        ClientConnectionManagerFactory factory = null;
        if (clsName != null) {
            try {
                // The named class needs an accessible no-argument constructor. A missing class
                // becomes IllegalStateException, and access or instantiation failures become the
                // matching Error.
                Class cls = Class.forName(clsName);
                factory = (ClientConnectionManagerFactory) cls.newInstance();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Invalid class name: " + clsName);
            } catch (IllegalAccessException e) {
                throw new IllegalAccessError(e.getMessage());
            } catch (InstantiationException e) {
                throw new InstantiationError(e.getMessage());
            }
        }

        return (factory != null) ? factory.newInstance(params, schemeRegistry)
                : new SingleClientConnManager(getParams(), schemeRegistry);
    }
}
