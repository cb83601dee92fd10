// Stand-in for play-services-auth (see GoogleSignIn): the options of a sign-in, here only the
// scopes it asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(new Scope[] {new Scope("games_lite")});

    private final Scope[] scopes;

    private GoogleSignInOptions(Scope[] scopes) {
        this.scopes = scopes;
    }

    public Scope[] getScopeArray() {
        return scopes.clone();
    }

    public static final class Builder {
        private final GoogleSignInOptions options;

        public Builder(GoogleSignInOptions options) {
            this.options = options;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(options.scopes);
        }
    }
}
