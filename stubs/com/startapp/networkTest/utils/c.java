package com.startapp.networkTest.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Replacement for the StartApp SDK's date helpers (not served), in the device's time zone.
 */
public class c {

    /**
     * The date fields of a timestamp.
     */
    public static com.startapp.networkTest.utils.a.a a(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        com.startapp.networkTest.utils.a.a fields = new com.startapp.networkTest.utils.a.a();
        fields.a = calendar.get(Calendar.YEAR);
        fields.b = calendar.get(Calendar.MONTH) + 1;
        fields.c = calendar.get(Calendar.DAY_OF_MONTH);
        fields.d = calendar.get(Calendar.HOUR_OF_DAY);
        fields.e = calendar.get(Calendar.MINUTE);
        fields.f = calendar.get(Calendar.SECOND);
        fields.g = calendar.get(Calendar.MILLISECOND);
        return fields;
    }

    /**
     * The timestamp as Tableau reads it ("2026-12-12 08:30:00.250") or as an ISO 8601 date and
     * time with its offset ("2026-12-12T08:30:00.250+01:00").
     */
    public static String a(long millis, boolean tableau) {
        String pattern = tableau ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
