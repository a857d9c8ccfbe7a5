/*
 * Reads the same frame layout as MessageDecoder but returns the payload as a ChannelBuffer instead
 * of a String. The reader index is marked before the length is peeked. If the payload has not
 * fully arrived, the index is reset so the bytes stay in place for the next call.
 */
package com.ixvetor.ktvplantform.packet;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class PacketFrameDecoder extends FrameDecoder {
	
	private static final String TAG = PacketFrameDecoder.class
			.getSimpleName();

	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buf) throws Exception {
			ChannelBuffer frame = null;

			if (buf.readableBytes() >= 5) {
		        buf.markReaderIndex();
				//Skip one byte
				buf.skipBytes(1);
				
				int length = buf.getInt(buf.readerIndex());
				length = ChannelBuffers.swapInt(length); 
				if (length < 0) {
					throw new CorruptedFrameException("negative packet length: " + length);
				}
				// After the type byte has been skipped, the frame still needs 4 length bytes, the
				// payload and 1 trailing byte. A length of 10 therefore needs 15 readable bytes
				// here, or 16 counting the type byte.
				if (buf.readableBytes() - 5 < length) {
					// Need full packet
					buf.resetReaderIndex();
				} else{ 
					//skip the length as we have already read it
					buf.skipBytes(4);
					
					frame = buf.readBytes(length);	
					// Consumes and discards the trailing byte so the next decode starts at the
					// following frame's type byte.
					buf.readBytes(1);
					// Marking and then resetting at once leaves the reader index where it is.
					buf.markReaderIndex();
					buf.resetReaderIndex();
				}
			}
			
			return frame;
	}
	
}
