package com.meltario.vpn;

/**
 * Where the tunnel connects and what it authenticates with. proxyEnabled means host and port are a
 * proxy that the tunnel reaches through an HTTP CONNECT.
 */
public class ConnectionParams {
    public final String host;
    public final String port;
    public final byte[] authToken;
    public final boolean proxyEnabled;

    public ConnectionParams(String host, String port, byte[] authToken, boolean proxyEnabled) {
        this.host = host;
        this.port = port;
        this.authToken = authToken;
        this.proxyEnabled = proxyEnabled;
    }
}
