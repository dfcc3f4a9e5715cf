/*
 * JSON and hex helpers for the bridge: they serialise a possibly null object, build one-key
 * objects such as {"result":0}, and render bytes as lowercase hex.
 */
package com.zalnero.copra;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static final String toJsonString(JSONObject obj) {
		return obj != null ? obj.toString() : "";
	}

	public static final JSONObject jsonOf(String name, Object value) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put(name, value);
		return obj;
	}

	public static final JSONObject resultJson(int resultCode) throws JSONException {
		return jsonOf("result", resultCode);
	}

	/** Used to build output as hex */
	protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Each byte gives two characters, high nibble first, so {0x0A, (byte)0xFF} becomes "0aff". The
	 * 0xFF mask stops negative bytes from sign-extending.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hex = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hex[j * 2] = HEX_DIGITS[v >>> 4];
			hex[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(hex);
	}
}
