package com.startapp.networkTest.data;

import com.startapp.networkTest.enums.TimeSources;

/**
 * Replacement for the StartApp SDK's time record (not served): a timestamp, where it came from,
 * and its date fields in the device's time zone.
 */
public class TimeInfo {
    public boolean IsSynced = false;
    public long DeviceDriftMillis = 0;
    public long MillisSinceLastSync = 0;
    public TimeSources TimeSource = TimeSources.Device;
    public String TimestampTableau = "";
    public String TimestampDateTime = "";
    public float TimestampOffset = 0;
    public long TimestampMillis = 0;
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public int hour = 0;
    public int minute = 0;
    public int second = 0;
    public int millisecond = 0;
}
