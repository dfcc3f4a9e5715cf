/*
 * Holds one static Sdk instance, created when the class loads.
 */
package com.zalnero.platform;

import com.zalnero.platform.sdk.Sdk;

public class PaymentSDK {
	
	static Sdk<Object> sdk = new Sdk<Object>();
	
}
