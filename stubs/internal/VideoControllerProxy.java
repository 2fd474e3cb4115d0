package internal;

import android.os.RemoteException;

/**
 * Stand-in for the ads SDK's remote video controller that
 * com.google.android.gms.ads.VideoController hands its lifecycle callbacks to.
 */
public interface VideoControllerProxy {
    void setVideoLifecycleCallbacks(VideoLifecycleCallbacksAdapter callbacks) throws RemoteException;
}
