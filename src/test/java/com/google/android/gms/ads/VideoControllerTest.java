/*
 * Checks that VideoLifecycleCallbacks set on a VideoController before it has a controller are
 * passed on, wrapped in a VideoLifecycleCallbacksAdapter, once setController is called.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.RemoteException;

import internal.VideoLifecycleCallbacksAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoControllerTest {
    @Test
    public void callbacksRegisteredEarlyAreReplayedOntoController() {
        VideoController video = new VideoController();
        VideoController.VideoLifecycleCallbacks callbacks = new VideoController.VideoLifecycleCallbacks() { };
        video.setVideoLifecycleCallbacks(callbacks);

        List<VideoLifecycleCallbacksAdapter> received = new ArrayList<>();
        // received::add acts as the controller and records every adapter handed to it.
        video.setController(received::add);
        assertEquals(1, received.size());
        assertSame(callbacks, received.get(0).callbacks);

        // A controller that fails is logged, not thrown.
        video.setController(adapter -> { throw new RemoteException("gone"); });
    }
}
