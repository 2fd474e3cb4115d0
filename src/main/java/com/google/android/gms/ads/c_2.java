package com.google.android.gms.ads;

import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import internal.VideoControllerProxy;
import internal.VideoLifecycleCallbacksAdapter;

import javax.annotation.concurrent.GuardedBy;

import util.AdLogger;

public final class c_2 {

    public final Object a = new Object();

    @GuardedBy("lock")
    public VideoControllerProxy b;

    @GuardedBy("lock")
    public a_2 c;

    /**
     * Empty default methods let subclasses override only the events they need.
     */
    public abstract static class a_2 {

        public void a() {
        }

        public void b() {
        }

        public void c() {
        }
    }

    /**
     * Replays stored callbacks onto the new controller, so callbacks registered earlier still take
     * effect.
     */
    public final void b(VideoControllerProxy controller) {
        synchronized (a) {
            this.b = controller;
            if (c != null) {
                a(c);
            }
        }
    }

    /**
     * Callbacks are kept even with no controller yet. A RemoteException is logged, not thrown.
     */
    public void a(@RecentlyNonNull a_2 callbacks) {
        synchronized (a) {
            c = callbacks;
            if (this.b != null) {
                try {
                    this.b.setVideoLifecycleCallbacks(new VideoLifecycleCallbacksAdapter(callbacks));
                } catch (RemoteException re) {
                    AdLogger.error("Unable to call setVideoLifecycleCallbacks on video controller.", re);
                }
            }
        }
    }
}
