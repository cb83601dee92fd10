// Stand-in for the Scope of Google Play services (play-services-base), which no registry here
// serves: the name of one permission a sign-in asks for.
package com.google.android.gms.common.api;

public final class Scope {
    private final String name;

    public Scope(String name) {
        this.name = name;
    }
}
