package com.beldavel.LLSocialGPGS.util;

import com.google.android.gms.games.Player;
import com.google.gson.JsonObject;

public class JSONConverters {
    /**
     * Gives a player's id and display name as a JSON object, for example
     * {"id":"g123","displayName":"Ann"}.
     */
    public static class LLPlayerJSONConverter {
        public String toJSON(Player player) {
            JsonObject json = new JsonObject();
            json.addProperty("id", player.getPlayerId());
            json.addProperty("displayName", player.getDisplayName());
            return json.toString();
        }
    }
}
