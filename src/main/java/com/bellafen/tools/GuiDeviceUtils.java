/*
 * Builds a lasting device identifier and exposes it as an MD5 hex string through a lazily created
 * singleton. On init it uses the value saved in SharedPreferences if there is one. Otherwise it
 * tries, in order, a Wi-Fi MAC address from three sources, the Android ID, the telephony device
 * id, and finally a random UUID. The first non-empty result is saved to preferences and kept in
 * memory. The context is stored in a static field at init, and every lookup depends on it, so init
 * must run before getUniqueDeviceId.
 */
package com.bellafen.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.UUID;

public class GuiDeviceUtils {
    private static final String KEY_UUID = "GUI_KEY_UUID";

    /**
     * Created on first getInstance call without synchronisation; simultaneous first calls from two
     * threads could build separate instances.
     */
    private static GuiDeviceUtils mInstance;
    private static Context mContext;
    private String uuid;

        public static GuiDeviceUtils getInstance() {
            if (mInstance == null) {
                mInstance = new GuiDeviceUtils();
            }
            return mInstance;
        }

        private GuiDeviceUtils() {
        }

        public void init(Context context) {
            mContext = context;
            initUniqueDeviceId();
        }

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public String getUniqueDeviceId() {
            // Precondition: init must have run; with uuid still null, stringToMD5 throws on
            // string.getBytes.
            return stringToMD5(uuid);
        }

