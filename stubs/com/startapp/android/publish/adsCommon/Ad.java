package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp ad SDK's ad (no ad server).
 */
public class Ad {
}
