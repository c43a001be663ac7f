/*
 * Mutable holder for one download session: ids, token, description, region, product name, url,
 * status code, transaction id, the download progress and its status callback. Setters store values
 * as given with no checks. The only derived values are hasResult and getResultCode, which read the
 * stored progress.
 */
package com.meltario.freeway.android;

import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.download.DownloadProgress;
import com.meltario.freeway.android.download.DownloadStatus;

public class SessionInfo {

	
	public int getStatusCode() {
		return statusCode;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public MetricsTracker.EventField getResultCode() {
		// Maps completion to an analytics field. A null result gives aborted, 300 of 500 bytes
		// gives aborted, and 500 of 500 gives success.
		return hasResult() ? MetricsTracker.EventField.success : MetricsTracker.EventField.aborted;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public DownloadProgress getResult() {
		return result;
	}

	public DownloadStatus getCallback() {
		return callback;
	}

	public String getProductName() {
		return productName;
	}
	public String getUrl() {
		return url;
	}
	
	/**
	 * The finished flag is set only through setFinished and does not depend on hasResult, so a
	 * session can be finished with an incomplete download.
	 */
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Complete means the downloaded bytes equal the total, so 0 of 0 also counts. The local copy makes both checks
	 * read the same object.
	 */
	public boolean hasResult() {
		DownloadProgress result = this.result;
		return result != null && result.downloadedBytes == result.totalBytes;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public  String getSessionId() {
		return sessionId;
	}
	

	/**
	 * None of these fields is final, so any caller holding the object can change them through the
	 * setters.
	 */
	private  String sessionId;
	private  String token;
	private  String description;
	private  String region;
	private  DownloadProgress result;
	private  DownloadStatus callback;
	private  String productName;
	private String url;
	private boolean finished;
	private  int statusCode;
	private  String transactionId;
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public  String getToken() {
		return token;
	}
	
	public  String getDescription() {
		return description;
	}
	

	public String getRegion() {
		return region;
	}
	
	public void setResult(DownloadProgress result) {
		this.result = result;
	}
	
	public void setCallback(DownloadStatus callback) {
		this.callback = callback;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}


	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	
}
