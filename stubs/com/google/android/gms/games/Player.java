/* Stand-in for Google Play Games services, which cannot be had here: called members only. */
package com.google.android.gms.games;

/**
 * The Play Games player of a signed-in account.
 */
public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
