package com.google.android.gms.ads;

import android.content.Context;

import events.Event;
import events.Listener;

/**
 * Stand-in for the ads SDK's initializer. There is no SDK to start, so it reports
 * initialization as finished to the listener, once.
 */
public final class MobileAds {
    public static void initialize(Context context, Listener listener) {
        listener.onEvent(new Event());
    }
}
