/*
 * Keeps one game identifier in a public static field for shared use.
 */
package com.bz.updatedomestic.pluginloader;

public class ExtraParams {
    /**
     * Not final, so any class can reassign it while running.
     */
    public static String gameId = "YOUR_GAME_ID";

}
