/*
 * Connects an IabHelper billing session to the PurchaseInterface callbacks, turning each helper
 * result into a JSONObject passed to onSetupFinished, onPurchased, onConsumed or
 * onQueryInventoryFinished. init builds the helper once, and onPause releases it, so init must run
 * again before billing works. Purchases, consumes and inventory queries need a helper for which
 * a() is true. Without one, consumes and queries report an error result and call retrySetup, while
 * a purchase does so only if a helper exists. The paused flag, set by pause and cleared by resume,
 * holds back consumes in pendingPurchases and queries in skus, which resume later replays.
 */
package com.zalnero.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import google_iab_util.IabHelper;
import google_iab_util.IabResult;
import google_iab_util.Inventory;
import google_iab_util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager extends PurchaseInterface implements
		IabHelper.a, IabHelper.OnConsumeFinishedListener,
		IabHelper.d, IabHelper.QueryInventoryFinishedListener {
	/**
	 * Null until init and again after onPause; every use checks it first.
	 */
	IabHelper helper;
	/**
	 * Next request code for launchPurchaseFlow; starts at 0 and advances only when a flow is
	 * actually launched.
	 */
	int requestCode = 0;
	/**
	 * Purchases that arrived while paused; resume consumes them oldest first, one per call.
	 */
	private List<Purchase> pendingPurchases = new ArrayList<Purchase>();
	private boolean paused = false;
	String publicKey = "";
	String appId = "";
	/**
	 * Set from FDPlatform.activity in init; consumePurchase and queryInventory post work to its UI
	 * thread, so init must run before them.
	 */
	Activity activity = null;

	@Override
	public void onPause() {
		if (helper != null) {
			helper.b();
		}
		// With the helper gone, isReady is false until init builds a new one.
		helper = null;
	}

	public void init(String publicKey, String appId) {
		this.publicKey = publicKey;
		this.appId = appId;
		this.activity = FDPlatform.activity;
		try {
			logDebug("PurchaseManager.init()");
			if (helper == null) {
				this.helper = new IabHelper(activity, this.publicKey);
				this.helper.o = this;
				this.helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						try {
							PurchaseManager.this.onSetupFinished(result
									.c());
						} catch (Exception e) {
							// If handling the setup result throws, onSetupFinished is called a
							// second time with a -1008 result.
							IabResult result2 = new IabResult(-1008,
									"Unknown Error");
							PurchaseManager.this.onSetupFinished(result2
									.c());
							e.printStackTrace();
						}
					}
				});
			} else {
				// A second init with a live helper does not restart setup; it reports a -1011
				// result instead.
				IabResult result = new IabResult(-1011, "Unknown Error");
				this.onSetupFinished(result.c());
			}
		} catch (Exception e) {
			// Failures building or starting the helper are reported as a -1008 result rather than
			// thrown.
			IabResult result = new IabResult(-1008, "Unknown Error");
			this.onSetupFinished(result.c());
			e.printStackTrace();
		}
	}

	public boolean isReady() {
		return (this.helper != null && this.helper.a());
	}

	// Retries the helper setup unless the helper reports it done.
	private void retrySetup() {
		if (this.helper != null) {
			if (this.helper.d) {
				return;
			}
			// The retry's own result is ignored; callers see readiness only through isReady or a
			// later call.
			this.helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.helper != null) {
			// With no helper the activity result is dropped.
			this.helper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * With no helper the call returns without any event; with a helper that is not ready it
	 * reports a -1012 result carrying sku and payload to onPurchased, then retries setup.
	 */
	public void launchPurchase(String sku, int type, String payload) {
		if (this.helper != null) {
			if (this.helper.a()) {
				// requestCode++ passes the current value and then increments it, so the first
				// launch uses 0 and the next 1.
				this.helper.launchPurchaseFlow(this.activity, sku, requestCode++, this, payload);
			} else {
				// dispatch event
				try {
					JSONObject json = new IabResult(-1012, "fd_3_6").c();
					json.put("sku", sku);
					if (payload != null) {
						json.put("payload", payload);
					}
					this.onPurchased(json);
					this.retrySetup();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Needs type, original_json and signature keys; a missing key throws JSONException, which is
	 * printed and the restore skipped. The whole JSON is passed on, and handlePurchaseData parses
	 * original_json and signature from it again.
	 */
	public void restorePurchase(JSONObject data) {
		try {
			Purchase p = new Purchase(data.getString("type"),
					data.getString("original_json"),
					data.getString("signature"));
			this.handlePurchaseData(p.getSku(), p.b(), data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The purchase is always rebuilt as inapp, whatever type was passed; when paused it is queued
	 * instead of consumed.
	 */
	public void handlePurchaseData(String sku, String type, String data) {
		try {
			if (data != null && this.helper != null && this.helper.a()) {
				JSONObject j = new JSONObject(data);
				String originalJson = j.getString("original_json");
				String signature = j.getString("signature");
				Purchase p = new Purchase("inapp", originalJson,
						signature);
				if (this.paused) {
					pendingPurchases.add(p);
				} else {
					this.consumePurchase(p);
				}
			} else {
				// dispatch event
				try {
					// Missing data or no ready helper reports a -1012 result with the sku and the
					// raw data as payload to onConsumed, then retries setup.
					IabResult res = new IabResult(-1012, "fd_3_13");
					JSONObject json = res.c();
					json.put("sku", sku);
					if (data != null) {
						json.put("payload", data);
					}
					this.onConsumed(json);
					this.retrySetup();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void consumePurchase(final Purchase p) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logDebug("consumeProduct() "+p.getSku()+",,,"+p.b());
				// helper is read when the runnable runs on the UI thread, not when it was posted;
				// once onPause has dropped it, the purchase stays unconsumed in the store.
				if (PurchaseManager.this.helper != null)
					PurchaseManager.this.helper.consumeAsync(p, PurchaseManager.this);
			}
		});
	}
	private String[] skus;
	// Queries at most 10 SKUs at once; the rest are kept and queried after the current batch.
	public void queryInventory(String[] existingProducts, String payload) {
		try {
			final List<String> skuList = new ArrayList<String>();
			// Not ready: report a -1012 result with the payload and retry setup, querying nothing.
			if(this.helper == null || !this.helper.a()){
				try{
					IabResult result = new IabResult(-1012,"fd_3_16");
					JSONObject json = result.c();
					if(payload != null){
						json.put("payload", payload);
					}
					this.onQueryInventoryFinished(json);
					this.retrySetup();
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}
			// A null list returns with no callback; an empty list reaches the size check below and
			// also returns silently.
			if(existingProducts == null){
				return;
			}
			// Clearing first means a new call replaces any batch still waiting from an earlier
			// query.
			skus = null;
			if(this.paused){
				// While paused the whole list is kept and nothing is queried; resume starts again
				// from it.
				skus = existingProducts;
			} else {
				// Example: 25 SKUs put indices 0-9 in skuList and 15 in skus. The success callback
				// then queries 10 of those and keeps 5, then queries the last 5 and leaves skus
				// null.
				if(existingProducts.length > 10){
					skus = new String[existingProducts.length - 10];
				}
				for(int i = 0; i< existingProducts.length;i++){
					if(i<10){
						skuList.add(existingProducts[i]);
					} else {
						skus[i - 10] = existingProducts[i];
					}
				}
			}
			if(this.paused){
				return;
			}
			if(skuList.size() <= 0){
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (PurchaseManager.this.helper != null)
						PurchaseManager.this.helper.queryInventoryAsync(true, skuList, PurchaseManager.this);
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	void logDebug(String s) {
		Log.d("cocos2d-x debug info", s);
	}

	@Override
	public void pause(String fromService) {
		// Only sets the flag; work already posted to the UI thread still runs.
		this.paused = true;
	}

	@Override
	public void resume(String fromService) {
		this.paused = false;
		// A waiting SKU batch takes priority; a pending purchase is consumed only when no batch is
		// left, and only one per resume.
		if (this.skus != null && this.skus.length > 0) {
			this.queryInventory(skus, null);
		} else if(pendingPurchases != null && pendingPurchases.size() > 0){
			this.consumePurchase(pendingPurchases.get(0));
			pendingPurchases.remove(0);
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase p) {
		try {
			logDebug("onIabPurchaseFinished() ");
			// The result is forwarded whether it succeeded or not. A non-null p adds purchase, sku
			// and developerPayload, and a JSON error while adding them still lets the event go
			// out.
			JSONObject json = result.c();
			if (p != null) {
				try {
					json.put("purchase", p.f());
					json.put("sku", p.getSku());
					json.put("developerPayload", p.getDeveloperPayload());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			this.onPurchased(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConsumeFinished(Purchase p, IabResult result) {
		try {
			// Same shape as the purchase callback, but only the purchase field is added.
			JSONObject json = result.c();
			if (p != null) {
				try {
					json.put("purchase", p.f());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			this.onConsumed(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		try {
			JSONObject json = result.c();
			Log.d("cocos2d-x debug info", "onQueryInventoryFinished " + result.isSuccess());
			// Success with an inventory reports it and then, unless paused, queries the next
			// waiting batch; when paused, skus is kept for resume.
			if (inventory != null && result.isSuccess()) {
				try {
					json.put("inventory", inventory.a());
					this.onQueryInventoryFinished(json);
					if (this.skus != null && this.skus.length > 0) {
						if (!this.paused) {
							this.queryInventory(skus, null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				this.onQueryInventoryFinished(json);
				// On failure the remaining batches are dropped, ending the query chain.
				this.skus = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
