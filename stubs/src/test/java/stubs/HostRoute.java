/*
 * Stand-in for the network path between this machine and the app's fixed hosts (log-server.example:443,
 * content.example:443). The app names those ports in its URLs; the stand-in servers listen on free loopback
 * ports chosen at run time. A ProxySelector (a JVM setting, not app code) sends connections for a routed host
 * name to a small SOCKS5 listener on loopback, which relays them to the stand-in server's port.
 * The host names themselves resolve to 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file).
 */
package stubs;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class HostRoute implements Closeable {
    private static final Map<String, Integer> routes = new ConcurrentHashMap<>();
    private static ProxySelector previous;

    private final String host;
    private final int targetPort;
    private final ServerSocket listener;

    /** Routes every connection to host (any port) to targetPort on loopback until closed. */
    static synchronized HostRoute open(String host, int targetPort) throws IOException {
        HostRoute route = new HostRoute(host, targetPort);
        if (routes.isEmpty()) {
            previous = ProxySelector.getDefault();
            ProxySelector.setDefault(new Selector());
        }
        routes.put(host, route.listener.getLocalPort());
        return route;
    }

    private HostRoute(String host, int targetPort) throws IOException {
        this.host = host;
        this.targetPort = targetPort;
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "HostRoute " + host);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public void close() throws IOException {
        synchronized (HostRoute.class) {
            routes.remove(host);
            if (routes.isEmpty()) {
                ProxySelector.setDefault(previous);
            }
        }
        listener.close();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                daemon(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** SOCKS5 without authentication, CONNECT only; the requested address is ignored. */
    private void relay(Socket client) {
        try (Socket c = client; Socket server = new Socket(Proxy.NO_PROXY)) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            in.readUnsignedByte();
            in.skipBytes(in.readUnsignedByte());
            // Picks no authentication (0) whatever methods the client offered; a SOCKS5 server
            // answers 0xFF when none fits.
            out.write(new byte[] { 5, 0 });
            byte[] head = new byte[4];
            in.readFully(head);
            int addressLength = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
            // The command and requested address are ignored, unlike a SOCKS5 server: every request
            // connects to targetPort.
            in.skipBytes(addressLength + 2);
            server.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), targetPort));
            out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, 0, 0 });
            out.flush();
            Thread up = daemon(() -> copy(in, server));
            copy(server.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException e) {
            // connection dropped; the client sees the closed socket
        }
    }

    private static void copy(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other side closed or reset
        }
        try {
            to.shutdownOutput();
        } catch (IOException e) {
            // already closed
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "HostRoute relay");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static final class Selector extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            Integer port = uri.getHost() == null ? null : routes.get(uri.getHost().toLowerCase());
            if (port != null) {
                return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
            }
            return previous != null ? previous.select(uri) : List.of(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }
}
