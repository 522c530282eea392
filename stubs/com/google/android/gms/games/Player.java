// Stand-in for the Play Games service (play-services-games is served nowhere these machines reach):
// each call writes one log line (tag "Games") with what it was given and does nothing else.
package com.google.android.gms.games;

/**
 * A class here; the real Player is an interface.
 */
public class Player {

    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
