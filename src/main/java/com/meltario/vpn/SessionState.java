/*
 * Mutable record of one session: two on/off switches that start false, plus a current token and a
 * last user id that both start as "-1" rather than null, each replaced only by its setter.
 */
package com.meltario.vpn;

public class SessionState {
	private boolean uploadEnabled;
	private boolean collectionEnabled;
	private String currentToken;
	private String lastUserId = "-1";

	public SessionState() {
		this.currentToken = "-1";
	}

	public void setUploadEnabled(boolean enabled) {
		this.uploadEnabled = enabled;
	}

	public void setCollectionEnabled(boolean enabled) {
		this.collectionEnabled = enabled;
	}

	public boolean isUploadEnabled() {
		return this.uploadEnabled;
	}

	public boolean isCollectionEnabled() {
		return this.collectionEnabled;
	}

	public String getCurrentToken() {
		return this.currentToken;
	}

	public String getLastUserId() {
		return this.lastUserId;
	}

	public void setCurrentToken(String token) {
		this.currentToken = token;
	}

	public void setLastUserId(String lastUserId) {
		this.lastUserId = lastUserId;
	}
}
