// Stand-in for the Play Games service (play-services-games is served nowhere these machines reach):
// each call writes one log line (tag "Games") with what it was given and does nothing else.
package com.google.android.gms.games;

public class EventsClient {

    public void increment(String event, int steps) {
        Games.log("increment " + event + " " + steps);
    }
}
