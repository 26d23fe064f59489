/*
 * Finds an IPv4 address for the device. It tries the Wi-Fi connection's address first and then
 * scans the network interfaces; any exception along the way yields "".
 */
package com.game.ndsupersdk;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {
    /**
     * The device's IPv4 address: the Wi-Fi one when Wi-Fi has an address, else the first
     * non-loopback interface address, else "".
     */
    public static String getClientIp(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // WifiManager reports 0 when Wi-Fi has no address, so 0 means moving on to the
            // interface scan; a nonzero packed int is handed to StringUtils.intToIp.
            int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                return StringUtils.intToIp(ip);
            }
            // Interfaces and their addresses are walked in the order the platform lists them, and
            // the first non-loopback IPv4 address wins; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
