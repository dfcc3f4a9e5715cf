/* Stand-in for Play Games' PlayerLevel (play-services-games is not served): 1000 XP a level. */
package com.google.android.gms.games;

public class PlayerLevel {
    private final int levelNumber;

    PlayerLevel(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public int getLevelNumber() { return levelNumber; }

    public long getMinXp() { return (levelNumber - 1) * 1000L; }

    public long getMaxXp() { return levelNumber * 1000L; }

    public int getVersionCode() { return 1; }
}