        public void initUniqueDeviceId() {
            // A value already in memory ends the call, so repeated init calls keep the first
            // identifier.
            if (!TextUtils.isEmpty(uuid)) {
                return;
            }

            String localId = getLocalDeviceId();
            if(!TextUtils.isEmpty(localId)) {
                uuid = localId;
                return;
            }

            String deviceId = null;
            try {
                deviceId = getMacAddress();
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getAndroidID();
                }
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getDeviceId();
                }
            } catch (Exception e) {
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getNewUUID();
            }

            // Saving the value means the next launch reads it back through getLocalDeviceId, so a
            // random UUID stays the same across restarts.
            if(!TextUtils.isEmpty(deviceId)) {
                saveDeviceId(deviceId);
            }

            uuid = deviceId;
            return;
        }

        private String getLocalDeviceId() {
            String localId = null;
            // The preferences file and the key inside it both use the name KEY_UUID.
            SharedPreferences preferences = mContext.getSharedPreferences(KEY_UUID, Context.MODE_PRIVATE);
            if(preferences != null) {
                localId = preferences.getString(KEY_UUID, null);
            }
            return localId;
        }

        private String getMacAddress() {
            // A null array reaches isAddressNotInExcepts as a null varargs array, so only the
            // 02:00:00:00:00:00 placeholder and empty strings are rejected.
            String[] addressExcepts = null;
            String result = getMacAddressByNetworkInterface();
            if (isAddressNotInExcepts(result, addressExcepts)) {
                return result;
            }
            result = getMacAddressByInetAddress();
            if (isAddressNotInExcepts(result, addressExcepts)) {
                return result;
            }
            result = getMacAddressByWifiInfo();
            if (isAddressNotInExcepts(result, addressExcepts)) {
                return result;
            }
            return null;
        }

        private boolean isAddressNotInExcepts(String address, String... excepts) {
            if (TextUtils.isEmpty(address)) {
                return false;
            }
            // With no exclusion list the placeholder address is the only value treated as invalid;
            // the three MAC helpers return it on failure.
            if (excepts == null || excepts.length == 0) {
                return !"02:00:00:00:00:00".equals(address);
            }
            for (String filter : excepts) {
                if (address.equals(filter)) {
                    return false;
                }
            }
            return true;
        }

        private String getMacAddressByNetworkInterface() {
            try {
                Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
                while (enumeration.hasMoreElements()) {
                    NetworkInterface nif = enumeration.nextElement();
                    // Only the interface named wlan0 (any case) is considered; other interfaces
                    // are skipped even if they have a hardware address.
                    if (nif != null && nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes != null && macBytes.length > 0) {
                            StringBuilder res1 = new StringBuilder();
                            for (byte b : macBytes) {
                                // Each byte becomes two lowercase hex digits plus a colon; a
                                // negative byte such as -1 prints as "ff". The trailing colon is
                                // then cut, e.g. {0x0a,0x1b} gives "0a:1b".
                                res1.append(String.format("%02x:", b));
                            }

                            return res1.substring(0, res1.length() - 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "02:00:00:00:00:00";
        }

        private String getMacAddressByInetAddress() {
            try {
                InetAddress inetAddress = getInetAddress();
                if (inetAddress != null) {
                    NetworkInterface nif = NetworkInterface.getByInetAddress(inetAddress);
                    if (nif != null) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes != null && macBytes.length > 0) {
                            StringBuilder res1 = new StringBuilder();
                            for (byte b : macBytes) {
                                res1.append(String.format("%02x:", b));
                            }

                            return res1.substring(0, res1.length() - 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "02:00:00:00:00:00";
        }

        /**
         * Returns the first non-loopback address on an up interface whose text has no colon,
         * meaning an IPv4 address; null if there is none.
         */
        private InetAddress getInetAddress() {
            try {
                Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
                while (enNetI.hasMoreElements()) {
                    NetworkInterface netI = enNetI.nextElement();
                    if (netI.isUp()) {
                        Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()&& inetAddress.getHostAddress().indexOf(':') < 0) {
                                return inetAddress;
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return null;
        }

        private String getMacAddressByWifiInfo() {
            try {
                WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    // WifiInfo.getMacAddress may return the same placeholder, which
                    // isAddressNotInExcepts then rejects.
                    if (info != null)
                        return info.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "02:00:00:00:00:00";
        }

        private String getAndroidID() {
            String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String android9 = "9774d56d682e549c";
            // A match with this fixed value returns null, so the chain moves on to the telephony
            // device id.
            if (android9.equals(id)) {
                return null;
            } else {
                return id;
            }
        }

        /**
         * Returns "" unless READ_PHONE_STATE is granted; a SecurityException raised despite the
         * check is caught and also gives "".
         */
        private String getDeviceId() {
            TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String DEVICE_ID = "";
            try {
                if(checkPermission(mContext, Device_state.READ_PHONE_STATE)) {
                    DEVICE_ID = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            return DEVICE_ID;
        }

        private String getNewUUID() {
            UUID uuid = UUID.randomUUID();
            return uuid.toString();
        }

        private void saveDeviceId(String deviceId) {
            SharedPreferences preferences = mContext.getSharedPreferences(KEY_UUID, Context.MODE_PRIVATE);
            if(preferences != null) {
                // commit writes synchronously, so the value is on disk before init returns.
                preferences.edit().putString(KEY_UUID, deviceId).commit();
            }
        }

        /**
         * Returns 32 lowercase hex characters, left-padding bytes below 0x10 with a zero, e.g.
         * 0x0a becomes "0a". It returns null only when UTF-8 or MD5 is unavailable.
         */
        public static String stringToMD5(String string) {
            byte[] hash;

            try {
                hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return null;
            } catch (NoSuchAlgorithmException e) {
                return null;
            }

            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                if ((b & 0xFF) < 0x10) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }

            return hex.toString();
        }

    private enum Device_state {
        READ_PHONE_STATE,
        WRITE_EXTERNAL_STORAGE
    }

    private boolean checkPermission(Context targetContext, Device_state device_state) {
        // The permission string is built from the enum name, so READ_PHONE_STATE checks
        // "android.permission.READ_PHONE_STATE"; renaming a constant changes the permission
        // checked.
        boolean permission = (PackageManager.PERMISSION_GRANTED == targetContext.checkCallingOrSelfPermission("android.permission." + device_state.toString()));
        return permission;
    }

    }
