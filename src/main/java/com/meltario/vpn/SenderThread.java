/*
 * Worker that reads outgoing packets from the tun interface and passes them, with app uid and
 * source port, to the native data sink. It shares its session and controller with a receiver
 * worker attached alongside it, and forwards SEND_AUTH and RELEASE to that receiver so both sides
 * start and stop together. SEND_DATA requeues itself after each attempt, forming the send loop.
 */
package com.meltario.vpn;

import android.os.Message;

import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.freewaysdk.android.NativeDataSink;
import com.meltario.vpn.eligibility.VpnData;

import java.io.IOException;
import java.nio.ByteBuffer;

class SenderThread extends PacketWorker {

	private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "SenderThread");

	/**
	 * Separate 1500-byte direct buffer for tun reads, so one read fills at most 1500 bytes.
	 */
	private ByteBuffer packetBuffer2 = ByteBuffer.allocateDirect(1500);

	private PacketWorker receiver;
	private VpnController.ConnectionAuthenticator authState;

	public SenderThread(VpnController.ConnectionAuthenticator authState,
			PacketWorker receiver) {
		super("sender");
		this.receiver = receiver;
		this.authState = authState;
	}

	/**
	 * The receiver works on the same session, so it is attached with the sender.
	 */
	@Override
	void attach(VpnInterface session, VpnController outputSink) {
		super.attach(session, outputSink);
		receiver.attach(session, outputSink);
	}

	/**
	 * Returns 0 without reading when no data sink is set; the short length holds any read up to
	 * the 1500-byte buffer.
	 */
	private int sendPacket() throws IOException {

		short payloadLen = 0;

		NativeDataSink passer = dataSink;
		
		if (passer != null) {
			packetBuffer2.clear();

			payloadLen = (short) session.readTun(packetBuffer2);

			if (payloadLen > 0) {
				packetBuffer2.flip();
				
				PacketInfo packetInfo = readPacket(packetBuffer2, true);
				
				int appUid = packetInfo.getUid();
				boolean isProtectedApp = isUidAllowed(appUid);				
				// DNS traffic (port 53) is never treated as an app packet
				if (isProtectedApp && ((packetInfo.getDestPort() == 53))) {					
					isProtectedApp = false;
				}
							
				String logLine = String
						.format("appUID=[%d], protocol=[%d], isSupportedAppPacket=[%s], srcAddr=[%s], srcPort=[%d], destAddr=[%s], destPort=[%d]",
								packetInfo.getUid(), packetInfo.getProtocol(), isProtectedApp,
								packetInfo.getSourceAddress(), packetInfo.getSourcePort(),
								packetInfo.getDestAddress(), packetInfo.getDestPort());			

		
				Logger.info(TAG, logLine);
	 
				// With DNS handling enabled the parsed uid is kept, with -1 mapped to 0; with it
				// disabled every packet is passed with uid 0.
				appUid = VpnData.isDnsEnabled() ? (appUid != -1 ? appUid : 0)
						: 0;
				dataSink.passData(appUid, packetInfo.getSourcePort(), packetBuffer2,
						payloadLen, isProtectedApp);
			} 
		} 
		return payloadLen;
	}

	public boolean handleMessage(Message msg) {

		try {

			switch (PacketWorker.actions[msg.what]) {

			case SEND_DATA:
				if (msg.obj == null) {
					// SEND_DATA is requeued with arg 0 after a packet was sent, and with 1 when
					// nothing was read or a message object was supplied.
					int sentCount = sendPacket();
					sendAction(VpnEvent.SEND_DATA, null,
							(sentCount > 0) ? 0 : 1);

				} else {
					sendAction(VpnEvent.SEND_DATA, null, 1);
				}
				break;
	
			case SEND_AUTH:
				// The receiver reads the reply, then polls for data until authenticated.
				receiver.sendAction(VpnEvent.RECV_AUTH, null, 0);
				receiver.sendAction(VpnEvent.RECV_DATA, null, 0);
				return super.handleMessage(msg);

			case RELEASE:
				receiver.sendAction(VpnEvent.RELEASE, null, 0);
				return super.handleMessage(msg);

			default:

				return super.handleMessage(msg);
			}

		} catch (IOException e) {
			// A tun or sink failure disconnects the session and reports send_failed; SEND_DATA is
			// not requeued, which ends the send loop.
			e.printStackTrace();
			
			outputSink.disconnect(false);
			MainThreadHandler.postEmptyMessage(Messages.send_failed);

		}

		return true;
	}

	
}
