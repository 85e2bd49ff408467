package com.startapp.networkTest.enums;

/**
 * Replacement for the StartApp SDK's time source kinds (not served).
 */
public enum TimeSources {
    GPS,
    NTP,
    Device
}
