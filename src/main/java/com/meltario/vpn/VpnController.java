/*
 * Drives one VPN session from a dedicated handler thread: connect and disconnect requests become
 * Messages whose what is a VpnEvent ordinal, dispatched by VpnMessageCallback. connectTunnel opens
 * the server socket through VpnInterface and has the authenticator queue SEND_AUTH on the sender
 * thread; when the interface is reported ready, ConnectionAuthenticator configures the tun and
 * calls onVpnConnected, which wires native callbacks and settings and starts statistics.
 * stopTunnel undoes this and moves the observable state through DISCONNECTING to IDLE. The static
 * fields are shared by every instance.
 */
package com.meltario.vpn;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.binding.Injector;
import app.binding.Observables;
import app.context.AppContext;
import net.jalvovia.client.HttpSocketExecutor;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.launcher.vpn.impl.ReconnectLauncher;
import com.meltario.freewaysdk.android.NativeDataSink;
import com.meltario.vpn.api.InitializationStateManager;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;
import com.meltario.vpn.eligibility.BooleanCallback;
import com.meltario.vpn.eligibility.SessionConfig;
import com.meltario.vpn.eligibility.VpnData;

public class VpnController implements NativeDataSink.NativeErrorCallback {
  
  static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "VpnController");
  private static Context appContext;
  private final HandlerThread handlerThread;
  final Handler handler;
  private final Handler mainHandler;
  /**
   * The receiver and the sender wrapped around it share one authenticator, and setTunnelFlags
   * keeps their active and running flags equal.
   */
  private final PacketWorker baseTunnel;
  private final Handler.Callback messageCallback;
  final PacketWorker wrappedTunnel;
  protected StatsUploadManager vpnImplA;
  private StatsUploadManager2 vpnImplB;
  private StatsCollector vpnImplC;
  Observables.Value<VpnState> connectionState;
  VpnInterface vpnInterface;
  ConnectionParams tunnelConfig;
  private static SessionConfig connectionListener;
  private String sessionName;
  final ConnectionAuthenticator authenticator;
  private static SessionState connectionConfig;
  private FeedCategory callback;
  static BooleanCallback tunnelListener;
  /**
   * autoReconnect acts only while this equals START_CONNECTION.
   */
  private ConnectionAction connectionInfo = ConnectionAction.NO_INFO;
  /**
   * Last event passed to sendMessage, used there to drop an immediate repeat of the same event.
   */
  private VpnEvent lastAction;
  /**
   * Cached VpnEvent.values(), indexed by ordinal, the same encoding sendMessage puts in msg.what.
   */
  static VpnEvent[] actionValues = VpnEvent.values();
  boolean authenticated;
  
  /**
   * The HandlerThread starts at once and owns all queued events. The no-argument Handler binds to
   * the calling thread's Looper, so construction needs a Looper thread. Exactly one stats
   * component is fetched, chosen by VpnData flags in the same order that start and stop later
   * test.
   */
  public VpnController() {
    messageCallback = new VpnMessageCallback(this);
    appContext = AppContext.getContext();
    handlerThread = new HandlerThread("Vpn Connection Thread");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper(), messageCallback);
    mainHandler = new Handler();
    authenticator = new ConnectionAuthenticator();
    baseTunnel = new ReceiverThread(authenticator);
    wrappedTunnel = new SenderThread(authenticator, baseTunnel);
    connectionState = Observables.create(Observables.EqualityMode.DEFAULT);
    connectionState.set(VpnState.IDLE, VpnState.IDLE);
    if (VpnData.isStatusReady()) {
      vpnImplA = Injector.get(StatsUploadManager.class);
    } else if(VpnData.isServiceMode()) {
      vpnImplB = Injector.get(StatsUploadManager2.class);
    } else {
      vpnImplC = Injector.get(StatsCollector.class);
    }
  }
  
  /**
   * The native error callback is unregistered before the sink closes, so errors raised by closing
   * no longer reach onNativeError. releaseResources(false) then closes both the tun and the
   * socket. The listener then hears false, and the service reference and init state are cleared.
   */
  final void stopTunnel() {
    unregisterNativeCallback();
    if (vpnInterface != null) {
      Logger.info(TAG,"NativeDataSinkclose enter");
      vpnInterface.closeNativeSink();
      Logger.info(TAG,"NativeDataSinkclose exit");
    }
    releaseResources(false);
    connectionState.set(VpnState.DISCONNECTING, VpnState.DISCONNECTING);
    if (VpnData.isStatusReady()) {
      if(vpnImplA != null) {
        vpnImplA.stopCollection();
      }
    } else if(VpnData.isServiceMode()) {
      if(vpnImplB != null) {
        vpnImplB.stopCollection();
      }
    } else {
      if(vpnImplC != null) {
        vpnImplC.stop();
      }
    }
    connectionState.set(VpnState.IDLE, VpnState.IDLE);
    if (tunnelListener != null) {
      tunnelListener.onResult(false);
    }
  
    HttpSocketExecutor.setVpnService(null);
    InitializationStateManager.setInitState(InitializationStateManager.InitState.UNINITIALIZED);
  }
  
  /**
   * Runs after the tun is configured. The native setters need vpnInterface's data sink, and each
   * one logs and skips when the sink is missing.
   */
  final void onVpnConnected() {
    Logger.info(TAG, "onVpnConnected");
    registerNativeCallback();
    applyVpnSettings();
    if (VpnData.isStatusReady()) {
      if(vpnImplA != null) {
        vpnImplA.startCollection();
      }
    } else if(VpnData.isServiceMode()) {
      if(vpnImplB != null) {
        vpnImplB.startCollection();
      }
    } else {
      if(vpnImplC != null) {
        vpnImplC.start();
      }
    }
    SessionReporter.setEnabled(true);
    SessionReporter.report(true);
    if (connectionListener != null) {
      connectionListener.setActive(true);
    }
  }
  
  private void registerNativeCallback() {
    if (vpnInterface != null) {
      final NativeDataSink nativeDataSink = vpnInterface.getDataSink();
      if (nativeDataSink != null) {
        nativeDataSink.registerNativeErrorCallback(this);
      }
    }
  }
  
  final void scheduleTripCheck() {
    // Posts TRIP_VPN_CONNECTION with obj false 10 s later, directly on the handler, so it bypasses
    // sendMessage's repeat check.
    final Message msg = handler.obtainMessage(VpnEvent.TRIP_VPN_CONNECTION.ordinal(), false);
    handler.sendMessageDelayed(msg, 10000L);
  }
  
  private void applyVpnSettings() {
    setSponsoredUids();
    setBlockNotAllowedTraffic();
    setAlwaysAllowedUids();
    // When tunnel use is not allowed, SEND_DATA is queued on the sender with 1L as its argument.
    if (!VpnData.isTunnelAllowed()) {
      wrappedTunnel.sendAction(VpnEvent.SEND_DATA, null, 1L);
    }
  }
  
  private void unregisterNativeCallback() {
    if (vpnInterface != null) {
      final NativeDataSink nativeDataSink = vpnInterface.getDataSink();
      if (nativeDataSink != null) {
        nativeDataSink.unRegisterNativeErroCallback();
      }
    }
  }
  
  /**
   * Acts only when the tunnel is allowed; the native call is static, so the sink check only serves
   * as a readiness guard.
   */
  public void setSponsoredUids() {
    if(VpnData.isTunnelAllowed()) {
      if(vpnInterface != null) {
        if(vpnInterface.getDataSink() != null ) {
          NativeDataSink.nativeSetSponsoredUids(VpnData.getRouteKeys());
        } else {
          Logger.info(TAG,"setSponsoredUidsToNative=> nativeDataSink instance is null so not able to set sponsoredUidArr");
        }
      } else {
        Logger.info(TAG,"setSponsoredUidsToNative=> mVpnIface instance is null so not able to set sponsoredUidArr");
      }
    }
  }
  
  /**
   * The network of the last eligibility check, or else the one the app gave VpnBase.setVpnListener.
   */
  public static SessionState getConnectionConfig() {
    return connectionConfig != null ? connectionConfig : VpnBase.getVpnListener();
  }
  
  public FeedCategory getCallback() {
    return callback;
  }
  
  public VpnState getConnectionState() {
    return connectionState.get();
  }
  
  public boolean isConnected() {
    return connectionState.get() == VpnState.CONNECTED;
  }
  
  public void setAlwaysAllowedUids() {
    if(vpnInterface != null ) {
      if(vpnInterface.getDataSink() != null) {
        NativeDataSink.nativeSetAlwaysAllowedUids(VpnData.getExcludedUids());
      } else {
        Logger.info(TAG,"setAlwaysAllowedUids=> nativeDataSink instance is null so not able to set alwaysAllowedUidsArr");
      }
    } else {
      Logger.info(TAG,"setAlwaysAllowedUids=> mVpnIface instance is null so not able to set alwaysAllowedUidsArr");
    }
  }
  
  public void setBlockNotAllowedTraffic() {
    if(vpnInterface != null) {
      if( vpnInterface.getDataSink() != null ) {
        // The native block-other-traffic flag is taken from VpnData.isReconnectEnabled.
        boolean aBoolean = VpnData.isReconnectEnabled();
        NativeDataSink.nativeBlockNotAllowedTraffic(aBoolean);
      } else {
        Logger.info(TAG,"setIsNeedToBlockOtherApp=> nativeDataSink instance is null so not able to set isNeedToBlockOtherApp var");
      }
    } else {
      Logger.info(TAG,"setIsNeedToBlockOtherApp=> mVpnIface instance is null so not able to set isNeedToBlockOtherApp var");
    }
  }
  
  /**
   * Reconnects only for reason false with the network up and connectionInfo at START_CONNECTION,
   * after dropping any queued DISCONNECT_VPN.
   */
  final void autoReconnect(boolean reason) {
    if (!reason && ConnectivityUtil.isConnected() && connectionInfo == ConnectionAction.START_CONNECTION) {
      Logger.info(TAG, "Auto reconnecting.");
      handler.removeMessages(VpnEvent.DISCONNECT_VPN.ordinal());
  
      final Context context = appContext;
      
      // When DNS and debug mode are both on, ReconnectLauncher handles the restart and the service
      // intent is not sent.
      if (VpnData.isDnsEnabled() && VpnData.isDebugMode()) {
        new ReconnectLauncher(context);
        return;
      }
  
      final Intent intent = VpnService.prepare(context);
      // A non-null prepare result means user consent is still needed, which a background path
      // cannot show, so the reconnect is silently abandoned.
      if (intent != null) return;
      String packageName = context.getPackageName();
      // Extras are keyed by package name: for package p they are p.ADDRESS, p.PORT and p.SECRET.
      Intent serviceIntent = new Intent(context, FreeDataVpnService.class)
          .putExtra(packageName + ".ADDRESS", VpnData.getVpnHost())
          .putExtra(packageName + ".PORT", VpnData.getVpnPort())
          .putExtra(packageName + ".SECRET", VpnData.getVpnUser());
  
      Logger.info(TAG, "Starting Service");
      context.startService(serviceIntent);
    }
  }
  
  /**
   * true keeps the tun descriptor and closes only the socket; false closes both. RELEASE is always
   * queued on the sender, and the session is reported stopped before reporting is switched off.
   */
  public void releaseResources(boolean isTunnelClosed) {
    if (vpnInterface != null)
      vpnInterface.closeStreams(isTunnelClosed);
    wrappedTunnel.sendAction(VpnEvent.RELEASE, null, 0L);
    SessionReporter.report(false);
    SessionReporter.setEnabled(false);
  }
  
  /**
   * Goes through sendMessage, so the reason rides as a boxed Boolean in msg.obj, and a second
   * disconnect right after the first is dropped.
   */
  public void disconnect(boolean reason) {
    sendMessage(VpnEvent.DISCONNECT_VPN, reason);
  }
  
  @Override
  public void onNativeError() {
    // Native failures always disconnect with reason true.
    disconnect(true);
  }
  
  public void addStateListener(Observables.ValueObserver<VpnState> observer) {
    connectionState.addObserver2(observer);
  }
  
  public void sendMessage(VpnEvent action, Object object) {
    // The repeat check ignores the payload: disconnect(true) followed by disconnect(false) sends
    // only the first, because both are DISCONNECT_VPN.
    if (lastAction != null && lastAction == action) {
      return;
    }
    lastAction = action;
    final Message msg = Message.obtain(handler);
    msg.what = action.ordinal();
    if (object != null) {
      msg.obj = object;
    }
    msg.sendToTarget();
  }
  
  /**
   * Needs vpnInterface and tunnelConfig already set. reload false first attaches the sender to the
   * interface and this controller. Any exception from connectSocket, including a refused protect,
   * counts as failure. That posts connection_failed to the main thread, sets FAILED and resets
   * init state.
   */
  public void connectTunnel(boolean reload) {
    if (!reload) {
      wrappedTunnel.attach(vpnInterface, this);
    }
    boolean result = false;
    try {
      result = vpnInterface.connectSocket(tunnelConfig);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (result) {
      Logger.info(TAG, "Tunnel Created Successfully.");
      authenticator.sendAuthRequest();
      return;
    }
    Logger.info(TAG, "Tunnel Creation failed. Vpn Connection failed.");
    MainThreadHandler.postEmptyMessage(Messages.connection_failed);
    connectionState.set(VpnState.FAILED, VpnState.FAILED);
    HttpSocketExecutor.setVpnService(null);
    InitializationStateManager.setInitState(InitializationStateManager.InitState.UNINITIALIZED);
  }
  
  /**
   * Null params turn a connect request into disconnect(false); otherwise the params travel as the
   * message payload.
   */
  public void connect(ConnectionParams connectionParams, String sessionName) {
    if (connectionParams != null) {
      this.sessionName = sessionName;
      sendMessage(VpnEvent.CONNECT_VPN_CONFIG, connectionParams);
      return;
    }
    disconnect(false);
  }
  
  public void setCallback(FeedCategory mCallback) {
    callback = mCallback;
  }
  
  public void setConnectionConfig(SessionState connectionConfig) {
    VpnController.connectionConfig = connectionConfig;
  }
  
  public void setTunnelFlags(boolean active, boolean running) {
    wrappedTunnel.active = active;
    wrappedTunnel.running = running;
    baseTunnel.active = active;
    baseTunnel.running = running;
  }
  
  /** @noinspection ALL*/
  public class ConnectionAuthenticator {
    
    private boolean connectionEstablished;
    
    public ConnectionAuthenticator() {
      this.connectionEstablished = false;
    }
    
    /**
     * Unless the controller is already authenticated, the flag is cleared so the next ready signal
     * configures the tun again. The token comes from tunnelConfig.
     */
    public void sendAuthRequest() {
      if (!authenticated) {
        this.connectionEstablished = false;
      }
      wrappedTunnel.sendAction(VpnEvent.SEND_AUTH, tunnelConfig.authToken, 0L);
    }
    
    public boolean isAuthenticated() {
      return connectionEstablished;
    }
    
    /**
     * Clears the pending TIMEOUT first. A reconnect with the flag still false skips configureTun
     * and takes the failure path. A reconnect with the flag true reruns onVpnConnected without
     * touching the tun. A configureTun exception leaves the flag false, which leads to
     * disconnect(false) and UNINITIALIZED.
     */
    public boolean handleInterfaceReady(final String ip, final boolean reconnect) {
      handler.removeMessages(VpnEvent.TIMEOUT.ordinal());
      if(!reconnect && !connectionEstablished) {
        try {
          connectionEstablished = vpnInterface.configureTun(ip, tunnelConfig.host);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (connectionEstablished) {
        Logger.info(TAG, "Connection Successful.");
        Logger.info(TAG, "New interface: " + ip);
        onVpnConnected();
        InitializationStateManager.setInitState(InitializationStateManager.InitState.INITIALIZED);
        return connectionEstablished;
      }
      Logger.error(TAG, "Authentication failed");
      disconnect(false);
      InitializationStateManager.setInitState(InitializationStateManager.InitState.UNINITIALIZED);
      return connectionEstablished;
    }
  }
  
  public enum ConnectionAction {
    START_CONNECTION, 
    STOP_CONNECTION, 
    REMOVE_CONNECTION, 
    CREATE_CONNECTION, 
    NO_INFO
  }
}
