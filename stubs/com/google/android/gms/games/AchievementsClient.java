// Stand-in for the Play Games service (play-services-games is served nowhere these machines reach):
// each call writes one log line (tag "Games") with what it was given and does nothing else.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    /**
     * Returns void here, where the real client returns a Task.
     */
    public void incrementImmediate(String id, int steps) {
        Games.log("incrementImmediate " + id + " " + steps);
    }

    public void unlockImmediate(String id) {
        Games.log("unlockImmediate " + id);
    }

    public Task<Intent> getAchievementsIntent() {
        Games.log("getAchievementsIntent");
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
