/*
 * Wraps each outbound String message in the frame the decoders read. The frame is a zero byte, the
 * length of the UTF-8 content as produced by int2byte, the content itself, and a closing zero
 * byte. writeRequested is the only method that builds frames. handleDownstream just hands events
 * to the superclass, which routes write events to writeRequested.
 */
package com.ixvetor.ktvplantform.packet;

import com.ixvetor.ktvplantform.packet.base.DataBuffer;
import com.ixvetor.ktvplantform.utils.TypeConversionUtils;

import java.io.UnsupportedEncodingException;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelDownstreamHandler;

public class PacketEncoder extends SimpleChannelDownstreamHandler {

	/**
	 * A single zero byte, used both before and after the content and never modified.
	 */
	private static final byte[] PLACEHOLDER = new byte[1];

	public PacketEncoder() {
	}

	public void writeRequested(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception {
		// Frame: placeholder byte, content length, content, placeholder byte
		String message = (String) e.getMessage();
		byte[] lengthB=TypeConversionUtils.int2byte(getContentLength(message));
		byte[] contentB=message.getBytes("utf-8");
		// The capacity is the exact sum of the four parts. For "abc" with a four-byte length
		// field, that is 1+4+3+1 = 9.
		DataBuffer dataBuffer = new DataBuffer(PLACEHOLDER.length+ lengthB.length+ contentB.length+PLACEHOLDER.length);
		dataBuffer.writeBytes(PLACEHOLDER);
		dataBuffer.writeBytes(lengthB);
		dataBuffer.writeBytes(contentB);
		dataBuffer.writeBytes(PLACEHOLDER);
		Channels.write(ctx, e.getFuture(), dataBuffer.getOrignalBuffer());
	}

	/**
	 * 获取字符串中的字节数
	 * 
	 * @param content
	 *            字符串
	 * @return
	 */
	public static int getContentLength(String content) {
		byte[] b = null;
		try {
			b = content.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// b stays null only if UTF-8 were unsupported, which Java does not allow, so this always
		// returns the UTF-8 byte count.
		return b.length;
	}

	 @Override 
	 public void handleDownstream(ChannelHandlerContext ctx, ChannelEvent e)
	 throws Exception { 
		 super.handleDownstream(ctx, e); 
	 } 


}
