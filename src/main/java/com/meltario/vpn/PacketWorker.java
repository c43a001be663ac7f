package com.meltario.vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.system.OsConstants;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.freewaysdk.android.NativeDataSink;
import com.meltario.vpn.eligibility.VpnData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * Base of the packet pump threads (SenderThread, ReceiverThread). Each worker runs its own looper
 * and handles the VpnEvent actions posted to it with sendAction; a handler that wants to poll again
 * posts its action to itself with a delay. Packets follow the tunnel's framing: a control packet
 * starts with a 0 byte, and while packets carry their length (active) each one is preceded by a
 * 2-byte length.
 */
abstract class PacketWorker extends HandlerThread implements Handler.Callback {

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "PacketWorker");
    static final VpnEvent[] actions = VpnEvent.values();
    /** How long the controller waits for the reply to the authentication. */
    private static final long AUTH_TIMEOUT_MILLIS = 20000L;

    /** Large enough for any length the 2-byte header can give. */
    final ByteBuffer packetBuffer = ByteBuffer.allocate(0xFFFF);
    final ByteBuffer lengthBuffer = ByteBuffer.allocate(2);
    private final Handler handler;
    VpnInterface session;
    VpnController outputSink;
    NativeDataSink dataSink;
    StatsUploadManager primaryProvider;
    StatsUploadManager2 secondaryProvider;
    StatsCollector fallbackProvider;
    /** Packets carry a 2-byte length (VpnData.isAutoConnect, the "addPacketLength" setting). */
    boolean active;
    /** Packets are parsed for their app's uid (VpnData.isDnsEnabled). */
    boolean running;
    /** 8 bytes of each received length are left out of the usage counted. */
    boolean rawMode;

    PacketWorker(String name) {
        super(name);
        start();
        handler = new Handler(getLooper(), this);
    }

    /**
     * Points the worker at the session's interface and data sink, and at the stats component of the
     * current mode, the one InstallComponentsTask bound.
     */
    void attach(VpnInterface session, VpnController outputSink) {
        this.session = session;
        this.outputSink = outputSink;
        this.dataSink = session.getDataSink();
        if (VpnData.isStatusReady()) {
            primaryProvider = Injector.get(StatsUploadManager.class);
        } else if (VpnData.isServiceMode()) {
            secondaryProvider = Injector.get(StatsUploadManager2.class);
        } else {
            fallbackProvider = Injector.get(StatsCollector.class);
        }
    }

    final void sendAction(VpnEvent action, Object object, long delayMillis) {
        handler.sendMessageDelayed(handler.obtainMessage(action.ordinal(), object), delayMillis);
    }

    /**
     * SEND_AUTH writes the token as a control packet and gives the server AUTH_TIMEOUT_MILLIS to
     * answer before the controller times out; a failed write disconnects. RELEASE ends the polling
     * and the wait for the answer; actions queued after it, such as a new SEND_AUTH, still run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (actions[msg.what]) {
            case SEND_AUTH:
                try {
                    byte[] token = (byte[]) msg.obj;
                    ByteBuffer packet = ByteBuffer.allocate(token.length + 3);
                    if (active) {
                        packet.putShort((short) (token.length + 1));
                    }
                    packet.put((byte) 0).put(token).flip();
                    session.writeSocket(packet);
                    outputSink.handler.sendEmptyMessageDelayed(VpnEvent.TIMEOUT.ordinal(), AUTH_TIMEOUT_MILLIS);
                } catch (IOException e) {
                    Logger.error(TAG, "sending the authentication failed: " + e);
                    outputSink.disconnect(false);
                    MainThreadHandler.postEmptyMessage(Messages.send_failed);
                }
                break;
            case RELEASE:
                handler.removeMessages(VpnEvent.SEND_DATA.ordinal());
                handler.removeMessages(VpnEvent.RECV_DATA.ordinal());
                handler.removeMessages(VpnEvent.RECV_AUTH.ordinal());
                if (outputSink != null) {
                    outputSink.handler.removeMessages(VpnEvent.TIMEOUT.ordinal());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * True for the uid of a sponsored app, one that has a content in the route map.
     */
    final boolean isUidAllowed(int uid) {
        return VpnData.getRouteMap() != null && VpnData.getRouteMap().containsKey(uid);
    }

    /**
     * Reads the IPv4 or IPv6 header of the packet from position 0, without moving the buffer. The
     * uid is looked up only when running, for TCP and UDP, and is -1 when it is unknown; outgoing
     * tells whether this app's end is the source.
     */
    final PacketInfo readPacket(ByteBuffer packet, boolean outgoing) {
        PacketInfo info = new PacketInfo();
        if (packet.limit() < 20) {
            return info;
        }
        int version = (packet.get(0) >> 4) & 0x0F;
        int addressLength;
        int addressOffset;
        int headerLength;
        if (version == 6 && packet.limit() >= 40) {
            info.protocol = packet.get(6) & 0xFF;
            addressLength = 16;
            addressOffset = 8;
            headerLength = 40;
        } else {
            info.protocol = packet.get(9) & 0xFF;
            addressLength = 4;
            addressOffset = 12;
            headerLength = (packet.get(0) & 0x0F) * 4;
        }
        byte[] source = new byte[addressLength];
        byte[] destination = new byte[addressLength];
        for (int i = 0; i < addressLength; i++) {
            source[i] = packet.get(addressOffset + i);
            destination[i] = packet.get(addressOffset + addressLength + i);
        }
        try {
            info.sourceAddress = InetAddress.getByAddress(source);
            info.destAddress = InetAddress.getByAddress(destination);
        } catch (UnknownHostException e) {
            return info;
        }
        boolean ports = info.protocol == Protocol.TCP.getNumber() || info.protocol == Protocol.UDP.getNumber();
        if (ports && packet.limit() >= headerLength + 4) {
            info.sourcePort = packet.getShort(headerLength) & 0xFFFF;
            info.destPort = packet.getShort(headerLength + 2) & 0xFFFF;
            if (running) {
                info.uid = getOwnerUid(info, outgoing);
            }
        }
        return info;
    }

    private static int getOwnerUid(PacketInfo info, boolean outgoing) {
        Context context = AppContext.getContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || context == null) {
            return -1;
        }
        InetSocketAddress source = new InetSocketAddress(info.sourceAddress, info.sourcePort);
        InetSocketAddress destination = new InetSocketAddress(info.destAddress, info.destPort);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int protocol = info.protocol == Protocol.TCP.getNumber() ? OsConstants.IPPROTO_TCP : OsConstants.IPPROTO_UDP;
        return outgoing ? manager.getConnectionOwnerUid(protocol, source, destination)
                : manager.getConnectionOwnerUid(protocol, destination, source);
    }

    /**
     * Header fields of one packet.
     */
    static class PacketInfo {
        int uid = -1;
        int protocol;
        InetAddress sourceAddress;
        int sourcePort;
        InetAddress destAddress;
        int destPort;

        int getUid() {
            return uid;
        }

        int getProtocol() {
            return protocol;
        }

        String getSourceAddress() {
            return sourceAddress != null ? sourceAddress.getHostAddress() : null;
        }

        int getSourcePort() {
            return sourcePort;
        }

        String getDestAddress() {
            return destAddress != null ? destAddress.getHostAddress() : null;
        }

        int getDestPort() {
            return destPort;
        }
    }
}
