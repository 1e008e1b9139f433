/*
 * Scans the device's network interfaces for a reportable IPv4 address and returns it in dotted
 * text form.
 */
package com.prirero.android.helpers;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class NetworkHelper {

    private NetworkHelper() {}

    /**
     * This device's first non-loopback IPv4 address, or null when it has none.
     */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them, and
            // the first match wins. IPv6 and loopback addresses are skipped, so with several
            // networks up the result depends on that listing order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces gives null, the same result as finding no address.
            return null;
        }
        return null;
    }
}
