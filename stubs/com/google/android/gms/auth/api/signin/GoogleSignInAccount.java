// Stand-in for play-services-auth (see GoogleSignIn): the signed-in account of the local player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;

    GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    // The stand-in games clients read the player from the account.
    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
