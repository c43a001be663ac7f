/*
 * Owns the tun interface built with VpnService.Builder and the socket to the VPN server.
 * configureTun parses the server's settings string into the builder, establishes the tun and,
 * depending on VpnData flags, starts a NativeDataSink over the descriptor. connectSocket opens the
 * socket, exempts it from the VPN, connects while blocking, then switches to non-blocking and
 * optionally performs a proxy handshake. The tun read and write methods open their streams lazily,
 * and closeStreams tears them down. Most methods are synchronized on the instance, so reads,
 * writes and closing run one at a time.
 */
package com.meltario.vpn;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.net.VpnService.Builder;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseInputStream;
import android.text.TextUtils;

import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.freewaysdk.android.NativeDataSink;
import com.meltario.vpn.eligibility.SessionConfig;
import com.meltario.vpn.eligibility.VpnData;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.Objects;

class VpnInterface {
  
  private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "VpnInterface");
  private ParcelFileDescriptor tunDescriptor;
  private FileChannel tunChannel;
  private AutoCloseInputStream tunInputStream;
  private FileOutputStream tunOutput;
  private NativeDataSink dataSink;
  private SocketChannel socketChannel;
  private final VpnService vpnService;
  private final Builder builder;
  /**
   * When set and it returns a non-null token, that token names the VPN session; otherwise the app
   * name does.
   */
  private static SessionConfig sessionNameProvider;
  
  public VpnInterface(VpnService vpnService, Builder builder) {
    this.vpnService = vpnService;
    this.builder = builder;
  }
  
  /**
   * Sends the connect request through a 100-byte buffer and writes until it is drained. The second
   * flip caps the reply at the request's length. The non-blocking read returns 0 until data
   * arrives, so the loop spins until the first bytes come and throws on -1. Only that first read's
   * bytes are logged.
   */
  private void writeProxyHandshake() throws IOException {
    ByteBuffer bb = ByteBuffer.allocate(100);
    bb.clear();
    bb.put(VpnData.buildConnectRequest().getBytes());
    bb.flip();
    while (bb.hasRemaining())
      socketChannel.write(bb);
    bb.flip();
    for (int n = 0; n <= 0; n = socketChannel.read(bb)) {
      if (n < 0)
        throw new IOException("proxy: connection closed before handshake reply");
    }
    bb.flip();
    byte[] responseData = new byte[bb.limit()];
    bb.get(responseData, 0, responseData.length);
    Logger.info(TAG,new String(responseData));
  }
  
  @SuppressLint({"NewApi"})
  public synchronized boolean configureTun(String connectionInfo, String host) throws IOException {
    String inetAdd = "10.0.0.2";
    int subnet = 32;
    String route = "0.0.0.0";
    int routeSubNet = 0;
    String dnsServer = "8.8.8.8";
    short mtu = 1500;
    if(connectionInfo != null) {
      // Space-separated entries, each a type letter followed by comma-separated values
      String[] tunInfo = connectionInfo.split(" ");
      for (String info : tunInfo) {
        if (!TextUtils.isEmpty(info))
          try {
            String[] values = info.split(",");
            switch (values[0].charAt(0)) {
              case 'r':
                route = values[1];
                routeSubNet = Integer.parseInt(values[2]);
                break;
              case 's':
                builder.addSearchDomain(values[1]);
                break;
              case 'd':
                dnsServer = values[1];
                break;
              case 'm':
                mtu = Short.parseShort(values[1]);
                break;
              case 'a':
                inetAdd = values[1];
                subnet = Integer.parseInt(values[2]);
                break;
            }
            continue;
          } catch (Exception exception) {
            throw new IllegalArgumentException("Bad parameter: " + info);
          }
      }
    }
    builder.addAddress(InetAddress.getByName(inetAdd), subnet);
    // Only while paused: without a proxy, only the listed apps use the tun, and unknown packages
    // are skipped. With a proxy, this app itself is excluded so its traffic bypasses the tun.
    if (VpnData.isPaused())
      if (!VpnData.isProxyEnabled()) {
        List<String> allowedList = VpnData.getExcludedApps();
        String allowedString = (allowedList != null) ? allowedList.toString() : "NULL";
        Logger.info(TAG, "allowedList to tun: " + allowedString);
        if (allowedList != null) {
          int n = allowedList.size();
          if (n > 0) {
            for (int i = 0; i < n; i++) {
              try {
                builder.addAllowedApplication(allowedList.get(i));
              } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
              }
            }
          }
        }
      } else {
        try {
          builder.addDisallowedApplication(AppContext.getContext().getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
    // Exactly one route and one DNS server are added, whatever the settings string held.
    builder.addRoute(InetAddress.getByName(route), routeSubNet);
    builder.addDnsServer(InetAddress.getByName(dnsServer));
    builder.setMtu(mtu);
    String session = null;
    if(sessionNameProvider != null) {
      session = sessionNameProvider.getSessionToken();
    } 
    if(session == null) {
      session = VpnData.getAppName();
    }
    builder.setSession(session);
    // establish returns null when the app is not prepared for VPN; configureTun then returns
    // false.
    tunDescriptor = builder.establish();
    // The native sink starts only with a live descriptor and with polling on or not paused. The
    // return value depends on the descriptor alone.
    if (tunDescriptor != null && (VpnData.isPollingEnabled() || !VpnData.isPaused()))
      dataSink = new NativeDataSink();
    if (dataSink != null)
      dataSink.init(FreeDataVpnService.getInstance(), tunDescriptor, mtu, Build.VERSION.SDK_INT, VpnData.isProxyEnabled());
    return (tunDescriptor != null);
  }
  
  /**
   * The input stream is opened on first use. Closing an AutoCloseInputStream also closes the
   * descriptor. A result of 0 is passed through, while end of stream throws.
   */
  public synchronized int readTun(ByteBuffer buffer) throws IOException {
    if (Objects.isNull(this.tunInputStream)) {
      if (Objects.isNull(this.tunDescriptor))
        throw new IOException("tun: read error 1 - null tun interface");
      if (!this.tunDescriptor.getFileDescriptor().valid())
        throw new IOException("tun: read error 2 - Invalid in fd");
      this.tunInputStream = new AutoCloseInputStream(this.tunDescriptor);
      this.tunChannel = this.tunInputStream.getChannel();
    }
    int size = this.tunChannel.read(buffer);
    if (size > 0) {
      Logger.info(TAG, "Tun Socket read bytes : " + size);
    } else if (size == -1) {
      throw new IOException("tun: read error 3 - tun socket error");
    }
    return size;
  }
  
  public NativeDataSink getDataSink() {
    return dataSink;
  }
  
  public synchronized boolean connectSocket(ConnectionParams connectionConfig) throws IOException {
    // The port string is parsed here, so a non-numeric port throws NumberFormatException.
    InetSocketAddress address = new InetSocketAddress(connectionConfig.host, Integer.parseInt(connectionConfig.port));
    socketChannel = SocketChannel.open();
    socketChannel.socket().setKeepAlive(true);
    // Protect runs before connect so the socket's own traffic is not routed into the tun.
    if (!vpnService.protect(socketChannel.socket()))
      throw new IllegalStateException("Cannot protect the tunnel");
    // The connect runs in blocking mode, so it returns true on success and throws on failure.
    if(socketChannel.connect(address)) {
      socketChannel.configureBlocking(false);
      if (connectionConfig.proxyEnabled) {
        Logger.info(TAG, "Connecting via proxy.");
        writeProxyHandshake();
      }
      return true;
    }
    return false;
  }
  
  /**
   * true keeps the tun pieces. Otherwise each one is closed and nulled, so later tun reads and
   * writes throw on the null descriptor instead of reopening. The socket is closed in both cases.
   */
  public synchronized void closeStreams(boolean isTunnelClosed) {
    if (!isTunnelClosed) {
      Utils.closeQuietly(tunChannel);
      tunChannel = null;
      Utils.closeQuietly(tunInputStream);
      tunInputStream = null;
      Utils.closeQuietly(tunOutput);
      tunOutput = null;
      Utils.closeQuietly(tunDescriptor);
      tunDescriptor = null;
    }
    Utils.closeQuietly(socketChannel);
    socketChannel = null;
  }
  
  public synchronized int readSocket(ByteBuffer buffer) throws IOException {
    if(Objects.isNull(socketChannel))
      throw new IOException("tunnel: read error");
    int result = socketChannel.read(buffer);
    if (result > 0) {
      Logger.info(TAG, "VPN socket received bytes : " + result);
    } else if (result == -1) {
      // End of stream is reported as 0 here, unlike readTun, so callers see a closed socket as an
      // empty read.
      return 0;
    }
    return result;
  }
  
  /**
   * Writes the whole buffer; the socket is non-blocking, so this loops until all is written.
   */
  public synchronized void writeSocket(ByteBuffer buffer) throws IOException {
    if(Objects.isNull(socketChannel))
      throw new IOException("tunnel: write error");
    while (buffer.hasRemaining())
      socketChannel.write(buffer);
  }
  
  /**
   * The output stream on the descriptor is opened on first use. Each call writes data[position,
   * position+length) and flushes it.
   */
  public synchronized void writeTun(byte[] data, int position, int length) throws IOException {
    if (Objects.isNull(tunOutput)) {
      if (Objects.isNull(tunDescriptor))
          throw new IOException("tun: write error 1 - null tun interface");
      FileDescriptor descriptor = tunDescriptor.getFileDescriptor();
      if (!descriptor.valid())
        throw new IOException("tun: write error 2 - Invalid in fd");
      tunOutput = new FileOutputStream(descriptor);
    }
    this.tunOutput.write(data, position, length);
    this.tunOutput.flush();
  }
  
  /**
   * Not synchronized. A close failure is printed and swallowed.
   */
  public void closeNativeSink() {
    try {
      if (dataSink != null)
        dataSink.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
