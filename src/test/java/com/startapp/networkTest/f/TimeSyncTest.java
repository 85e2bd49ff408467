/*
 * Calls b.a() under Robolectric three times and checks the TimeSource and values of the TimeInfo
 * it returns. With NTP sync off it expects the device clock. With sync on and a loopback responder
 * answering one request, it expects the responder's time plus the looper's idle time. After fields
 * on c_2.b() are set, it expects GPS time. The steps share static settings and the main looper, so
 * they must run in this order.
 */
package com.startapp.networkTest.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.startapp.networkTest.c_2;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncTest {

    // 2027-01-15 08:00:00 UTC, the local responder's time
    static final long SERVER_TIME = 1800000000000L;

    @Test
    public void timeComesFromTheDeviceThenAnNtpAnswerThenAGpsFix() throws Exception {
        // A UTC default makes the formatted strings and the year, month and hour checks below
        // independent of the machine's time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        c_2.a.b.NTP_SYNC_ENABLED = false;
        long before = System.currentTimeMillis();
        TimeInfo device = b.a();
        assertEquals(TimeSources.Device, device.TimeSource);
        assertFalse(device.IsSynced);
        assertTrue(device.TimestampMillis >= before && device.TimestampMillis <= System.currentTimeMillis());

        // 0.de.pool.ntp.org is this machine (src/test/resources/hosts)
        final DatagramSocket responder = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
        // The responder answers one request on its own thread, because receive blocks until the
        // request arrives.
        Thread answer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] packet = new byte[48];
                    DatagramPacket request = new DatagramPacket(packet, 48);
                    responder.receive(request);
                    // originate = the request's transmit time
                    System.arraycopy(packet, 40, packet, 24, 8);
                    packet[0] = 0x24;
                    packet[1] = 1;
                    // The loop writes the low 32 bits of this seconds value, big-endian, into
                    // bytes 32–35 and 40–43, and zeros into 36–39 and 44–47. Both 8-byte fields
                    // therefore carry the same whole second with no fraction.
                    long seconds = SERVER_TIME / 1000 + 2208988800L;
                    for (int i = 0; i < 8; i++) {
                        packet[32 + i] = packet[40 + i] = (byte) (i < 4 ? seconds >> (24 - 8 * i) : 0);
                    }
                    responder.send(new DatagramPacket(packet, 48, request.getSocketAddress()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        answer.start();
        c_2.a.b.NTP_SYNC_ENABLED = true;
        // a failed or missing sync is retried after 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        b.a();
        // join waits at most 10 s, so a request that never arrives cannot hang the test; closing
        // the socket frees the port.
        answer.join(10000);
        responder.close();
        // Polls at most 500 times, 10 ms apart (about 5 s), running queued looper tasks on each
        // pass until a reading reports NTP.
        for (int i = 0; i < 500 && b.a().TimeSource != TimeSources.NTP; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The 2 s idle is what the checks below expect: a timestamp of SERVER_TIME + 2000 within
        // 50 ms, and MillisSinceLastSync of 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TimeInfo ntp = b.a();
        assertEquals(TimeSources.NTP, ntp.TimeSource);
        assertTrue(ntp.IsSynced);
        // the loopback round trip may add a millisecond or so
        assertEquals(SERVER_TIME + 2000, ntp.TimestampMillis, 50);
        assertEquals(2000, ntp.MillisSinceLastSync);
        assertEquals(System.currentTimeMillis() - ntp.TimestampMillis, ntp.DeviceDriftMillis, 1000);
        assertTrue(ntp.TimestampTableau, ntp.TimestampTableau.matches("2027-01-15 08:00:02\\.0\\d\\d"));
        assertTrue(ntp.TimestampDateTime, ntp.TimestampDateTime.matches("2027-01-15T08:00:02\\.0\\d\\dZ"));
        assertEquals(2027, ntp.year);
        assertEquals(1, ntp.month);
        assertEquals(15, ntp.day);
        assertEquals(8, ntp.hour);
        assertEquals(2, ntp.second);

        b sync = c_2.b();
        // After these three fields are set and the looper idles 1500 ms, the test expects GPS time
        // of 1700000000000 + 1500 = 1700000001500, the same value from b.b(), and a millisecond of
        // 500 from the trailing 500.
        sync.c_3 = 1700000000000L;
        sync.b_3 = SystemClock.elapsedRealtime();
        sync.a = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TimeInfo gps = b.a();
        assertEquals(TimeSources.GPS, gps.TimeSource);
        assertEquals(1700000001500L, gps.TimestampMillis);
        assertEquals(1500, gps.MillisSinceLastSync);
        assertEquals(1700000001500L, b.b());
        assertEquals(2023, gps.year);
        assertEquals(11, gps.month);
        assertEquals(22, gps.hour);
        assertEquals(500, gps.millisecond);
    }
}
