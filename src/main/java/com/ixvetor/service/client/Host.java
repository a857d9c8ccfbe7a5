/*
 * A mutable pair of service address and port with plain getters and setters; nothing here checks
 * either value.
 */
package com.ixvetor.service.client;

/**
 * 服务地址。address 是完整的 HTTP URL。
 */
public class Host {
	private String address;
	private int port;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
