/*
 * Drives the EasyLink client end to end under Robolectric. installServer registers EasyService
 * with the shadow package manager and routes binds to its binder. run then connects, registers,
 * sends a three-byte request and disconnects, printing each result. Finally it passes a Loopback,
 * which serves as both the IComm and the EcrProtocolHost, to EcrExchange.exchange. installServer
 * must come first: the client tests expect connect to return 9002 without it.
 */
package com.tortebex.easylink.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.pax.easylinkserver.EasyService;
import com.pax.gl.commhelper.IComm;
import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.comm.EasyLinkClient;
import com.tortebex.easylink.comm.EcrExchange;
import com.tortebex.easylink.protocol.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import pax.ecr.protocol.api.EcrProtocolHost;
import pax.ecr.protocol.exception.EcrProtocolException;

/**
 * An app's use of EasyLinkClient and EcrExchange, run under Robolectric as its Android host,
 * with the EasyLink server's stand-in (stubs/com/pax/easylinkserver/EasyService.java) installed.
 * Run it with: mvn test -Dtest=EasyLinkExample
 */
@RunWith(RobolectricTestRunner.class)
public class EasyLinkExample {
    /**
     * Serves both as the service's class name and as the intent action it filters for, so a lookup
     * by this action finds the component.
     */
    private static final String SERVER = "com.pax.easylinkserver.EasyService";

    /**
     * The host's part: install the server's service and hand its binder to whoever binds it.
     */
    public static void installServer(Application app) throws Exception {
        ComponentName server = new ComponentName("com.pax.easylinkserver", SERVER);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(server);
        // The filter lets an intent carrying action SERVER resolve to this component, as the
        // action-based query in Codec.resolveIntent needs.
        packageManager.addIntentFilterForService(server, new IntentFilter(SERVER));
        ShadowApplication host = shadowOf(app);
        // setupService creates and starts an EasyService, and its binder is returned for any
        // bindService naming this component; onBind ignores its intent, so null is enough.
        host.setComponentNameAndServiceForBindService(server, Robolectric.setupService(EasyService.class).onBind(null));
        // connect() blocks the main looper while it waits for the connection
        host.setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /**
     * The caller's ECR channel: a loopback that answers what it was sent.
     */
    public static class Loopback implements IComm, EcrProtocolHost {
        /**
         * Public so tests can read the timeouts that EcrExchange applied.
         */
        public int sendTimeout;
        public int recvTimeout;
        /**
         * Last array passed to send; recv hands back that same array, so a recv before any send
         * returns null.
         */
        private byte[] sent;

        @Override
        public void setSendTimeout(int timeoutMillis) {
            sendTimeout = timeoutMillis;
        }

        @Override
        public void setRecvTimeout(int timeoutMillis) {
            recvTimeout = timeoutMillis;
        }

        @Override
        public void send(byte[] data) throws EcrProtocolException {
            sent = data;
        }

        @Override
        public byte[] recv() throws EcrProtocolException {
            return sent;
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installServer(app);
        EasyLinkClient client = EasyLinkClient.getInstance(app);
        // connect returns a status code, which the client tests expect to be 0 on success.
        System.out.println("connect: " + client.connect(5000));
        System.out.println("registerClient: " + client.registerClient());
        byte[] request = {0x12, 0x34, 0x56};
        // The client tests expect this answer to be status 0 with data 00 00 12 34 56, that is,
        // the status bytes followed by the echoed request, printed here as 0000123456.
        Packet response = client.transceive(new Packet(request, request.length), 5000);
        System.out.println("transceive: status " + response.getStatus() + ", data " + Convert.bcdToStr(response.getData()));
        System.out.println("disconnect: " + client.disconnect());

        Loopback channel = new Loopback();
        // The loopback fills both channel arguments, so the answer's data is the request itself,
        // printed as 123456.
        Packet answer = EcrExchange.exchange(channel, channel, new Packet(request, request.length), 3000);
        System.out.println("EcrExchange.exchange: data " + Convert.bcdToStr(answer.getData()));
    }
}
