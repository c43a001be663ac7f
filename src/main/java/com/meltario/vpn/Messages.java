package com.meltario.vpn;

/**
 * Ids of the messages the library posts to MainThreadHandler.
 */
final class Messages {
    static final int connection_failed = 1;
    static final int revoked = 2;
    static final int auth_timeout = 3;
    static final int receive_failed = 4;
    static final int send_failed = 5;

    private Messages() {
    }
}
