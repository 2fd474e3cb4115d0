/*
 * Checks that tapping WelcomeActivity's done button, after a full setup, finishes the activity.
 */
package com.fenvoto.apps.rlbubble.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void doneCloses() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.doneButton.performClick();
        // isFinishing turns true once finish is called, before destroy.
        assertTrue(activity.isFinishing());
    }
}
