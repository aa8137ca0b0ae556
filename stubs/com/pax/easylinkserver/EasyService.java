package com.pax.easylinkserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tortebex.easylink.aidl.ClientInfo;
import com.tortebex.easylink.aidl.IEasyLink;
import com.tortebex.easylink.protocol.Command;
import com.tortebex.easylink.util.Codec;

import java.util.Arrays;

/**
 * Stand-in for the EasyLink server app's service, which can't be had here. It holds one port:
 * CMD_COMM_CONNECT opens it (1005 when already open), CMD_COMM_DISCONNECT frees it, and any other
 * request is echoed, as no terminal stands behind it. Answers start with a 2-byte big-endian status.
 */
public class EasyService extends Service {
    private boolean portConnected;

    private final IEasyLink.Stub binder = new IEasyLink.Stub() {
        @Override
        public boolean register(ClientInfo appInfo) {
            return null != appInfo;
        }

        @Override
        public byte[] exchange(ClientInfo appInfo, byte[] request) {
            if (null == request || request.length < 3) {
                return null;
            }
            byte[] data = Arrays.copyOfRange(request, 2, request.length - 1);
            if (!Arrays.equals(Codec.encode(data), request)) { // bad length or LRC
                return null;
            }
            int status = 0;
            byte[] echo = new byte[0];
            if (Arrays.equals(data, Command.getCommands().get(Command.Code.CMD_COMM_CONNECT).getBytes())) {
                status = portConnected ? 1005 : 0;
                portConnected = true;
            } else if (Arrays.equals(data, Command.getCommands().get(Command.Code.CMD_COMM_DISCONNECT).getBytes())) {
                portConnected = false;
            } else {
                echo = data;
            }
            byte[] answer = new byte[2 + echo.length];
            answer[0] = (byte) (status >> 8);
            answer[1] = (byte) status;
            System.arraycopy(echo, 0, answer, 2, echo.length);
            return Codec.encode(answer);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
