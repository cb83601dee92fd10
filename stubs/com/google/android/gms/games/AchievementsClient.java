// Stand-in for play-services-games (see Games). Each player's unlocked achievements and the steps
// of the incremental ones are kept in memory; steps never go down.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    // player id + " " + achievement id
    private static final Set<String> desbloqueados = new HashSet<>();
    private static final Map<String, Integer> pasos = new HashMap<>();

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> unlockImmediate(String id) {
        if (account == null) {
            return new Task<Void>(null, new Exception("4: SIGN_IN_REQUIRED"));
        }
        synchronized (desbloqueados) {
            desbloqueados.add(account.getId() + " " + id);
        }
        return new Task<Void>(null, null);
    }

    // The result tells whether the steps went up.
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        if (account == null) {
            return new Task<Boolean>(null, new Exception("4: SIGN_IN_REQUIRED"));
        }
        synchronized (pasos) {
            Integer antes = pasos.get(account.getId() + " " + id);
            boolean sube = antes == null || numSteps > antes;
            if (sube) {
                pasos.put(account.getId() + " " + id, numSteps);
            }
            return new Task<Boolean>(sube, null);
        }
    }

    // The achievements screen belongs to the games app, which this machine lacks: the intent names
    // it, and nothing here answers it.
    public Task<Intent> getAchievementsIntent() {
        return new Task<Intent>(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"), null);
    }
}
