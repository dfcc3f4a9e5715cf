/* Stand-in for Play Games' AchievementBuffer (play-services-games is not served). */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    /** Frees the buffer's data: the stand-in's list is emptied. */
    public void release() {
        achievements.clear();
    }
}
