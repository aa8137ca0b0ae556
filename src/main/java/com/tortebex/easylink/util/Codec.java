package com.tortebex.easylink.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

/**
 * Codec resolves the target service and frames the data sent to it.
 *
 */
public class Codec {
    /**
     * @param action action the target service answers
     *
     * @return explicit intent for the service found, null if none is installed
     */
    public static Intent resolveIntent(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return null;
        }
        // When several services answer the action, the first one listed is used.
        ServiceInfo service = services.get(0).serviceInfo;
        intent.setComponent(new ComponentName(service.packageName, service.name));
        return intent;
    }

    /**
     * @return 2-byte big-endian length, the data, then the LRC of all bytes before it
     */
    public static byte[] encode(byte[] data) {
        byte[] frame = new byte[data.length + 3];
        // Only the low 16 bits of the length fit. For data 12 34 56 the frame is 00 03 12 34 56
        // 73.
        frame[0] = (byte) (data.length >> 8);
        frame[1] = (byte) data.length;
        System.arraycopy(data, 0, frame, 2, data.length);
        byte lrc = 0;
        // Stops before the last byte, the slot the LRC goes into. Empty data gives 00 00 00.
        for (int i = 0; i < frame.length - 1; i++) {
            lrc ^= frame[i];
        }
        frame[frame.length - 1] = lrc;
        return frame;
    }
}
