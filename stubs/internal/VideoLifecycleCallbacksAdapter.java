package internal;

import com.google.android.gms.ads.c_2;

/**
 * Stand-in for the ads SDK's wrapper that carries the app's video lifecycle callbacks over to a
 * video controller.
 */
public final class VideoLifecycleCallbacksAdapter {
    public final c_2.a_2 callbacks;

    public VideoLifecycleCallbacksAdapter(c_2.a_2 callbacks) {
        this.callbacks = callbacks;
    }
}
