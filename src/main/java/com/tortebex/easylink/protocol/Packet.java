package com.tortebex.easylink.protocol;

import com.pax.gl.utils.impl.Convert;

import java.util.Arrays;

/**
 * Packet holds a request or response exchanged with the target, and the status of the exchange.
 *
 */
public class Packet {
    private byte[] data;
    /**
     * Integer so that null means no error status was set.
     */
    private Integer status; // set on error, otherwise read from the response data

    public Packet() {

    }

    /**
     * @param bytes  request bytes
     * @param length count of bytes to send
     */
    public Packet(byte[] bytes, int length) {
        // A length above bytes.length pads with zeros, a shorter one truncates, and a negative one
        // throws.
        data = Arrays.copyOf(bytes, length);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * @return the status set on error, else the 2-byte big-endian status the response starts with,
     * else 9006 (empty response)
     */
    public int getStatus() {
        if (null != status) {
            return status;
        }
        if (null == data || data.length < 2) {
            return 9006;
        }
        // Read as a signed short, so status bytes from 0x8000 up give a negative value.
        return Convert.shortFromByteArray(data, 0, Convert.EEndian.BIG_ENDIAN);
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
