/*
 * Tests connect, registerClient, transceive and disconnect on EasyLinkClient against EasyService,
 * which each test installs through EasyLinkExample.installServer. Each test checks the status
 * codes the client returns with a server, without one, and without a connection.
 */
package com.tortebex.easylink.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.tortebex.easylink.example.EasyLinkExample;
import com.tortebex.easylink.protocol.Packet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EasyLinkClientTest {
    private final byte[] request = {0x12, 0x34, 0x56};
    private Application app;
    private EasyLinkClient client;

    @Before
    public void setUp() throws Exception {
        // the singleton keeps the first Context; each test has an Application of its own
        Field instance = EasyLinkClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field cleared, getInstance builds a fresh client on this test's
        // Application.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        client = EasyLinkClient.getInstance(app);
    }

    private Packet send(byte[] data) {
        return client.transceive(new Packet(data, data.length), 5000);
    }

    @Test
    public void connectOpensThePortOnce() throws Exception {
        EasyLinkExample.installServer(app);
        assertEquals(0, client.connect(5000));
        assertEquals("com.pax.easylinkserver.service.ServiceActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The server's port is already open, so the second connect gets 1005; transceive then
        // reports 9004, the same code disconnect gives when nothing is connected.
        assertEquals(1005, client.connect(5000));
        assertEquals(9004, send(request).getStatus());
    }

    @Test
    public void connectWithoutServer() {
        // Without installServer no service answers the action, and connect returns 9002.
        assertEquals(9002, client.connect(1000));
    }

    @Test
    public void registerClientNeedsAConnection() throws Exception {
        assertFalse(client.registerClient());
        EasyLinkExample.installServer(app);
        client.connect(5000);
        assertTrue(client.registerClient());
    }

    @Test
    public void transceiveReturnsTheServersAnswer() throws Exception {
        EasyLinkExample.installServer(app);
        client.connect(5000);
        Packet response = send(request);
        assertEquals(0, response.getStatus());
        // Status 0x0000 followed by the three echoed bytes, with the length and LRC framing gone.
        assertArrayEquals(new byte[]{0x00, 0x00, 0x12, 0x34, 0x56}, response.getData());
        // A null packet yields status 9001.
        assertEquals(9001, client.transceive(null, 5000).getStatus());
    }

    @Test
    public void disconnectUnbinds() throws Exception {
        assertEquals(9004, client.disconnect());
        EasyLinkExample.installServer(app);
        client.connect(5000);
        assertEquals(0, client.disconnect());
        // After disconnect, transceive reports 9004, as with no connection.
        assertEquals(9004, send(request).getStatus());
    }
}
