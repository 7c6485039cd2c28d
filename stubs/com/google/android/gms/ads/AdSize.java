/*
 * Stand-in for the banner size of the Google Mobile Ads SDK (an ad service, not rebuilt): the
 * size in dp that the stand-in AdView takes up.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
