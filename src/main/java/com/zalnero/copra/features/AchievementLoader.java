package com.zalnero.copra.features;

import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.zalnero.copra.NativeWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the signed-in player's achievements on a thread of its own and sends
 * "cp.GPS_Achievement_LoadFinished": result 0 with the achievements, or result 1 on failure.
 */
class AchievementLoader extends Thread {

    private final GooglePlayService service;
    private final boolean forceReload;

    AchievementLoader(GooglePlayService service, boolean forceReload) {
        super("AchievementLoader");
        this.service = service;
        this.forceReload = forceReload;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            AchievementBuffer buf = Games.Achievements.load(service.getHelper().getApiClient(), forceReload);
            JSONArray array = new JSONArray();
            for (Achievement achievement : buf) {
                array.put(GooglePlayService.achievementToJson(achievement));
            }
            buf.release();
            json.put("result", 0);
            json.put("achievements", array);
        } catch (Exception e) {
            Log.e("cocos2d-x copra GooglePlayService", "load achievements", e);
            try {
                json = new JSONObject().put("result", 1);
            } catch (Exception ignored) {
            }
        }
        NativeWrapper.javaCallCpp("cp.GPS_Achievement_LoadFinished", json);
    }
}
