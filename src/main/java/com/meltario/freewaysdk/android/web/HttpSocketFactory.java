/*
 * Opens the raw socket for each outgoing request of the HTTP executor it extends. When the request
 * carries a key code, openSocket connects to that endpoint and hands the socket to openTunnel for
 * the target host and port. Otherwise it makes a TLS socket for https or a channel-backed plain
 * socket for any other scheme and passes it to protectSocket. It then resolves the target and
 * connects with the request's connect and read timeouts. initialize fills the two collaborators
 * from the injector.
 */
package com.meltario.freewaysdk.android.web;

import android.os.Build;

import com.meltario.freewaysdk.android.base.DomainCacheManager;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import net.jalvovia.client.HttpSocketExecutor;
import net.jalvovia.client.KeyCode;
import net.jalvovia.client.Request;

public class HttpSocketFactory extends HttpSocketExecutor {
	private static final String logTag3 = LogFormatter.formatMessage( LogModule.SDK_LIB , Utils.decryptHexXor("") );
	private PreferenceStore configManager;
	private DomainCacheManager domainCache;
	
	@Override
	public void initialize()
	{
		configManager = Injector.get(PreferenceStore.class);
		domainCache = Injector.get(DomainCacheManager.class);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected Socket openSocket(URI uri, Request<?> request) throws IOException {
		Socket socket = null;
		// The key code supplies the host (getKey) and port (getCode) of an intermediate endpoint;
		// the target URI's host and port go to openTunnel instead.
		if( request.hasKeyCode() ) {
			KeyCode keyCode = request.getKeyCode();
			socket = new Socket( keyCode.getKey(), keyCode.getCode() );
			socket = openTunnel(socket, uri.getHost(), getPortOrDefault(uri));
			
			// openTunnel can return null, and that is turned into an IOException, so this branch
			// never hands a null socket back to the executor.
			if( socket == null ) {
				throw new IOException("Unable to open socket");
			}
		} else {
			boolean useDefaultOrSupportTLS = false;
			if( Scheme.HTTPS.name().equalsIgnoreCase( uri.getScheme() ) ) {
				// streaming requests on API 16-19 go through the TLS-enabling factory
				useDefaultOrSupportTLS = request.isStreaming() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
				if( useDefaultOrSupportTLS ) {
					TlsSocketFactory factory = null;
					try {
						factory = new TlsSocketFactory();
					} catch( KeyManagementException e ) {
						Logger.logException( e );
					} catch( NoSuchAlgorithmException e ) {
						Logger.logException( e );
					}
					// If the TlsSocketFactory constructor threw, the exception is logged and the
					// platform default factory is used, so the request still proceeds.
					if( factory != null ) {
						socket = factory.createSocket();
					} else {
						socket = SSLSocketFactory.getDefault().createSocket();
					}
				} else {
					socket = SSLSocketFactory.getDefault().createSocket();
				}
				// Keep-alive is switched off on every https socket, whichever factory created it.
				socket.setKeepAlive(false);
			} else { 
				socket = SocketChannel.open().socket();
			}
			
			// protectSocket is given the socket before connect, while it is still unconnected.
			protectSocket(request, uri, socket);
			
			String host = uri.getHost();
			Logger.info( logTag3, "", "before to resolve host name: " + host);
			// Building an InetSocketAddress from a host name resolves it right here, which is why
			// the two logs bracket this line; if resolution fails, the address is unresolved and
			// getAddress() logs null.
			final InetSocketAddress remoteAddress = new InetSocketAddress(host, getPortOrDefault(uri));
			Logger.info( logTag3, "", "after resolved host name. ip: " + remoteAddress.getAddress());
            // The connect timeout bounds only this connect call; the read timeout set next applies
            // to every later blocking read on the socket.
            socket.connect(remoteAddress, request.getConnectTimeout());
            socket.setSoTimeout(request.getReadTimeout());
		}
		

		return socket;
	}
	
	/**
	 * Only HTTPS is ever compared, so any other scheme, including http, takes the plain socket
	 * path.
	 */
	private enum Scheme { HTTP, HTTPS };
}
