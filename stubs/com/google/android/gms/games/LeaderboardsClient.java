// Stand-in for the Play Games service (play-services-games is served nowhere these machines reach):
// each call writes one log line (tag "Games") with what it was given and does nothing else.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

    /**
     * Returns void here, where the real client returns a Task.
     */
    public void submitScoreImmediate(String leaderboard, long score) {
        Games.log("submitScoreImmediate " + leaderboard + " " + score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Games.log("getAllLeaderboardsIntent");
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }
}
