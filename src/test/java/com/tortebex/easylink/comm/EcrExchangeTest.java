/*
 * Tests EcrExchange.exchange with a Loopback channel. A good exchange returns the sent bytes and
 * sets both timeouts to the given value. A null host, a Packet with no data, or a send that throws
 * EcrProtocolException each yield null.
 */
package com.tortebex.easylink.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tortebex.easylink.example.EasyLinkExample.Loopback;
import com.tortebex.easylink.protocol.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pax.ecr.protocol.exception.EcrProtocolException;

@RunWith(RobolectricTestRunner.class)
public class EcrExchangeTest {
    private final byte[] request = {0x01, 0x02, 0x03};

    @Test
    public void exchangeReturnsTheAnswerAndSetsTheTimeout() {
        Loopback channel = new Loopback();
        Packet response = EcrExchange.exchange(channel, channel, new Packet(request, request.length), 3000);
        assertArrayEquals(request, response.getData());
        assertEquals(3000, channel.sendTimeout);
        assertEquals(3000, channel.recvTimeout);
    }

    @Test
    public void exchangeErrorPaths() {
        Loopback channel = new Loopback();
        // The host argument is null here.
        assertNull(EcrExchange.exchange(channel, null, new Packet(request, request.length), 3000));
        assertNull(EcrExchange.exchange(channel, channel, new Packet(), 3000));

        // Overriding send to throw checks that exchange catches the exception and returns null
        // rather than letting it escape.
        Loopback broken = new Loopback() {
            @Override
            public void send(byte[] data) throws EcrProtocolException {
                throw new EcrProtocolException(1, "line down");
            }
        };
        assertNull(EcrExchange.exchange(broken, broken, new Packet(request, request.length), 3000));
    }
}
