// Stand-in for the Play Games service (play-services-games is served nowhere these machines reach):
// each call writes one log line (tag "Games") with what it was given and does nothing else.
package com.google.android.gms.games;

public class GamesClient {

    /**
     * The real method returns a Task.
     */
    public void setGravityForPopups(int gravity) {
        Games.log("setGravityForPopups " + gravity);
    }
}
