package com.beldavel.LLSocialGPGS.util;

/**
 * The Google scopes LLGoogleSignInConnector can ask for.
 */
public enum LLGooglePermission {
    Profile,
    DriveAppFolder,
    GamesLite
}
