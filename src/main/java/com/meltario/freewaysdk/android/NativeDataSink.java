/*
 * Bridges a VPN tunnel to a native packet engine. init creates two pipes, stores the VpnService
 * and the tunnel descriptor, hands that descriptor to native init and returns one end of each pipe
 * to the caller; close tears all of these down. Per-app usage comes back as Feed records through
 * collectData. Uid-to-app lookups, native error reports and socket protection go through
 * registered callbacks and the stored service. The static mLock serializes usage collection
 * against close, so a collection cannot overlap native teardown.
 */
package com.meltario.freewaysdk.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;

import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.freewaysdk.android.utils.AppInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class NativeDataSink {
    /**
     * Passed as the collect-data path to native init on every session, whatever isSponsored is.
     */
    public static final String NonSponsoredCollectFileName = "/data/data/com.example.vpn/collect_nonsponsored_data.txt";

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "NativeDataSink");
    public static final int MTU_SIZE = 1500;

    private VpnService mService;
    private ConnectivityManager mConnectivityManager;

    public interface NativeErrorCallback{
        void onNativeError();
    }

    private static AppInfoProvider mAppInfoCallback;

    /**
     * Static, so collectData and close on any instance share this one lock.
     */
    private static Object mLock = new Object();
    private ParcelFileDescriptor mTunFd;
    private ParcelFileDescriptor[] mTunRx;
    private ParcelFileDescriptor[] mTunTx;
    private NativeErrorCallback mNativeErroCallback;

    private static native void nativeInit ();
    private native void nativeClose();

    /**
     * The Java init overload below passes the same tunnel descriptor for both tunFdRX and tunFdTX.
     */
    public native void init(int tunFdRX, int tunFdTX, int vpnTunMtu, String collectDataFilePath, int dumpLevel, boolean service);
    public native void setNetworkInfo(boolean connected, boolean connHasChanged, int mcc, int mnc);
    public native void passData(int pktSize, int eDir, ByteBuffer data, int dataSize, boolean isSponsored);
    public native static void nativeSetSponsoredUids(int[] uids);
    public native static void nativeSetAlwaysAllowedUids(int[] uids);
    public native static void nativeBlockNotAllowedTraffic(boolean block);
    public native static Feed[] collectUsage();

    /**
     * Without an app context mConnectivityManager stays null, and getConnectionOwnerUid then logs
     * an error and returns -1.
     */
    public NativeDataSink(){
        Context context = AppContext.getContext();
        if(context!=null){
            mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * Holds the static lock so a usage pull never runs while close is shutting the native side
     * down.
     */
    public static Feed[] collectData(){
        synchronized (mLock) {
            return collectUsage();
        }
    }

    /**
     * One usage record: a uid with int transmitted and received byte counts, plus the WWAN,
     * roaming, MCC and MNC details of the network it was counted on.
     */
    public static class Feed {
        public int uid;
        public int tbytes;
        public int rbytes;
        public boolean m_bIsWwan;
        public boolean m_bIsRoaming;
        public int m_nMcc;
        public int m_nMnc;

        public Feed(int u, int tx, int rx, boolean bIsWwan, boolean bIsRoaming, int nMcc, int nMnc) {
            uid = u;
            tbytes = tx;
            rbytes = rx;
            m_bIsWwan = bIsWwan;
            m_bIsRoaming = bIsRoaming;
            m_nMcc = nMcc;
            m_nMnc = nMnc;
        }
    }

    public interface AppInfoProvider{
        AppInfo getAppInfo(int uid);
    }

    /**
     * Reads the static provider once into a local, so an unregister between the null check and the
     * call cannot leave it calling a null provider; returns null when none is registered.
     */
    public static AppInfo getAppInfo(int uid){
        AppInfo appInfo = null;
        AppInfoProvider provider = mAppInfoCallback;
        if(provider!=null){
            appInfo = provider.getAppInfo(uid);
        }
        return appInfo;
    }

    /**
     * getConnectionOwnerUid
     *
     * @param localAddress
     * @param localPort
     * @param remoteAddress
     * @param remotePort
     * @param isTcp         whether TCP or UDP socket
     *
     * @return returns the Uid of the application whose socket request triggered VPN to send the given
     * packet through the VPN interface.
     */
    private int getConnectionOwnerUid(String localAddress, int localPort, String remoteAddress, int remotePort, boolean isTcp) {
        // ConnectivityManager.getConnectionOwnerUid exists only from Android Q (API 29), so older
        // releases fall through to -1, as does a missing manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(mConnectivityManager != null){
            InetSocketAddress local = new InetSocketAddress(localAddress, localPort);
            InetSocketAddress remote = new InetSocketAddress(remoteAddress, remotePort);

            if (isTcp) {
                return mConnectivityManager.getConnectionOwnerUid(OsConstants.IPPROTO_TCP, local, remote);
            }
            else {
                return mConnectivityManager.getConnectionOwnerUid(OsConstants.IPPROTO_UDP, local, remote);
            }
            } else {
                Logger.error(TAG, "ConnectivityManager instance is null. This should not happen.");
            }
        }
        return -1;
    }

    private void nativeError() {
        Logger.info(TAG,"nativeError=> native error received so sending call to disconnect vpn. mNativeErroCallback is null: "+(mNativeErroCallback==null));
        // Copied to a local before the null check for the same reason as in getAppInfo; with no
        // callback the error is only logged.
        NativeErrorCallback callback = mNativeErroCallback;
        if(callback!=null){
            callback.onNativeError();
        }
    }

    /**
     * Uses the service stored by init, so it must not run before init; VpnService.protect keeps
     * this socket's traffic out of the tunnel.
     */
    private boolean protect(int socket) {
        return mService.protect(socket);
    }

    public static void registerAppInfoCallback(AppInfoProvider provider){
        mAppInfoCallback = provider;
    }

    public static void unRegisterAppInfoCallback(){
        mAppInfoCallback = null;
    }

    /**
     * Requires a prior init, since every descriptor closed here is assigned there; the native side
     * is closed first, under the shared lock, before its descriptors are released.
     */
    public void close() throws IOException {
        synchronized (mLock){
            nativeClose();
            mTunFd.close();
            mTunRx[0].close();
            mTunRx[1].close();
            mTunTx[0].close();
            mTunTx[1].close();
        }
    }

    /**
     * createPipe returns {read end, write end}, so the caller gets the read end of the TX pipe and
     * the write end of the RX pipe, while the other two ends stay here until close. mService and
     * mTunFd are set only after both pipes exist, so a failing createPipe leaves them unchanged.
     */
    public ParcelFileDescriptor[] init(VpnService service, ParcelFileDescriptor tunIn, int vpnTunMtu, int dumpLevel, boolean isSponsored) throws IOException {
        mTunRx = ParcelFileDescriptor.createPipe();
        mTunTx = ParcelFileDescriptor.createPipe();
        mService = service;
        mTunFd = tunIn;
        init(mTunFd.getFd(), mTunFd.getFd(), vpnTunMtu, NonSponsoredCollectFileName, dumpLevel, isSponsored);
        return new ParcelFileDescriptor[] {mTunTx[0], mTunRx[1]};
    }

    /**
     * Replaces any earlier callback; only one is held at a time.
     */
    public void registerNativeErrorCallback(NativeErrorCallback callback){
        mNativeErroCallback = callback;
    }

    public void unRegisterNativeErroCallback(){
        mNativeErroCallback = null;
    }
}
