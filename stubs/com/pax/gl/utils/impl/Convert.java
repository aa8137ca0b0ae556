package com.pax.gl.utils.impl;

/**
 * Stand-in for PAX's GL utils Convert, which can't be had here: only the members EasyLink calls.
 */
public class Convert {
    public enum EEndian {
        BIG_ENDIAN
    }

    /**
     * @return the bytes as hex digits
     */
    public static String bcdToStr(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * @return the two bytes at offset, most significant first
     */
    public static short shortFromByteArray(byte[] data, int offset, EEndian endian) {
        return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
    }
}
