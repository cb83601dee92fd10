// Stand-in for play-services-games (see com.google.android.gms.games.Games): the variant constants
// the app names. The app also sets the collection to the plain number 0.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
