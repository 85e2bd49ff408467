package com.startapp.networkTest;

/**
 * Replacement for the part of the StartApp SDK (not served) that holds its configuration and the
 * one shared time source, with just what com.startapp.networkTest.f.b reads.
 */
public class c_2 {

    /**
     * The configuration; c_2.a.b is the one in force.
     */
    public static final class a {
        public static final a b = new a();

        // sync the clock with an NTP server
        public boolean NTP_SYNC_ENABLED = true;
    }

    private static com.startapp.networkTest.f.b timeSync = null;

    public static synchronized com.startapp.networkTest.f.b b() {
        if (timeSync == null) {
            timeSync = new com.startapp.networkTest.f.b();
        }
        return timeSync;
    }
}
