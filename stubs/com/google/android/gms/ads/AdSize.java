// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * BANNER carries no size here; in the library it is 320×50.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
