/*
 * Stand-in for the Mobile Ads SDK, which no registry here serves: the banner size constant.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
