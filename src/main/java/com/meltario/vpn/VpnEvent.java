/*
 * Lists eighteen constants covering connection, authentication, data transfer, heartbeat and stats
 * collection steps, with no values or behavior attached.
 */
package com.meltario.vpn;

enum VpnEvent {
	  RELEASE,
	  RECV_DATA,
	  SEND_DATA,
	  TIMEOUT,
	  SEND_AUTH,
	  RECV_AUTH,
	  INIT_VPN_CONNECTION,
	  CONNECT_VPN_CONFIG,
	  DISCONNECT_VPN,
	  AUTH_RECEIVED,
	  ADD_UPLOAD,
	  ADD_DOWNLOAD,
	  START_STATS_COLLECTION,
	  STOP_STATS_COLLECTION,
	  FLUSH_STATS,
	  UPLOAD_STATS,
	  SEND_HEARTBEAT, TRIP_VPN_CONNECTION;
	}
