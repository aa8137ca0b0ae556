package com.pax.gl.commhelper;

/**
 * Stand-in for PAX's GL comm helper channel, which can't be had here: the caller of EcrExchange hands it in.
 */
public interface IComm {
    void setSendTimeout(int timeoutMillis);

    void setRecvTimeout(int timeoutMillis);
}
