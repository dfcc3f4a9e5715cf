/*
 * Stand-in for Play Games' Player (play-services-games is not served): built from the signed-in
 * account, its id a hash of the account, its XP that of its unlocked achievements.
 */
package com.google.android.gms.games;

public class Player {
    private final String account;
    private final String displayName;
    private final long xpTotal;
    private final long retrievedTimestamp = System.currentTimeMillis();

    Player(String account, String displayName, long xpTotal) {
        this.account = account;
        this.displayName = displayName;
        this.xpTotal = xpTotal;
    }

    public String getDisplayName() { return displayName; }

    public String getPlayerId() { return "g" + Integer.toHexString(account.hashCode()); }

    public String getIconImageUrl() { return null; }

    public String getHiResImageUrl() { return null; }

    public long getLastPlayedWithTimestamp() { return -1; }

    public long getRetrievedTimestamp() { return retrievedTimestamp; }

    public String getTitle() { return "Level " + getLevelInfo().getCurrentLevel().getLevelNumber(); }

    public PlayerLevelInfo getLevelInfo() { return new PlayerLevelInfo(xpTotal); }
}
