/*
 * Cuts one frame out of the inbound bytes and returns its payload as a String decoded with the
 * platform default charset. A frame is one type byte, a 4-byte little-endian length, the payload,
 * and one trailing byte. Returning null tells FrameDecoder to wait for more data; the buffer is
 * only advanced once a whole frame is present.
 */
package com.ixvetor.ktvplantform.packet;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class MessageDecoder extends FrameDecoder {
	
	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buffer) throws Exception {
		String string = null;
		int length = 0;
		if (buffer.readableBytes() >= 5) {
			// peek at the packet length after the message type byte (little-endian)
			length = ChannelBuffers.swapInt(buffer.getInt(buffer.readerIndex() + 1));
			if (length < 0) {
				throw new CorruptedFrameException("negative packet length: " + length);
			}
			// The whole frame is 1+4+length+1 bytes, so a length of 10 needs at least 16 readable
			// bytes before anything is consumed.
			if (buffer.readableBytes() - (1+4+1) >= length){
				buffer.skipBytes(1+4);
				byte[] array=new byte [length];
				buffer.readBytes(array);
				buffer.skipBytes(1);
				string=new String(array);
			}
		}
		return string;
	}
}
