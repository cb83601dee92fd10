// Stand-in for play-services-games (see Games). Each player's last submitted score per leaderboard
// id is kept in memory; the loads return it, and no score where nothing was submitted. Only the
// local player is known, so the player-centered list holds at most the player's own row.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    // player id -> leaderboard id -> score
    private static final Map<String, Map<String, Long>> puntuaciones = new HashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        if (account == null) {
            return;
        }
        synchronized (puntuaciones) {
            Map<String, Long> delJugador = puntuaciones.get(account.getId());
            if (delJugador == null) {
                delJugador = new HashMap<>();
                puntuaciones.put(account.getId(), delJugador);
            }
            delJugador.put(leaderboardId, score);
        }
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span,
            int leaderboardCollection, int maxResults, boolean forceReload) {
        if (account == null) {
            return new Task<AnnotatedData<LeaderboardScores>>(null, new Exception("4: SIGN_IN_REQUIRED"));
        }
        LeaderboardScore score = puntuacion(leaderboardId);
        LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(
                score == null || maxResults < 1 ? new LeaderboardScore[0] : new LeaderboardScore[] {score});
        return new Task<AnnotatedData<LeaderboardScores>>(new AnnotatedData<LeaderboardScores>(new LeaderboardScores(buffer)), null);
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span,
            int leaderboardCollection) {
        if (account == null) {
            return new Task<AnnotatedData<LeaderboardScore>>(null, new Exception("4: SIGN_IN_REQUIRED"));
        }
        return new Task<AnnotatedData<LeaderboardScore>>(new AnnotatedData<LeaderboardScore>(puntuacion(leaderboardId)), null);
    }

    // The screen of all leaderboards belongs to the games app, which this machine lacks: the intent
    // names it, and nothing here answers it.
    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<Intent>(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"), null);
    }

    private LeaderboardScore puntuacion(String leaderboardId) {
        synchronized (puntuaciones) {
            Map<String, Long> delJugador = puntuaciones.get(account.getId());
            Long valor = delJugador == null ? null : delJugador.get(leaderboardId);
            if (valor == null) {
                return null;
            }
            return new LeaderboardScore(valor, new Player(account.getId(), account.getDisplayName()));
        }
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
        }
    }
}
