package com.startapp.networkTest.utils.a;

/**
 * Replacement for the StartApp SDK's date fields (not served): year, month (1 to 12), day, hour,
 * minute, second and millisecond.
 */
public class a {
    public int a = 0;
    public int b = 0;
    public int c = 0;
    public int d = 0;
    public int e = 0;
    public int f = 0;
    public int g = 0;
}
