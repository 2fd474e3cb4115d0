/*
 * Keeps one shared cache per process, built from the application context under a static lock, over
 * a private SharedPreferences file. getSignedInAccount reads a default account id, builds a second
 * key from it, reads the JSON stored under that key and parses it into an account. Each preference
 * read goes through getString, which holds the instance lock.
 */
package auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInCache {
    /**
     * The first call builds the instance from the application context rather than the caller's
     * context. The static lock stops two concurrent first calls from creating two instances.
     */
    @RecentlyNonNull
    public static SignInCache getInstance(@RecentlyNonNull Context context) {
        Objects.requireNonNull(context, "null reference");
        staticLock.lock();
        try {
            if (instance == null) {
                instance = new SignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            staticLock.unlock();
        }
    }

    @RecentlyNullable
    public GoogleSignInAccount getSignedInAccount() {
        String defaultAccountId = this.getString("defaultGoogleSignInAccount");
        GoogleSignInAccount account = null;
        if (!TextUtils.isEmpty(defaultAccountId)) {
            // The key is the prefix, a colon and the id, so id "123" gives
            // "googleSignInAccount:123". The builder's capacity is only a size hint.
            String idString = this.getString(new StringBuilder(20 + String.valueOf(defaultAccountId).length()).append("googleSignInAccount").append(":").append(defaultAccountId).toString());
            if (idString != null) {
                // Malformed JSON is swallowed, so the result is null, just as when no id or no
                // stored entry exists.
                try {
                    account = GoogleSignInAccount.fromJson(idString);
                } catch (JSONException e) {
                }
            }
        }
        return account;
    }

    public SignInCache(Context context) {
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    @RecentlyNullable
    public final String getString(@RecentlyNonNull String key) {
        this.lock.lock();
        try {
            // Returns null when the key is absent.
            return this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }

    public static final Lock staticLock = new ReentrantLock();

    @GuardedBy("staticLock")
    public static SignInCache instance;
    public final Lock lock = new ReentrantLock();
    @GuardedBy("lock")
    public final SharedPreferences preferences;
}
