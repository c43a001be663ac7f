/*
 * Wraps an SSLSocketFactory from a newly initialised TLS context and passes every socket it
 * creates through enableTls. enableTls restricts the socket's enabled protocols to the single
 * value in the protocol field when the socket lists that value as supported. Cipher-suite queries
 * go straight to the delegate. HttpSocketFactory uses it for streaming https requests on API 16 to
 * 19 and falls back to the default factory when this constructor throws.
 */
package com.meltario.freewaysdk.android.web;

import com.meltario.freewaysdk.android.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;

public class TlsSocketFactory extends SSLSocketFactory {
	private static final String logTag = LogFormatter.formatMessage( LogModule.SDK_LIB , "TLSSocketFactory" );
    private SSLSocketFactory delegate;
    private final String protocol = "";
    
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    	SSLContext context = SSLContext.getInstance("TLS");
    	// Passing null key managers, trust managers and random source makes the context use the
    	// platform default for each.
    	context.init(null,null,null);
    	delegate = context.getSocketFactory();
    }

    private Socket enableTls( Socket socket ) {
        // Sockets that are null or are not SSLSocket pass through unchanged.
        if ( ( socket != null ) && ( socket instanceof SSLSocket ) ) {
        	SSLSocket sslSocket = (SSLSocket) socket;
        	// setEnabledProtocols throws IllegalArgumentException for a protocol the socket does
        	// not support, so the supported list is checked first.
        	if( supportsTls( sslSocket ) ) {
	        	// The enabled list is replaced by a one-element array, so every other protocol is
	        	// disabled on this socket.
	        	sslSocket.setEnabledProtocols(new String[] { protocol });
	        }
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
    	return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
            int localPort) throws IOException {
    	
       return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddress, int localPort) throws IOException {
    	return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
    
    /**
     * Scans getSupportedProtocols with exact, case-sensitive equals and stops at the first match;
     * an empty list yields false.
     */
    private boolean supportsTls( SSLSocket socket ) {
    	Logger.info( logTag, "", "Supported Protocols: " + Arrays.toString( socket.getSupportedProtocols() ) );
    	boolean supported = false;
    	for( String proto : socket.getSupportedProtocols() ) {
    		if( proto.equals( protocol ) ) {
    			supported = true;
    			break;
    		}
    	}
    	return supported;
    }
}
