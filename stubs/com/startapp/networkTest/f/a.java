package com.startapp.networkTest.f;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Replacement for the StartApp SDK's NTP client (not served): one SNTP request (RFC 4330) over UDP
 * port 123.
 */
public class a {

    private static final int PORT = 123;
    private static final int TIMEOUT_MILLIS = 5000;
    // seconds from 1900, where NTP time starts, to 1970
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    // the server's time in milliseconds, from the last valid answer
    public long a = 0;

    /**
     * Asks the host for the time; true when a valid answer came, and then the field a holds it.
     */
    public boolean a(String host) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            byte[] request = new byte[48];
            // leap indicator 0, version 3, mode 3 (client)
            request[0] = 0x1b;
            long requestTime = System.currentTimeMillis();
            long requestTicks = System.nanoTime();
            writeTimestamp(request, 40, requestTime);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), PORT));

            byte[] answer = new byte[48];
            DatagramPacket packet = new DatagramPacket(answer, answer.length);
            socket.receive(packet);
            long responseTime = requestTime + (System.nanoTime() - requestTicks) / 1000000;

            int leap = (answer[0] >> 6) & 3;
            int mode = answer[0] & 7;
            int stratum = answer[1] & 0xff;
            long transmit = readTimestamp(answer, 40);
            // the answer must echo our transmit time as its originate time
            for (int i = 0; i < 8; i++) {
                if (answer[24 + i] != request[40 + i]) {
                    return false;
                }
            }
            if (packet.getLength() < 48 || leap == 3 || (mode != 4 && mode != 5)
                    || stratum < 1 || stratum > 15 || transmit == 0) {
                return false;
            }
            long receive = readTimestamp(answer, 32);
            // clock offset = ((T2 - T1) + (T3 - T4)) / 2
            long offset = ((receive - requestTime) + (transmit - responseTime)) / 2;
            this.a = responseTime + offset;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (buffer[offset + i] & 0xff);
            fraction = (fraction << 8) | (buffer[offset + 4 + i] & 0xff);
        }
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
