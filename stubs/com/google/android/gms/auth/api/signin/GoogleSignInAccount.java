package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in library's account, as auth.SignInCache reads it back from its stored
 * JSON text: the account id, email and display name.
 */
public class GoogleSignInAccount {
    public final String id;
    public final String email;
    public final String displayName;

    private GoogleSignInAccount(JSONObject json) {
        this.id = json.optString("id", null);
        this.email = json.optString("email", null);
        this.displayName = json.optString("displayName", null);
    }

    /**
     * Parses a stored account; text that is not a JSON object throws JSONException.
     */
    public static GoogleSignInAccount fromJson(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json));
    }
}
