/*
 * Binds an Android app to an external link service and sends it framed command packets through
 * IEasyLink. connect resolves the service intent, launches the server activity and retries
 * bindService. It then waits for BindingConnection to set aidlService before sending the connect
 * command. transceive, disconnect and registerClient all depend on that field being non-null.
 * Every request runs on one shared single-thread executor, and transmit encodes the packet, calls
 * exchange, and accepts the reply only if its length prefix and check byte match.
 */
package com.tortebex.easylink.comm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.aidl.ClientInfo;
import com.tortebex.easylink.aidl.IEasyLink;
import com.tortebex.easylink.protocol.Command;
import com.tortebex.easylink.protocol.Packet;
import com.tortebex.easylink.util.Codec;
import com.tortebex.easylink.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * EasyLinkClient provide methods for connecting&transmitting target.
 *
 */
public class EasyLinkClient {
    //easylink target server
    private static final String EASYLINK_SERVER_PACKAGE_NAME = "com.pax.easylinkserver";
    private static final String EASYLINK_SERVER_ACTIVITY_NAME = "com.pax.easylinkserver.service.ServiceActivity";
    private static final String EASYLINK_SERVER_SERVICE_NAME = "com.pax.easylinkserver.EasyService";

    /**
     * The singleton is created once by ensureInstance, and the Context passed on that first call
     * is kept for every later call.
     */
    private static EasyLinkClient instance = null;

    private ClientInfo clientInfo;
    private IEasyLink aidlService;
    private ServiceConnection serviceConnection;
    /**
     * Static and single-threaded, so transceive calls from any thread and any instance run one at
     * a time in submission order. A slow exchange delays every request queued after it.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    //context
    private Context context;

    private EasyLinkClient(Context context) {
        this.context = context;
        clientInfo = new ClientInfo();
        clientInfo.setCallerPackage(context.getPackageName());
        // Caller and target are both set to this app's own package name.
        clientInfo.setTargetPackage(context.getPackageName());
    }

    /**
     * get EasyLinkClient instance
     *
     * @return instance of EasyLinkClient
     */
    public static EasyLinkClient getInstance(Context context) {
        // This check is unsynchronized; ensureInstance repeats it under the class lock, so two
        // racing first callers still create only one instance.
        if (null == instance) {
            ensureInstance(context);
        }
        return instance;
    }

    private synchronized static void ensureInstance(Context context) {
        if (null == instance) {
            instance = new EasyLinkClient(context);
        }
    }

    /**
     * connect service
     *
     * @param timeout connect timeout
     *
     * @return status code
     */
    public int connect(int timeout) {
        // Returned when the service intent cannot be resolved or nothing connects within the
        // timeout.
        int status = 9002;
        // resolve target server
        Intent intent = Codec.resolveIntent(context, EASYLINK_SERVER_SERVICE_NAME);
        if (null == intent) {
            // target server not found
            return status;
        }

        // start server activity
        Intent newIntent = new Intent();
        newIntent.setClassName(EASYLINK_SERVER_PACKAGE_NAME, EASYLINK_SERVER_ACTIVITY_NAME);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The activity is launched before binding. FLAG_ACTIVITY_NEW_TASK is set because context
        // need not be an Activity.
        context.startActivity(newIntent);

        serviceConnection = new BindingConnection();
        // bind target
        long startBindingTime = System.currentTimeMillis();
        boolean isBinded = false;
        long intervalTime;
        while (true) {
            // Retries every second until bindService accepts or more than timeout milliseconds
            // have passed since the first attempt. The loop always tries at least once.
            isBinded = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            intervalTime = System.currentTimeMillis();
            if (isBinded || intervalTime - startBindingTime > timeout) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                Log.debug("", e);
            }
        }

