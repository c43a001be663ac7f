/*
 * Immutable pair of a string key and an int code.
 */
package net.jalvovia.client;

public class KeyCode {
	private final String key;
	private final int code;
	
	public KeyCode(final String key, final int code) {
		this.key = key;
		this.code = code;
	}

	public String getKey() {
		return key;
	}

	public int getCode() {
		return code;
	}
}
