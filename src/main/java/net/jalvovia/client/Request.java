/*
 * Describes one HTTP call and carries its progress state: method, URL, parameters, parser, content
 * type, timeouts, retry budget and byte counters. Subclasses supply deliverBody. getParams,
 * getParser, retry, notifyRetry and deliver are package-private, so only this package can use
 * them. The byte setters, reset and setTag copy their values into the optional ResponseHandler's
 * fields so its callbacks can read them. Every constructor starts with the form-urlencoded content
 * type, which setBodyType can switch to JSON.
 */
package net.jalvovia.client;

import java.util.List;
import java.util.concurrent.Future;

import net.jalvovia.client.HttpRequest.HttpMethod;
import net.jalvovia.client.parse.ResponseParser;
import org.apache.http.message.BasicNameValuePair;

public abstract class Request<T> {

    public static enum BodyType {
        /** x-www-form-urlencoded */
        WEBFORM,
        /** application/json */
        JSON,
    }

    private final ResponseParser<T> parser;
    private final List<BasicNameValuePair> params;
    private final String url;
    private final ResponseHandler<T> handler;
    /**
     * Defaults to GET, but every constructor overwrites it with its argument.
     */
    private HttpMethod method = HttpMethod.GET;
    private String contentType;
    private boolean retryDisabled = false;
    /**
     * Retry budget, decremented by retry and sent as the code of RETRY responses.
     */
    private int retriesLeft = 3;
    private KeyCode keyCode;
    private Future<?> future;
    /** Timeout for creating an http connection. */
    private int connectTimeout = 15_000;
    /** Timeout for reading from socket. */
    private int readTimeout = 15_000;
    /**
     * Kept equal to the handler's totalBytes by setTotalBytes and reset.
     */
    private long totalBytes;
    /**
     * Kept equal to the handler's loadedBytes by setLoadedBytes and reset.
     */
    private long loadedBytes;
    /** Request will not use the cached copy when issuing requests. */
    private boolean bypassCache = false;
    
	/**
	 * Set only by the constructor that takes a streaming flag, and read through isStreaming.
	 */
	private boolean streaming = false;
    /** Used for identification. */
    private String tag;
    private String name;

    /**
     * Base form: default 15_000 timeouts, cache not bypassed, not streaming.
     */
    public Request(final HttpMethod method, final String url, final ResponseHandler<T> handler,
                   final List<BasicNameValuePair> params, final ResponseParser<T> parser) {
        this.method = method;
        this.url = url;
        this.handler = handler;
        this.params = params;
        this.parser = parser;
        contentType = "application/x-www-form-urlencoded";
    }

    /**
     * As the base form, but with a caller-given read timeout; the connect timeout stays 15_000.
     */
    public Request(final HttpMethod method, final String url, final ResponseHandler<T> handler,
				final List<BasicNameValuePair> params, final ResponseParser<T> parser, final int readTimeout) {
		this.method = method;
		this.url = url;
		this.handler = handler;
		this.params = params;
		this.parser = parser;
		contentType = "application/x-www-form-urlencoded";
        this.readTimeout = readTimeout;
	}

    /**
     * As the base form, but with the bypassCache flag chosen by the caller.
     */
    public Request(final HttpMethod method, final String url, final ResponseHandler<T> handler,
                            final List<BasicNameValuePair> params, final ResponseParser<T> parser, final boolean bypassCache) {
        this.method = method;
        this.url = url;
        this.handler = handler;
        this.params = params;
        this.parser = parser;
        contentType = "application/x-www-form-urlencoded";
        this.bypassCache = bypassCache;
    }

    /**
     * Combines a caller-given bypassCache flag with a custom read timeout.
     */
    public Request(final HttpMethod method, final String url, final ResponseHandler<T> handler,
				final List<BasicNameValuePair> params, final ResponseParser<T> parser, final boolean bypassCache, final int readTimeout) {
		this.method = method;
		this.url = url;
		this.handler = handler;
		this.params = params;
		this.parser = parser;
		contentType = "application/x-www-form-urlencoded";
		this.bypassCache = bypassCache;
        this.readTimeout = readTimeout;
	}
    
