// Stand-in for the network time (SNTP) server that NtpSyncService asks for the time. It listens on
// a UDP port of 127.0.0.1 and answers each client request in server mode with its clock: the
// request's transmit time as the originate time, then its own receive and transmit times. Its
// clock is the host's, moved by setTime. Point the app at it by storing address() under the
// default preference "ntp_server".
package app.core;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpStandIn {
    /** Seconds from 1900, where NTP time starts, to 1970. */
    private static final long NTP_EPOCH = 2208988800L;

    private final DatagramSocket socket;
    private volatile long offsetMillis;

    public NtpStandIn() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "NtpStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    /** The "host:port" to store under "ntp_server". */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    /** Sets its clock to the time (ms since 1970), from which it runs on. */
    public void setTime(long millis) {
        offsetMillis = millis - System.currentTimeMillis();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] data = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(data, data.length);
                socket.receive(request);
                long received = System.currentTimeMillis() + offsetMillis;
                if (request.getLength() < 48 || (data[0] & 7) != 3) {
                    continue; // not a client request
                }
                data[0] = (byte) (data[0] & 0x38 | 4); // no leap warning, the client's version, server mode
                data[1] = 1; // stratum 1: a primary clock
                System.arraycopy(data, 40, data, 24, 8);
                putTime(data, 32, received);
                putTime(data, 40, System.currentTimeMillis() + offsetMillis);
                socket.send(new DatagramPacket(data, data.length, request.getSocketAddress()));
            } catch (IOException e) {
                // the socket was closed by stop(), or the answer was lost
            }
        }
    }

    private static void putTime(byte[] data, int offset, long millis) {
        long seconds = millis / 1000 + NTP_EPOCH;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (seconds >> (24 - 8 * i));
            data[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
