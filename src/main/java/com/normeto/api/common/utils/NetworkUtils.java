/*
 * Answers two questions: whether Android reports a connected active network, and which IPv4
 * address the device has.
 */
package com.normeto.api.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 设备的IPv4地址，没有时为""
     */
    public static String getLocalIpAddress(Context context) {
        // Returns the first non-loopback IPv4 address, in the order the interfaces and their
        // addresses are listed, so on a device with several adapters that order decides the
        // result. IPv6 addresses are skipped and the context is not used.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        // Reached when no address qualifies or the listing throws SocketException.
        return "";
    }
}
