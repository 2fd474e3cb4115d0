/*
 * Holds a video controller proxy and the lifecycle callbacks registered for it, both guarded by
 * one lock. Callbacks set before a controller arrives are kept and forwarded, wrapped in an
 * adapter, once setController runs.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import internal.VideoControllerProxy;
import internal.VideoLifecycleCallbacksAdapter;

import javax.annotation.concurrent.GuardedBy;

import util.AdLogger;

public final class VideoController {

    public final Object lock = new Object();

    @GuardedBy("lock")
    public VideoControllerProxy controller;

    @GuardedBy("lock")
    public VideoLifecycleCallbacks callbacks;

    /**
     * All three methods have empty bodies, so a subclass overrides only the ones it needs.
     */
    public abstract static class VideoLifecycleCallbacks {

        public void a() {
        }

        public void b() {
        }

        public void c() {
        }
    }

    public final void setController(VideoControllerProxy controller) {
        synchronized (lock) {
            this.controller = controller;
            if (callbacks != null) {
                // Replays the stored callbacks onto the new controller; the lock is re-entrant, so
                // this nested synchronized call does not block.
                setVideoLifecycleCallbacks(callbacks);
            }
        }
    }

    public void setVideoLifecycleCallbacks(@RecentlyNonNull VideoLifecycleCallbacks callbacks) {
        synchronized (lock) {
            this.callbacks = callbacks;
            if (this.controller != null) {
                try {
                    this.controller.setVideoLifecycleCallbacks(new VideoLifecycleCallbacksAdapter(callbacks));
                } catch (RemoteException re) {
                    // A failed remote call is only logged, and the callbacks stay stored.
                    AdLogger.error("Unable to call setVideoLifecycleCallbacks on video controller.", re);
                }
            }
        }
    }
}
