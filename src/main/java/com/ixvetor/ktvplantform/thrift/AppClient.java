/*
 * Declares a fixed server address, port 10000 and timeout 30000, with transport and protocol
 * fields that start null; the class has no methods.
 */
package com.ixvetor.ktvplantform.thrift;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

public class AppClient {

	protected String TAG = AppClient.class.getSimpleName();

	private static final String SERVER_ADDRESS = "203.0.113.2";
	private static final int SERVER_PORT = 10000;
	private static final int TIMEOUT = 30000;

	private TTransport transport = null;
	private TProtocol protocol = null;

}
