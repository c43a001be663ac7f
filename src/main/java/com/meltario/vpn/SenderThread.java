package com.meltario.vpn;

import android.os.Message;

import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.sdk.common.messages.UploadCallbacks;
import com.meltario.freewaysdk.android.NativeDataSink;
import com.meltario.vpn.eligibility.VpnData;

import java.io.IOException;
import java.nio.ByteBuffer;

class SenderThread extends PacketWorker {

	private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "SenderThread");

	private ByteBuffer packetBuffer2 = ByteBuffer.allocateDirect(1500);

	private PacketWorker receiver;
	private VpnController.ConnectionAuthenticator authState;

	public SenderThread(VpnController.ConnectionAuthenticator authState,
			PacketWorker receiver) {
		super("sender");
		this.receiver = receiver;
		this.authState = authState;
	}

	
	private int sendPacket() throws IOException {

		short payloadLen = 0;

		NativeDataSink passer = dataSink;
		
		if (passer != null) {
			packetBuffer2.clear();

			payloadLen = (short) session.readOutgoing(packetBuffer2);

			if (payloadLen > 0) {
				packetBuffer2.flip();
				
				CampaignInfo packetInfo = readPacket(packetBuffer2, true);
				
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
					int sentCount = sendPacket();
					sendAction(VpnEvent.SEND_DATA, null,
							(sentCount > 0) ? 0 : 1);

				} else {
					sendAction(VpnEvent.SEND_DATA, null, 1);
				}
				break;
	
			default:

				return super.handleMessage(msg);
			}

		} catch (IOException e) {
			e.printStackTrace();
			
			outputSink.disconnect(false);
			MainThreadHandler.postEmptyMessage(UploadCallbacks.send_failed);

		}

		return true;
	}

	
}
