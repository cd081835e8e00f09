// Stand-in for AppGallery Connect's com.huawei.agconnect.config.impl.Hex (Huawei agconnect-core, not
// served by any registry here): bytes as hexadecimal text, two digits a byte.
package com.huawei.agconnect.config.impl;

public class Hex {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String encodeHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }
}
