// Stand-in for the player SDK's DNS client (com.media.player.dns), which no registry serves:
// called members only. The client's address is this machine's, as the host's resolver sees it.
package com.media.player.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsClient {

    private static final DnsClient INSTANCE = new DnsClient();

    public static DnsClient getInstance() {
        return INSTANCE;
    }

    public String getClientIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
