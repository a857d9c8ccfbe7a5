/*
 * Reads the same frame layout as PacketFrameDecoder and returns the payload as a ChannelBuffer,
 * logging each decoding step. The reader index is restored when a frame is incomplete, so partial
 * bytes wait for the next call. Because TAG is built from PacketFrameDecoder's name, these log
 * lines appear under that tag.
 */
package com.ixvetor.ktvplantform.packet;

import android.util.Log;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class SmpPduFrameDecoder extends FrameDecoder {

	private static final String TAG = PacketFrameDecoder.class
			.getSimpleName();

	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buffer) throws Exception {

		ChannelBuffer frame = null;

		// With fewer than 5 bytes the length cannot be read yet, so frame stays null and
		// FrameDecoder waits.
		if (buffer.readableBytes() < 5) {
			Log.d(TAG, "Unable to Read the Length");
		} else {

			buffer.markReaderIndex();
			buffer.skipBytes(1);

			int length = buffer.getInt(buffer.readerIndex());
			
			
			length = ChannelBuffers.swapInt(length); 

			Log.d(TAG, "Packet Received Length " + length);
			if (length < 0) {
				throw new CorruptedFrameException("negative packet length: " + length);
			}
			// The readable count here starts at the length field, which needs 4 bytes, plus the
			// payload and 1 trailing byte. A length of 8 therefore needs 13 readable bytes.
			if (buffer.readableBytes() - 5 < length) {

				Log.d(TAG, "Unable to read the full PDU received");
				buffer.resetReaderIndex();

			} else {

				buffer.skipBytes(4);
				frame = buffer.readBytes(length);
				// past the trailing byte
				buffer.readerIndex(buffer.readerIndex() + 1);

			}
		}

		return frame;

	}

}
