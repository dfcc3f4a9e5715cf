/*
 * Defines the contract for a login channel and holds the shared reporting logic. Subclasses
 * implement switchAccount, isLoggedIn, login and logout, while the lifecycle, achievement and
 * availability hooks default to no-ops or true. notifyLoginFinished turns each login outcome into
 * a cp.GPS_SignInFinished event and caches the account per type for getAccountInfo.
 */
package com.zalnero.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelAgentInterface {
	/**
	 * Fields default to empty strings, so a report built from a fresh instance carries blank
	 * values.
	 */
	public class AccountInfo{
		public String accountId = "";
		public String accountName = "";
		public String avatarUrl = "";
		public String authToken = "";
		public String email = "";
		public JSONObject extra;
		/**
		 * authToken and extra are normalized so the JSON always has both keys: a null token
		 * becomes "" and a null extra becomes an empty object.
		 */
		public JSONObject toJson() throws Exception{
			JSONObject jo = new JSONObject();
			jo.put("id", accountId);
			jo.put("accountName", accountName);
			jo.put("avatar", avatarUrl);
			jo.put("email", email);
			if(authToken != null){
				jo.put("authToken", authToken);
			}
			else{
				jo.put("authToken","");
			}
			if(extra != null){
				jo.put("extra", extra);
			}
			else{
				jo.put("extra", new JSONObject());
			}
			return jo;
		}
	}
	
	public void onResume(){}
	
	public void onPause(){}
	
	public void onStop(){}

	public void onStart(){}

	public void onRestart(){}
	
	public void onDestroy(){}
	
	public void onCreate(Activity activity, Bundle savedInstanceState) {;}

	public void onNewIntent(Intent intent){}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){}
	
	public void initialize(Activity activity){}

	public abstract void switchAccount(String accountType);

	public abstract boolean isLoggedIn(String accountType);

	public abstract void login(String accountType);

	public abstract void logout(String accountType);
	
	/**
	 * Returns the info from the last report for that type, including the blank one stored after a
	 * failure, or null if none was reported.
	 */
	public AccountInfo getAccountInfo(String accountType){
		if(accountInfoMap != null && accountInfoMap.containsKey(accountType)){
			return accountInfoMap.get(accountType);
		}
		return null;
	}
	
	/**
	 * Created on first use by notifyLoginFinished; holds one entry per account type, replaced on
	 * each report.
	 */
	HashMap<String, AccountInfo> accountInfoMap;
	
	public void notifyLoginFinished(String accountType, String status, String errorCode, String errorMsg, AccountInfo accountInfo){
		try{
			// Failures pass null, so a blank AccountInfo is both sent and cached, replacing any
			// earlier successful account of that type.
			if(accountInfo == null){
				accountInfo = new AccountInfo();
			}
			JSONObject jsonObject = accountInfo.toJson();
			if(accountInfoMap == null){
				accountInfoMap = new HashMap<String,AccountInfo>();
			}
			accountInfoMap.put(accountType, accountInfo);
			jsonObject.put("accountType", accountType);
			jsonObject.put("status", status);
			// The same status goes out under both the status and result keys.
			jsonObject.put("result", status);
			jsonObject.put("errorCode", errorCode);
			jsonObject.put("errorMsg", errorMsg);
			// keep the auth token out of the log
			JSONObject logObject = new JSONObject(jsonObject.toString());
			logObject.remove("authToken");
			FDPlatform.log("onLoginFinish: "+logObject.toString());
			FDPlatform.dispatchEvent("cp.GPS_SignInFinished", jsonObject.toString());
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends onChannelLogout with only the account type; the cached account info stays in place.
	 */
	public void notifyLogout(String accountType){
		System.out.println("logout accountType"+accountType);
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("accountType", accountType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FDPlatform.dispatchEvent("onChannelLogout", jsonObject.toString());
	}
	
	public void loadAchievements(boolean forceReload) {}

	public void showAchievements() {}

	public void incrementAchievement(String achievementId, int steps) {}
	public void setAchievementSteps(String achievementId, int steps) {}
	public void unlockAchievement(String achievementId) {}
	public void revealAchievement(String achievementId) {}

	/**
	 * ChannelAgent overrides this with its Play Services check.
	 */
	public boolean isAvailable(){
		return true;
	}
	
}
