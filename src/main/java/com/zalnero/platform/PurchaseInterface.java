/*
 * Base for purchase managers. Four callbacks forward their JSON payload as cp.GoogleIABv3 events
 * through FDPlatform.dispatchEvent. The lifecycle and activity-result hooks are empty defaults for
 * subclasses to override. orderId and productId start null and are visible to other code in this
 * package.
 */
package com.zalnero.platform;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public abstract class PurchaseInterface {
	String orderId = null;
	String productId = null;
	
	/**
	 * Setup.
	 */
	public void onSetupFinished(JSONObject o){
        // The payload must be non-null, since toString is called on it; the event is dropped if no
        // tracker is set.
        FDPlatform.dispatchEvent("cp.GoogleIABv3_OnSetupFinished", o.toString());
	}

	/**
	 * Query inventory.
	 */
	public void onQueryInventoryFinished(JSONObject o){
        FDPlatform.dispatchEvent("cp.GoogleIABv3_OnQueryInventoryFinished", o.toString());
	}

	/**
	 * Consume.
	 */
	public void onConsumed(JSONObject o){
        FDPlatform.dispatchEvent("cp.GoogleIABv3_OnConsumed", o.toString());
	}

	public void onPurchased(JSONObject o){
        FDPlatform.dispatchEvent("cp.GoogleIABv3_OnPurchased", o.toString());
	}
	
	/*
	 * Initialization
	 * */
	public void initialize(Activity activity){
		;
	}
	
	public void onResume(){
		;
	}
  
public void onPause(){
		;
	}
	
	public void onStart(){
		;
	}
	
	public void onStop(){
		;
	}
	
	public void onNewIntent(Intent intent){
		;
	}
	
	public void onDestroy(){
		;
	}
	
	/**
	 * Handling activity result
	 * */
  public void onActivityResult (int requestCode, int resultCode, Intent data) {
	 ; 
  }
}
