/*
 * Stand-in for Play Games' Games entry points (play-services-games is not served): both the
 * GoogleApiClient calls and the per-account clients work on the same kept achievements.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.AchievementBuffer;

/**
 * Each GoogleApiClient call except getCurrentPlayer first needs a connected client and throws
 * IllegalStateException otherwise, then works through an AchievementsClient built for the client's
 * account name; getCurrentPlayer gives null instead. The account-based getters use the account's
 * e-mail, and a Player's XP is that account's unlocked achievement XP.
 */
public final class Games {
    private Games() {}

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(context, account.getEmail());
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(account == null ? null : new Player(account.getEmail(), account.getDisplayName(),
                new AchievementsClient(context, account.getEmail()).unlockedXp()));
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }

    /** Throws while not connected, as the real call does. */
    public static String getCurrentAccountName(GoogleApiClient client) {
        return connected(client).accountName;
    }

    static GoogleApiClient connected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client;
    }

    static AchievementsClient achievements(GoogleApiClient client) {
        return new AchievementsClient(client.context, connected(client).accountName);
    }

    public static final class Players {
        private Players() {}

        /** Null while signed out. */
        public static Player getCurrentPlayer(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            return new Player(client.accountName, client.displayName, achievements(client).unlockedXp());
        }
    }

    public static final class Achievements {
        private Achievements() {}

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return achievements(client).getAchievementsIntent().getResult();
        }

        /** Blocks until loaded: call it off the UI thread. */
        public static AchievementBuffer load(GoogleApiClient client, boolean forceReload) {
            return achievements(client).loadAll();
        }

        public static void unlock(GoogleApiClient client, String id) {
            achievements(client).unlock(id);
        }

        public static void reveal(GoogleApiClient client, String id) {
            achievements(client).reveal(id);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            achievements(client).increment(id, numSteps);
        }

        public static void setSteps(GoogleApiClient client, String id, int numSteps) {
            achievements(client).setSteps(id, numSteps);
        }
    }
}
