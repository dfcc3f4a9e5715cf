/*
 * Callback that receives each platform event as an id and string data.
 */
package com.zalnero.platform;

public interface PlatformEventListener {
	void onEvent(String id, String data);
}
