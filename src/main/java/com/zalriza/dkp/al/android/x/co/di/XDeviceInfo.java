package com.zalriza.dkp.al.android.x.co.di;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device facts sent with the device registration (0102). A fact the device does not give
 * (no permission, no network) throws; callers catch it.
 */
public class XDeviceInfo {

    public enum Device {
        DEVICE_LOCAL_COUNTRY_CODE,
        DEVICE_LANGUAGE,
        DEVICE_MAC_ADDRESS,
        DEVICE_IP_ADDRESS_IPV4,
        DEVICE_IP_ADDRESS_IPV6,
        DEVICE_DEVICENAME,
        DEVICE_HARDWARE_MODEL,
        DEVICE_IMEI
    }

    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getInfo(Context context, Device device) throws Exception {
        switch (device) {
            case DEVICE_LOCAL_COUNTRY_CODE:
                return Locale.getDefault().getCountry();
            case DEVICE_LANGUAGE:
                return Locale.getDefault().getLanguage();
            case DEVICE_MAC_ADDRESS:
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null || mac.length == 0 || ni.isLoopback()) continue;
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) sb.append(':');
                        sb.append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
                throw new Exception("no MAC address");
            case DEVICE_IP_ADDRESS_IPV4:
            case DEVICE_IP_ADDRESS_IPV6:
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                        if (addr.isLoopbackAddress()) continue;
                        boolean v4 = addr instanceof Inet4Address;
                        if (device == Device.DEVICE_IP_ADDRESS_IPV4 ? v4 : addr instanceof Inet6Address) {
                            String text = addr.getHostAddress();
                            int zone = text.indexOf('%');
                            return zone < 0 ? text : text.substring(0, zone);
                        }
                    }
                }
                throw new Exception("no IP address");
            case DEVICE_DEVICENAME:
                String name = Settings.Global.getString(context.getContentResolver(), "device_name");
                return name != null ? name : Build.MANUFACTURER + " " + Build.MODEL;
            case DEVICE_HARDWARE_MODEL:
                return Build.MODEL;
            case DEVICE_IMEI:
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm == null ? null : tm.getDeviceId();
                if (imei == null) throw new Exception("no IMEI");
                return imei;
            default:
                throw new Exception("unknown " + device);
        }
    }
}
