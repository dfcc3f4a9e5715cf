/* Stand-in for Play Games' Achievement (play-services-games is not served): one player's achievement. */
package com.google.android.gms.games.achievement;

/**
 * Holds one achievement's values; unlike the real class, the name is the id, the description is
 * built from it, and XP is always 100.
 */
public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final int type;
    private final int state;
    private final int currentSteps;
    private final int totalSteps;
    private final long lastUpdatedTimestamp;

    public Achievement(String id, int type, int state, int currentSteps, int totalSteps, long lastUpdatedTimestamp) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public String getAchievementId() { return id; }

    public int getCurrentSteps() { return currentSteps; }

    public int getTotalSteps() { return totalSteps; }

    public String getDescription() { return "Achievement " + id; }

    public String getName() { return id; }

    public long getLastUpdatedTimestamp() { return lastUpdatedTimestamp; }

    public int getState() { return state; }

    public int getType() { return type; }

    public long getXpValue() { return 100; }
}
