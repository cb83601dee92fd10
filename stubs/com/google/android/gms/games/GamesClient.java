// Stand-in for play-services-games (see Games). The stand-in shows no popups, so where and how
// they would show does nothing.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        return new Task<Void>(null, null);
    }

    public Task<Void> setGravityForPopups(int gravity) {
        return new Task<Void>(null, null);
    }
}
