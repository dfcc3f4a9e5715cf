/*
 * Stand-in for Play Games' AchievementsClient (play-services-games is not served). Each player's
 * achievements are kept in the application's preferences, as the games server would keep them:
 * an achievement is hidden until revealed, steps reveal it, and it unlocks at TOTAL_STEPS.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementsClient {
    /**
     * Every incremental achievement here completes at 10 steps; in Play Games each has its own
     * total.
     */
    static final int TOTAL_STEPS = 10;

    private final SharedPreferences store;

    AchievementsClient(Context context, String account) {
        store = context.getSharedPreferences("stub.games.achievements." + account, 0);
    }

    /**
     * forceReload is ignored; every call reads the preferences.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<AchievementBuffer>(loadAll()));
    }

    AchievementBuffer loadAll() {
        List<Achievement> list = new ArrayList<Achievement>();
        // Lists only ids written so far; Play Games lists every achievement of the game, untouched
        // ones too.
        for (Map.Entry<String, ?> e : store.getAll().entrySet()) {
            JSONObject a = read(e.getKey());
            list.add(new Achievement(e.getKey(), a.optInt("type"), a.optInt("state"), a.optInt("steps"),
                    a.optInt("type") == Achievement.TYPE_INCREMENTAL ? TOTAL_STEPS : 0, a.optLong("updated")));
        }
        return new AchievementBuffer(list);
    }

    long unlockedXp() {
        long xp = 0;
        for (Achievement a : loadAll()) {
            if (a.getState() == Achievement.STATE_UNLOCKED) {
                xp += a.getXpValue();
            }
        }
        return xp;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void unlock(String id) {
        write(id, Achievement.TYPE_STANDARD, Achievement.STATE_UNLOCKED, 0);
    }

    public void reveal(String id) {
        JSONObject a = read(id);
        if (a.optInt("state") == Achievement.STATE_HIDDEN) {
            write(id, a.optInt("type"), Achievement.STATE_REVEALED, a.optInt("steps"));
        }
    }

    public void increment(String id, int steps) {
        setSteps(id, read(id).optInt("steps") + steps);
    }

    public void setSteps(String id, int steps) {
        int total = Math.min(Math.max(steps, read(id).optInt("steps")), TOTAL_STEPS);
        write(id, Achievement.TYPE_INCREMENTAL, total == TOTAL_STEPS ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, total);
    }

    private JSONObject read(String id) {
        try {
            return new JSONObject(store.getString(id, "{\"state\":" + Achievement.STATE_HIDDEN + "}"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String id, int type, int state, int steps) {
        JSONObject a = new JSONObject();
        try {
            a.put("type", type).put("state", state).put("steps", steps).put("updated", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store.edit().putString(id, a.toString()).commit();
    }
}
