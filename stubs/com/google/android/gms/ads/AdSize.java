// Stand-in for the Google Mobile Ads SDK (not served); not the real SDK: a plain placeholder
// banner that reports loaded, unless a test called AdView.failNextLoad().
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** In dp, or FULL_WIDTH. */
    public int getWidth() {
        return width;
    }

    /** In dp, or AUTO_HEIGHT. */
    public int getHeight() {
        return height;
    }
}
