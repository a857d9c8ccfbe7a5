/*
 * Wraps a Netty ChannelBuffer, either a new one with fixed capacity or one passed in, and offers
 * writes plus a copy of the readable bytes.
 */
package com.ixvetor.ktvplantform.packet.base;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * 数据包缓冲区，包装 Netty 的 ChannelBuffer。
 */
public class DataBuffer {

	private final ChannelBuffer buffer;

	public DataBuffer(int capacity) {
		buffer = ChannelBuffers.buffer(capacity);
	}

	public DataBuffer(ChannelBuffer buffer) {
		this.buffer = buffer;
	}

	public void writeBytes(byte[] src) {
		buffer.writeBytes(src);
	}

	public ChannelBuffer getOrignalBuffer() {
		return buffer;
	}

	/**
	 * @return 可读的字节
	 */
	public byte[] array() {
		byte[] bytes = new byte[buffer.readableBytes()];
		// Reading at an explicit index leaves readerIndex where it was, so repeated array() calls
		// return the same bytes.
		buffer.getBytes(buffer.readerIndex(), bytes);
		return bytes;
	}
}
