package com.ixvetor.service.client;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;

/**
 * RPC客户端基础类。<br/>
 * 
 * 基于HTTP传输创建二进制协议。
 */
public class ServiceClient {
  private String host;
  private Integer port;
  private THttpClient client;
  private TProtocol protocol;
  public ServiceClient(String host, int port) {
    this.host = host;
    this.port = port;

    // host is passed as the whole HTTP URL.
    String serveltUrl = host;
    // A host that is not a valid URL fails here, with the cause, instead of leaving client and
    // protocol null.
    try {
      client = new THttpClient(serveltUrl);
      // 10000 ms means 10 seconds for the connect and for each read.
      client.setConnectTimeout(10000);
      client.setReadTimeout(10000);
      protocol = new TBinaryProtocol(client);
    } catch (Exception e) {
      throw new IllegalArgumentException(serveltUrl, e);
    }
  }

  public TProtocol getProtocol() {
    return protocol;
  }

  public void close() {
    client.close();
  }
}
