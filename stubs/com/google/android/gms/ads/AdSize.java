package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's ad size: only the standard banner, 320 x 50 dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
