package com.tortebex.easylink.comm;

import com.pax.gl.commhelper.IComm;

import com.tortebex.easylink.protocol.Packet;
import com.tortebex.easylink.util.Log;

import pax.ecr.protocol.api.EcrProtocolHost;
import pax.ecr.protocol.exception.EcrProtocolException;

public class EcrExchange {
	/**
	 * Send request packet and receive response packet in timeout.
	 *
	 * @param commClient    communication channel
	 * @param ecrProtocol   protocol instance
	 * @param request       request packet
	 * @param timeoutMillis send & receive timeout
	 *
	 * @return response packet, null if any argument or the request data is null, or if sending or receiving fails
	 */
	public static Packet exchange(IComm commClient, EcrProtocolHost ecrProtocol, Packet request, int timeoutMillis) {
		if (null == ecrProtocol || null == request || null == commClient) {
			return null;
		}
		byte[] sendData = request.getData();
		if (null == sendData) {
			return null;
		}
		// Both directions get the same timeout, set on the channel before anything is sent.
		commClient.setSendTimeout(timeoutMillis);
		commClient.setRecvTimeout(timeoutMillis);
		byte[] responseData = null;
		try {
			// send data
			ecrProtocol.send(sendData);
			// receive data
			responseData = ecrProtocol.recv();
		} catch (EcrProtocolException e) {
			// Protocol errors are logged with code, message and cause, then reported as null like
			// bad arguments.
			Log.error("code:" + e.getExceptionCode() + "\n message:" + e.getMessage() + "\n cause:" + e.getCause());
			return null;
		}
		Packet response = new Packet();
		// Whatever recv returned is wrapped as it is.
		response.setData(responseData);
		return response;
	}
}
