package com.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {
    /**
     * True when the connectivity service reports an active network that is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static String getEthernetMacAddress(Context context) {
        return getMacAddress("eth");
    }

    public static String getWifiMacAddress(Context context) {
        return getMacAddress("wlan");
    }

    /**
     * MAC of the first interface whose name starts with namePrefix (eth0, wlan0, ...), as
     * "00:1A:2B:3C:4D:5E". Returns "" when there is no such interface or it has no hardware address.
     */
    static String getMacAddress(String namePrefix) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.getName().startsWith(namePrefix)) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                StringBuilder buf = new StringBuilder();
                for (byte b : mac) {
                    if (buf.length() > 0) buf.append(':');
                    buf.append(String.format("%02X", b));
                }
                return buf.toString();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * First IPv4 address of this device that is not a loopback address, or "" when there is none.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
                        return addr.getHostAddress();
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static String loadFileAsString(String path) throws IOException {
        return FileUtility.readAsString(new FileInputStream(path));
    }
}
