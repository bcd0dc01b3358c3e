// Stand-in for AdMob's ad sizes (com.google.android.gms.ads), which no reachable registry serves.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full width of the screen, a banner's height. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int mHeightDp;

    private AdSize(int heightDp) {
        mHeightDp = heightDp;
    }
}
