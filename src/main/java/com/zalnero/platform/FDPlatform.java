/*
 * Static entry point that holds the platform singletons and routes calls between the host
 * activity, the game and the channel, purchase and notification helpers. init must run first: it
 * stores the activity and creates the three managers. onCreate then initializes them without null
 * checks. The other lifecycle and activity-result calls go to whichever managers exist. Helper
 * events flow back through dispatchEvent to eventTracker and are dropped while no tracker is set.
 */
package com.zalnero.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalnero.platform.appsflyer.AppsFlyerManager;
import com.zalnero.platform.notification.NotificationManager;

public class FDPlatform {
	public static NotificationInterface notificationInterface;
	/**
	 * Shared with ChannelAgent, whose Play Games and Facebook calls use it as their activity.
	 */
	public static Activity activity;
	public static String sessionKey;
	public static ChannelAgentInterface channelAgent;
	public static PurchaseManager purchaseManager;
	/**
	 * Assigned by outside code; until then dispatchEvent discards every event.
	 */
	public static PlatformEventListener eventTracker;
	
	public static void init(final Activity activity){
		FDPlatform.activity = activity;
        FDPlatform.channelAgent = new ChannelAgent();
        // The agent is initialized at once, so the Play Services status is known before any login.
        FDPlatform.channelAgent.initialize(activity);
		FDPlatform.notificationInterface = new NotificationManager();
		FDPlatform.purchaseManager = new PurchaseManager();
	}

	public static void initAppsFlyer(Application application){
		AppsFlyerManager.init(application);
	}

	public static String getAppsFlyerData(String convertInfo){
		return AppsFlyerManager.trackEvent(convertInfo);
	}

	public static void switchAccount(String accountType){
		if(FDPlatform.channelAgent != null){
			FDPlatform.channelAgent.switchAccount(accountType);
		}
	}
	
	public static void login(String accountType) {
		if(FDPlatform.channelAgent != null){
			FDPlatform.channelAgent.login(accountType);
		}
	}
	
	public static void logout(String accountType) {
		if(FDPlatform.channelAgent!= null){
			FDPlatform.channelAgent.logout(accountType);
		}
	}
	
	public static void handlePurchase(final String productID, final String param){
		// Always requests quantity 1 and needs init to have created purchaseManager.
		FDPlatform.purchaseManager.launchPurchase(productID, 1, param);
	}
	
	public static void log(final String debugInfo){
		// Null messages are skipped; all others go to the debug log under one shared tag.
		if(null != debugInfo){
			Log.d("cocos2d-x hap", debugInfo);
		}
	}
	
	public static void onCreate(Bundle savedInstanceState) {
		// Needs init first, since none of the three managers is null-checked here.
		purchaseManager.initialize(FDPlatform.activity);
		channelAgent.onCreate(FDPlatform.activity, savedInstanceState);
		notificationInterface.onCreate(FDPlatform.activity, savedInstanceState);
	}
	
	public static void onPause() {
		if(purchaseManager != null){
			purchaseManager.onPause();
		}
		
		if(channelAgent != null){
			channelAgent.onPause();
		}
	}
	
	public static void onResume() {
		if(purchaseManager != null){
			purchaseManager.onResume();
		}
		
		if(channelAgent != null){
			channelAgent.onResume();
		}
	}
	
	public static void onStart() {
		if(purchaseManager != null){
			purchaseManager.onStart();
		}
		
		if(channelAgent != null){
			channelAgent.onStart();
		}
	}
	
	public static void onStop() {
		if(purchaseManager != null){
			purchaseManager.onStop();
		}
		
		if(channelAgent != null){
			channelAgent.onStop();
		}
	}
	
	public static void onDestroy() {
		if(purchaseManager != null){
			purchaseManager.onDestroy();
		}
		
		if(channelAgent != null){
			channelAgent.onDestroy();
		}
		
	}
	
	/**
	 * Both managers see every result and each acts on its own request codes, such as
	 * ChannelAgent's 1983.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		if(purchaseManager != null){
			purchaseManager.onActivityResult(requestCode, resultCode, data);
		}
		
		if(channelAgent != null){
			channelAgent.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	public static void onNewIntent(Intent intent){
		if(purchaseManager != null){
			purchaseManager.onNewIntent(intent);
		}
		if(channelAgent != null){
			channelAgent.onNewIntent(intent);
		}
	}

	public static void onRestart() {
		// Only the channel agent receives onRestart.
		if(channelAgent != null){
			channelAgent.onRestart();
		}
	}

	public static void dispatchEvent(String eventName, String eventData){
		if(FDPlatform.eventTracker != null){
			FDPlatform.eventTracker.onEvent(eventName, eventData);
		}
	}
}
