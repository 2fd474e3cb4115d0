package internal;

import com.google.android.gms.ads.VideoController;

/**
 * Stand-in for the ads SDK's wrapper that carries the app's video lifecycle callbacks over to a
 * video controller.
 */
public final class VideoLifecycleCallbacksAdapter {
    public final VideoController.VideoLifecycleCallbacks callbacks;

    public VideoLifecycleCallbacksAdapter(VideoController.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
