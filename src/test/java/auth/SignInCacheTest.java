/*
 * Checks that SignInCache finds the signed-in account in the Google sign-in preferences. An
 * account entry alone is ignored. The account is found once "defaultGoogleSignInAccount" points to
 * the key "googleSignInAccount:" plus that id. Unparsable JSON under that key gives null.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInCacheTest {
    @Test
    public void returnsStoredAccountElseNull() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
        // Created before the writes, so each later call must read the preferences as they are
        // then.
        SignInCache cache = new SignInCache(context);
        prefs.edit().putString("googleSignInAccount:42", "{\"id\":\"42\"}").commit();
        assertNull(cache.getSignedInAccount());

        prefs.edit().putString("defaultGoogleSignInAccount", "42")
                .putString("googleSignInAccount:42", "{\"id\":\"42\",\"email\":\"ann@example.com\"}").commit();
        assertEquals("ann@example.com", cache.getSignedInAccount().email);

        prefs.edit().putString("googleSignInAccount:42", "not json").commit();
        assertNull(cache.getSignedInAccount());
    }
}
