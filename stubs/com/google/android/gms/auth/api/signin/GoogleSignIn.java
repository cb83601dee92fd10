// Stand-in for GoogleSignIn of Google Play services sign-in (play-services-auth), which no registry
// here serves. There is one local player, signed in as on a device where Play Games is set up: its
// id and display name come from the system properties gms.playerId and gms.playerName (defaults
// below). Signing out is remembered in the app's preferences file "gms_signin" until a silent
// sign-in signs the player back in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        if (estado(context).getBoolean("desconectado", false)) {
            return null;
        }
        return new GoogleSignInAccount(System.getProperty("gms.playerId", "jugador1"),
                System.getProperty("gms.playerName", "Jugador"));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    static SharedPreferences estado(Context context) {
        return context.getSharedPreferences("gms_signin", Context.MODE_PRIVATE);
    }
}
