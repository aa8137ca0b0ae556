package pax.ecr.protocol.api;

import pax.ecr.protocol.exception.EcrProtocolException;

/**
 * Stand-in for PAX's ECR protocol host, which can't be had here: the caller of EcrExchange hands it in.
 */
public interface EcrProtocolHost {
    void send(byte[] data) throws EcrProtocolException;

    byte[] recv() throws EcrProtocolException;
}
