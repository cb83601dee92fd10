// Stand-in for play-services-games (see com.google.android.gms.games.Games): the rows of a loaded
// leaderboard page.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScoreBuffer {
    private final LeaderboardScore[] scores;

    public LeaderboardScoreBuffer(LeaderboardScore[] scores) {
        this.scores = scores;
    }

    public int getCount() {
        return scores.length;
    }

    public LeaderboardScore get(int position) {
        return scores[position];
    }
}