        // wait for the service connection to get aidlService
        long leftTimeoutMillis = timeout - (intervalTime - startBindingTime);
        // Example: with timeout 10000 and binding accepted after 2000 ms, 8000 ms remain for the
        // callback. If aidlService appears 1500 ms later, 6500 ms is handed to transceive. If
        // binding used up the whole timeout, the remaining time is negative and the first check
        // below returns 9002.
        long startConnectingTime = System.currentTimeMillis();
        while (true) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - startConnectingTime > leftTimeoutMillis) {
                return 9002;
            }
            // aidlService is set asynchronously by BindingConnection.onServiceConnected, so this
            // loop polls for it every 500 ms.
            if (null != aidlService) {
                long connectTimeoutMillis = leftTimeoutMillis - (currentTime - startConnectingTime);
                if (connectTimeoutMillis < 0) {
                    return 9002;
                }
                // check if service is connected
                if (isBinded && null != aidlService) {
                    // connect port
                    Command cmd = Command.getCommands().get(Command.Code.CMD_COMM_CONNECT);
                    Packet response = transceive(new Packet(cmd.getBytes(), cmd.getLength()), connectTimeoutMillis);
                    if (null == response) { // empty
                        status = 9006;
                    } else {
                        status = response.getStatus();
                        // On status 1005 the connection is torn down again through disconnect, but
                        // 1005 is still returned to the caller.
                        if (status == 1005) {
                            disconnect();
                        }
                    }
                }
                return status;
            }
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                Log.error(e.toString()); // ignore
            }
        }
    }

    /**
     * register service
     *
     * @return true registered successfully
     */
    public boolean registerClient() {
        // Returns false without a remote call when no service is held. A RemoteException or any
        // other failure is logged and also reported as false.
        boolean ret = false;
        if (null != aidlService) {
            try {
                ret = aidlService.register(clientInfo);
            } catch (Exception e) {
                ret = false;
                Log.debug("", e);
            }
        }
        return ret;
    }


    /**
     * disconnect service
     *
     * @return status code
     */
    public int disconnect() {
        // Registering doubles as a liveness check: if it fails, the client only unbinds and
        // returns 9004 without sending the disconnect command.
        if (!registerClient()) {
            unbind();
            return 9004;
        }
        Command cmd = Command.getCommands().get(Command.Code.CMD_COMM_DISCONNECT);
        // A fixed 5000 ms budget, which transceive stretches to a 155000 ms wait.
        Packet response = transceive(new Packet(cmd.getBytes(), cmd.getLength()), 5000L);
        // Unbinds whatever status the response carries.
        unbind();
        return response.getStatus();
    }

    /**
     * Unbind connection
     */
    private void unbind() {
        if (null != serviceConnection) {
            try {
                // Errors from unbindService are logged and ignored, so the local state below is
                // still cleared.
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                Log.debug(e);
            }
            serviceConnection = null;
        }
        // Cleared even when no connection was recorded, so later transceive calls return status
        // 9004.
        aidlService = null;
    }

    /**
     * send request and receive response
     *
     * @param request request packet
     * @param timeout send & receive total timeout
     *
     * @return response packet, with an error status if any error occur
     */
    public Packet transceive(Packet request, long timeout) {

        final Packet response = new Packet();
        // check service
        if (null == aidlService) {
            // Status 9004 without a service and 9001 for a null request; neither case touches the
            // executor.
            response.setStatus(9004);
            return response;
        }

        // check parameter
        if (null == request) {
            response.setStatus(9001);
            return response;
        }
        FutureTask<Packet> future = new FutureTask<>(new Callable<Packet>() {
            /**
             * send request
             */
            public Packet sendRequest() {
                return transmit(request);
            }

            @Override
            public Packet call() {
                return sendRequest();
            }

        });
        executor.execute(future);
        Packet packet;
        try {
            // Waits timeout plus 150000 ms, so 5000 becomes 155000. On interruption, an exception
            // from transmit, or expiry, the task is cancelled with interruption and a packet with
            // status 3007 is returned.
            packet = future.get(timeout + 150000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.error(e.toString());
            future.cancel(true);
            packet = new Packet();
            packet.setStatus(3007);
        }
        return packet;
    }

    /**
     * send request
     */
    private Packet transmit(Packet request) {
        // Returns an empty Packet when the request has no data, the remote call fails, the reply
        // is 3 bytes or shorter, or the framing check fails.
        Packet response = new Packet();
        byte[] requestData = request.getData();
        if (null != requestData && requestData.length > 0) {
            Log.debug(Convert.bcdToStr(requestData));
            byte[] data = Codec.encode(requestData);

            byte[] dataRead = null;
            try {
                // A RemoteException is printed and leaves dataRead null, which produces the empty
                // response.
                dataRead = aidlService.exchange(clientInfo, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The reply layout is a two-byte big-endian length, the payload and one check byte.
            // Requiring more than 3 bytes means at least one payload byte must be present.
            if (null != dataRead && dataRead.length > 3) {//receive response
                byte[] bufLen = new byte[2];
                System.arraycopy(dataRead, 0, bufLen, 0, 2);
                short len = Convert.shortFromByteArray(bufLen, 0, Convert.EEndian.BIG_ENDIAN);
                // Example: a 7-byte reply 00 04 a b c d x yields a 4-byte payload and a declared
                // length of 4.
                byte[] respData = new byte[dataRead.length - 2 - 1];
                System.arraycopy(dataRead, 2, respData, 0, dataRead.length - 3);

                // The check byte is the XOR of both length bytes and every payload byte. For
                // example, length 00 01 with payload 05 gives 00^01^05 = 04, which must equal the
                // last byte.
                byte lrc = (byte) (bufLen[0] ^ bufLen[1]);
                for (byte j : respData) {
                    lrc ^= j;
                }
                byte lrcRead = dataRead[dataRead.length - 1];
                // A length or check mismatch leaves the response without data rather than setting
                // an error status.
                if (len == respData.length && lrc == lrcRead) {
                    Log.debug(Convert.bcdToStr(respData));
                    response.setData(respData);
                }
            }
        }

        return response;
    }

    /**
     * Service connection listening AIDL
     */
    private class BindingConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into an IEasyLink, either local or a Proxy; connect polls
            // for this assignment.
            aidlService = IEasyLink.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes later transceive calls return 9004 until onServiceConnected
            // fires again.
            aidlService = null;
        }
    }
}
