package com.meltario.vpn;

/**
 * The server a session runs through (VpnData.getCurrentServer).
 */
public interface SessionSource {
    SessionState getSession();
}
