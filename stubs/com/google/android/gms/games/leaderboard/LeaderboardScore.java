// Stand-in for play-services-games (see com.google.android.gms.games.Games): one score on a
// leaderboard and the player who holds it.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final long rawScore;
    private final Player scoreHolder;

    public LeaderboardScore(long rawScore, Player scoreHolder) {
        this.rawScore = rawScore;
        this.scoreHolder = scoreHolder;
    }

    public long getRawScore() {
        return rawScore;
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }
}
