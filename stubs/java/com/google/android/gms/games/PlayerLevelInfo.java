/* Stand-in for Play Games' PlayerLevelInfo (play-services-games is not served). */
package com.google.android.gms.games;

/**
 * Levels come from XP alone: 2500 XP gives level 3.
 */
public class PlayerLevelInfo {
    private final long xpTotal;

    PlayerLevelInfo(long xpTotal) {
        this.xpTotal = xpTotal;
    }

    public long getCurrentXpTotal() { return xpTotal; }

    public PlayerLevel getCurrentLevel() { return new PlayerLevel((int) (xpTotal / 1000) + 1); }

    public PlayerLevel getNextLevel() { return new PlayerLevel(getCurrentLevel().getLevelNumber() + 1); }

    public long getLastLevelUpTimestamp() { return 0; }

    public int getVersionCode() { return 1; }
}
