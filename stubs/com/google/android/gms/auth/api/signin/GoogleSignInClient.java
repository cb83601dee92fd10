// Stand-in for play-services-auth (see GoogleSignIn): signs the local player out, and silently
// back in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * This stub always succeeds at once. In Play services, a silent sign-in can fail.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignIn.estado(context).edit().putBoolean("desconectado", false).commit();
        return new Task<GoogleSignInAccount>(GoogleSignIn.getLastSignedInAccount(context), null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.estado(context).edit().putBoolean("desconectado", true).commit();
        return new Task<Void>(null, null);
    }
}
