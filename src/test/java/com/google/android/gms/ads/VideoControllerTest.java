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
        c_2 video = new c_2();
        c_2.a_2 callbacks = new c_2.a_2() { };
        video.a(callbacks);

        List<VideoLifecycleCallbacksAdapter> received = new ArrayList<>();
        video.b(received::add);
        assertEquals(1, received.size());
        assertSame(callbacks, received.get(0).callbacks);

        // A controller that fails is logged, not thrown.
        video.b(adapter -> { throw new RemoteException("gone"); });
    }
}