	/**
	 * Sets bypassCache and streaming; both timeouts keep their 15_000 defaults.
	 */
	public Request(final HttpMethod method, final String url, final ResponseHandler<T> handler,
        final List<BasicNameValuePair> params, final ResponseParser<T> parser, final boolean bypassCache, final boolean streaming) {
		this.method = method;
		this.url = url;
		this.handler = handler;
		this.params = params;
		this.parser = parser;
		contentType = "application/x-www-form-urlencoded";
		this.bypassCache = bypassCache;
		this.streaming = streaming;
	}

    public void setFuture(final Future<?> future) {
        this.future = future;
    }

    /**
     * Also copies the tag and the URL into the handler so its callbacks can identify the request.
     * Without a handler, only the request keeps the tag.
     */
    public void setTag(final String tag) {
        this.tag = tag;
        if (handler != null) {
            handler.tag = tag;
            handler.url = getUrl();
        }
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Zero still counts as having a retry left; only a negative counter ends retries.
     */
    private boolean hasRetriesLeft() {
        return retriesLeft >= 0;
    }

    public String getContentType() {
        return contentType;
    }

    public HttpMethod getMethod() {
        return method;
    }

    List<org.apache.http.message.BasicNameValuePair> getParams() {
        return params;
    }

    public KeyCode getKeyCode() {
        return keyCode;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    ResponseParser<T> getParser() {
        return parser;
    }

    public long getLoadedBytes() {
        return loadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasKeyCode() {
        return keyCode != null;
    }
    
    public boolean isStreaming() {
    	return streaming;
    }

    protected boolean isBypassCache() {
        return bypassCache;
    }

    protected abstract void deliverBody(Object body);

    /** Notify handler of the retry attempt. */
    void notifyRetry() {
        // The RETRY response carries retriesLeft in its code slot, and ResponseHandler.dispatch
        // passes that code to onRetry.
        if (handler != null) {
            handler.deliver(new Response(ResponseHandler.ResponseType.RETRY, retriesLeft, null, null));
        }
    }

    /** Consume a retry attempt, checking the handler's own limits. */
    boolean retry() {
        // Starting from 3, calls succeed as the counter goes 3→2, 2→1, 1→0 and 0→-1. The next call
        // sees -1 and returns false.
        if (retryDisabled || !hasRetriesLeft()) {
            return false;
        }
        // The attempt is used up before the handler is asked, so a refusal from shouldRetry still
        // costs one.
        --retriesLeft;
        // callback to handler to check for custom limits
        return handler == null || handler.shouldRetry();
    }

    /**
     * Reset the byte counters of this request and its handler.
     */
    public void reset() {
        // Zeroes both the request's and the handler's counters, keeping them equal as the setters
        // do.
        totalBytes = 0;
        loadedBytes = 0;
        if (handler != null) {
            handler.totalBytes = 0;
            handler.loadedBytes = 0;
        }
    }

    public String getTag() {
        return tag;
    }

    /**
     * Writes the same value into the handler's field when a handler exists.
     */
    public void setLoadedBytes(final long loadedBytes) {
        this.loadedBytes = loadedBytes;
        if (handler != null) {
            handler.loadedBytes = loadedBytes;
        }
    }

    public void setTotalBytes(final long totalBytes) {
        this.totalBytes = totalBytes;
        if (handler != null) {
            handler.totalBytes = totalBytes;
        }
    }

    public void setKeyCode(final KeyCode keyCode) {
        this.keyCode = keyCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBodyType(BodyType bodyType) {
        // A null bodyType throws NullPointerException from the switch. Each of the two enum values
        // sets its matching content type.
        switch (bodyType) {
            case JSON:
                contentType = "application/json";
                break;
            case WEBFORM:
                contentType = "application/x-www-form-urlencoded";
                break;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Drops the response when there is no handler. Otherwise the handler posts it to its Android
     * Handler, or dispatches it at once if it has none.
     */
    void deliver(Response<T> response) {
        if (handler != null) {
            handler.deliver(response);
        }
    }
}
