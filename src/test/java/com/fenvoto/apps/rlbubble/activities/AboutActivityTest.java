/*
 * Opens the about screen from the main screen's button and checks that its back arrow finishes it.
 */
package com.fenvoto.apps.rlbubble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenvoto.apps.rlbubble.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provider.RotationListProvider;
import settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Static fields outlive a single test, so the resumed flag, the provider instance and its
     * database are reset here. close relies on the test's MainActivity launch having created the
     * provider.
     */
    @After
    public void tearDown() {
        MainActivity.isResumed = false;
        RotationListProvider.instance.close();
        RotationListProvider.instance = null;
        RotationListProvider.RotationListSource.database = null;
    }

    @Test
    public void opensFromMainScreenAndBackCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks first use as done so the launch does not start the welcome screen. Otherwise that
        // screen would be the next started activity checked below.
        SettingsHelper.putInt(app, app.getString(R.string.first_use_preference), 1);
        Robolectric.buildActivity(MainActivity.class).setup().get().aboutButton.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the about screen from the intent the main screen sent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        about.backArrow.performClick();
        assertTrue(about.isFinishing());
    }
}
