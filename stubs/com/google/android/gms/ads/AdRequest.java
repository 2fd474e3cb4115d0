package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request. The app builds it with no targeting options, so it
 * carries nothing.
 */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
