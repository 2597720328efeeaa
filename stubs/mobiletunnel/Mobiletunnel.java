/*
 * STAND-IN for mobiletunnel.Mobiletunnel, the native data-plane tunnel library (not served here).
 * Plain replacement with the calls GostTunnelClient makes: start(relayPort, tunnelId, gateway) opens
 * a TCP connection to the gateway (port from system property mobiletunnel.port, default 443), sends
 * the tunnel id as its first line, then carries that one connection to the local relay port both
 * ways; it throws when the gateway or the relay can't be reached. stop() closes the tunnel.
 */
package mobiletunnel;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class Mobiletunnel {
    private static Socket gatewaySocket;
    private static Socket relaySocket;

    private Mobiletunnel() {}

    public static synchronized void start(int relayPort, String tunnelId, String gateway) throws Exception {
        stop();
        Socket g = new Socket();
        Socket r = new Socket();
        try {
            g.connect(new InetSocketAddress(gateway, Integer.getInteger("mobiletunnel.port", 443)), 10_000);
            g.getOutputStream().write((tunnelId + "\n").getBytes(StandardCharsets.UTF_8));
            r.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), relayPort), 10_000);
        } catch (Exception e) {
            g.close();
            r.close();
            throw e;
        }
        gatewaySocket = g;
        relaySocket = r;
        carry(g.getInputStream(), r.getOutputStream());
        carry(r.getInputStream(), g.getOutputStream());
    }

    public static synchronized void stop() throws Exception {
        if (gatewaySocket != null) gatewaySocket.close();
        if (relaySocket != null) relaySocket.close();
        gatewaySocket = null;
        relaySocket = null;
    }

    private static void carry(InputStream in, OutputStream out) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[16_384];
            try {
                for (int n; (n = in.read(buf)) >= 0; ) { out.write(buf, 0, n); out.flush(); }
                out.close();
            } catch (Exception ignored) {
                // tunnel ditutup
            }
        }, "mobiletunnel");
        t.setDaemon(true);
        t.start();
    }
}
