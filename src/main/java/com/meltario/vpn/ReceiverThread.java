/*
 * Worker that reads traffic from the VPN session socket, writes it to the tun interface and
 * reports each read's byte count to one of three statistics collectors. Messages drive it:
 * RECV_AUTH reads the framed authentication reply and passes its text to the controller, while
 * RECV_DATA reads either a length-prefixed frame or a raw chunk depending on the active flag. Each
 * handled read queues the same action again, so receiving runs as a loop of messages until an I/O
 * error disconnects the session.
 */
package com.meltario.vpn;

import android.os.Message;

import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.vpn.eligibility.VpnData;

import java.io.IOException;

class ReceiverThread extends PacketWorker {
	
	private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "ReceiverThread");
	
	private VpnController.ConnectionAuthenticator authState;
	
	public ReceiverThread(VpnController.ConnectionAuthenticator authState) {
		super("receiver");
		this.authState = authState;
	}
	
	
	/**
	 * Reads one unframed chunk and, when it is non-empty, writes it to tun unless its first byte
	 * is zero, then reports its size. The collector is chosen by VpnData state: status ready goes
	 * to the primary queueTraffic, service mode to the secondary addDownload, and otherwise to the
	 * fallback recordDownload.
	 */
	private void readAndDispatch() throws IOException {
		packetBuffer.clear();
		int length = 0;

		length =session.readSocket(packetBuffer);
		packetBuffer.flip();

		if (length > 0) {

			if (packetBuffer.get(0) != 0) {
				
				session.writeTun((byte[]) packetBuffer.array(), (int) 0, (int) length);
			}
			
			if (VpnData.isStatusReady()) {
				
				// Copying the field to a local keeps the null check and the call on the same
				// reference.
				StatsUploadManager primary = primaryProvider;
				
				if (primary != null) {
					
					// The uid stays 0 unless running is set, in which case it comes from
					// readPacket on the received bytes.
					int uid = 0;
					if (running) {

					PacketInfo pkt = readPacket(packetBuffer, false);
					uid = pkt.getUid();
					}
					// In raw mode eight bytes are subtracted from the reported size, so a 108-byte
					// read is counted as 100.
					primary.queueTraffic(uid, rawMode == true ? length - 8 : length, outputSink.getCallback(), VpnController.getConnectionConfig());
				}
			} else if (VpnData.isServiceMode()) {
				
				StatsUploadManager2 secondary = secondaryProvider;
				
				if (secondary != null) {
					
					int uid = 0;
					if (running) {
						
					
					PacketInfo pkt = readPacket(packetBuffer, false);
					uid = pkt.getUid();
					}
					secondary.addDownload(uid, rawMode == true ? length - 8 : length, outputSink.getCallback(),  VpnController.getConnectionConfig());
				}
			} else {
				
				StatsCollector fallback = fallbackProvider;
				
				if (fallback != null) {
					
					int uid = 0;
					if (running) {
					
					PacketInfo pkt = readPacket(packetBuffer, false);
					uid = pkt.getUid();
									}
					fallback.recordDownload(uid, rawMode == true ? length - 8 : length, outputSink.getCallback(), VpnController.getConnectionConfig());
				}
			} 
		}
	}
	
	/**
	 * Reads the packet and extracts meta data info and packet data.
	 * 
	 * @return packet size, 0 if there is no more data.
	 * @throws IOException
	 */
	
	private int readFramedPacket() throws IOException {
		// A frame is a two-byte unsigned length followed by that many payload bytes; no header
		// bytes means no data and returns 0, while a single header byte throws.
		lengthBuffer.clear();
		
		int size = 0;
		
		int headerRead = session.readSocket(lengthBuffer);
		
		size += headerRead;

		lengthBuffer.flip();

		if (headerRead != 0) {
			if (headerRead != 2) {
				throw new IOException("Could not read complete length header.");
			}

			int length = Utils.readUnsignedShort(lengthBuffer);
			Logger.info(TAG, "receive length = " + length);
			packetBuffer.clear();
			// Limiting the buffer to the frame length stops socket reads at the frame boundary, so
			// bytes of the next frame stay unread.
			packetBuffer.limit(length);
			int remaining = length;
			
			while (remaining > 0) {
				int read = session.readSocket(packetBuffer);
				remaining -= read;
			}
			if (remaining < 0) {
				throw new IOException("Read outside frame boundary.");
			}
			// The statistics count the header too: a 100-byte frame gives size 102, reported as 94
			// in raw mode, while the method returns 100.
			size += length;
			packetBuffer.flip();

			if (VpnData.isStatusReady()) {
				
				StatsUploadManager primary = primaryProvider;
				
				if (primary != null) {
					
					int uid = 0;
					if (running) {

					PacketInfo pkt = readPacket(packetBuffer, false);
					uid = pkt.getUid();
					}
					primary.queueTraffic(uid, rawMode == true ? size - 8 : size, outputSink.getCallback(), VpnController.getConnectionConfig());
				}
			} else if (VpnData.isServiceMode()) {
				
				StatsUploadManager2 secondary = secondaryProvider;
				
				if (secondary != null) {
					
					int uid = 0;
					if (running) {
						
					
					PacketInfo pkt = readPacket(packetBuffer, false);
					uid = pkt.getUid();
					}
					secondary.addDownload(uid, rawMode == true ? size - 8 : size, outputSink.getCallback(),  VpnController.getConnectionConfig());
				}
			} else {
				
				StatsCollector fallback = fallbackProvider;
				
				if (fallback != null) {
					
					int uid = 0;
					if (running) {
					
					PacketInfo pkt = readPacket(packetBuffer, false);
					uid = pkt.getUid();
									}
					fallback.recordDownload(uid, rawMode == true ? size - 8 : size, outputSink.getCallback(), VpnController.getConnectionConfig());
				}
			}
			
			return length;
		}
		return 0;
	}
	
	public boolean handleMessage(Message msg) {

		boolean messageHandled = false;

		try {

			switch (PacketWorker.actions[msg.what]) {

			
				case RECV_DATA:
					// Before authentication the read is skipped but still marked handled, so
					// RECV_DATA keeps being requeued until authentication succeeds.
					if (authState.isAuthenticated() == false) {
						Logger.error(TAG, "Attemped to receive data in un-authenicated state.");
						
						messageHandled = true;
						break;
					}

					// With active set the socket carries length-prefixed frames; otherwise the raw
					// read below is used, which writes to tun itself.
					if (active) {
						
						int count = readFramedPacket();
						if (count > 0) {
							session.writeTun((byte[]) packetBuffer.array(), (int) 0, (int) count);
						}
						
						messageHandled = true;

					break;
				}
				
				readAndDispatch();
				messageHandled = true;
			

			break;
			
			case RECV_AUTH:
				
				int count = readFramedPacket();
				
				// An empty read marks the message handled so RECV_AUTH is polled again; a received
				// reply is not requeued, which ends the RECV_AUTH loop.
				if (count <= 0) {
					
					messageHandled = true;

				} else {
					
					// The first byte of the reply is skipped: a frame of count 5 yields the text
					// of bytes 1 to 4, trimmed.
					String msgStr = new String(packetBuffer.array(), 1, count - 1)
							.trim();
					
					outputSink.sendMessage(VpnEvent.AUTH_RECEIVED, msgStr);
				}

				break;
			
			default:
				
				return super.handleMessage(msg);
			}
			
		} catch (IOException e) {
			// A read failure disconnects the session and tells the main thread via receive_failed;
			// no further read is queued because messageHandled was not yet set.
			e.printStackTrace();
			
			outputSink.disconnect(false);
			MainThreadHandler.postEmptyMessage(Messages.receive_failed);
		}

		// Requeuing the same action with arg 1 is what drives the receive loop.
		if (messageHandled) {
			sendAction(PacketWorker.actions[msg.what], null, messageHandled ? 1 : 0);
		}

		return true;
	}
}
