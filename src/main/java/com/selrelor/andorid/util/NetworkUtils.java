/*
 * Reports whether the device has a connection and of what type, and collects the mobile operator
 * name, Wi-Fi SSID and network id, and an IPv4 address. All methods are static and stateless; each
 * Android-service lookup tolerates a missing service, and every string getter returns "" rather
 * than null when the value can't be read.
 */
package com.selrelor.andorid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Connection state and the network details sent with an approval.
 */
public class NetworkUtils {

    /**
     * Returns null when the connectivity service is unavailable or there is no active network, so
     * callers must null-check before reading it.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True only for a connected network of TYPE_MOBILE; a connected Wi-Fi network gives false.
     */
    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Falls back to "" when there is no telephony service or the operator name is null.
     */
    public static String getMobileOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * @return the Wi-Fi SSID without quotes, or "" when unknown
     */
    public static String getWifiName(Context context) {
        WifiInfo info = getWifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        // WifiManager reports UNKNOWN_SSID when the SSID can't be read, so it is treated the same
        // as null.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // Strips every double quote, so an SSID reported as "\"Home\"" comes back as Home.
        return ssid.replace("\"", "");
    }

    /**
     * @return the Wi-Fi network id, or "" when not on Wi-Fi
     */
    public static String getNetworkId(Context context) {
        WifiInfo info = getWifiInfo(context);
        // A network id of -1 means no configured Wi-Fi network, which is returned as "".
        return info == null || info.getNetworkId() == -1 ? "" : String.valueOf(info.getNetworkId());
    }

    /**
     * @return the first IPv4 address of an active, non-loopback interface, or ""
     */
    public static String getIpAddress() {
        // Takes interfaces and addresses in enumeration order and returns the first IPv4
        // non-loopback one; an interface with IPv6 and IPv4 addresses yields its IPv4 address.
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces, such as a SocketException, is printed and ends
            // in "".
            e.printStackTrace();
        }
        return "";
    }

    private static WifiInfo getWifiInfo(Context context) {
        try {
            // The Wi-Fi service is fetched from the application context rather than the caller's
            // context.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
