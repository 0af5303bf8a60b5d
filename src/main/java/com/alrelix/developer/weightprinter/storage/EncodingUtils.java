/*
 * Derives a 16-character device key from the device id, swaps its two halves, and Base64-encodes
 * strings.
 */
package com.alrelix.developer.weightprinter.storage;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {

    /**
     * Upper-cases the id, then cuts it to 16 characters or pads it with 0s, so ABC becomes ABC
     * followed by thirteen 0s. Returns an empty string if anything throws.
     */
    public static String getDeviceKey(Context context) {
        String deviceKey = "";
        try {
            deviceKey = CommonUtils.getDeviceId2(context).toUpperCase();
            if (deviceKey.length() > 16) {
                deviceKey = deviceKey.substring(0, 16);
            } else {
                while (deviceKey.length() < 16) {
                    deviceKey += "0";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceKey;
    }

    /**
     * Moves characters 8 to 15 ahead of characters 0 to 7, so 0123456789ABCDEF becomes
     * 89ABCDEF01234567; keys shorter than 16 characters throw.
     */
    public static String scrambleKey(String oldKey) {

        return oldKey.substring(8, 12) +
                oldKey.substring(12, 16) +
                oldKey.substring(0, 4) +
                oldKey.substring(4, 8);
    }

    public static String encodeBase64(String originalString) {
        byte[] originalByteArray = new byte[0];
        try {
            originalByteArray = originalString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_PADDING drops the trailing = signs; without NO_WRAP, Android's encoder still adds
        // line breaks and a final newline.
        return Base64.encodeToString(originalByteArray, Base64.NO_PADDING);
    }
}
