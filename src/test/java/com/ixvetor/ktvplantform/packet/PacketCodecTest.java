package com.ixvetor.ktvplantform.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.junit.Test;

public class PacketCodecTest {

	private static final String MESSAGE = "{\"time\":\"1\",\"command\":\"JOY_CHAT_MESSAGE_SENDED\",\"context\":{\"content\":\"你好，21点\"}}";

	private ChannelBuffer encode(String message) {
		EncoderEmbedder<ChannelBuffer> encoder = new EncoderEmbedder<ChannelBuffer>(new PacketEncoder());
		encoder.offer(message);
		return encoder.poll();
	}

	@Test
	public void encodedMessageComesBackWholeThroughTheFrameDecoder() {
		ChannelBuffer frame = encode(MESSAGE);
		DecoderEmbedder<ChannelBuffer> decoder = new DecoderEmbedder<ChannelBuffer>(new PacketFrameDecoder());
		decoder.offer(frame);
		assertEquals(MESSAGE, decoder.poll().toString(StandardCharsets.UTF_8));
	}

	@Test
	public void messageSplitAcrossReadsWaitsForTheWholeFrame() {
		ChannelBuffer frame = encode(MESSAGE);
		int half = frame.readableBytes() / 2;
		DecoderEmbedder<ChannelBuffer> decoder = new DecoderEmbedder<ChannelBuffer>(new PacketFrameDecoder());
		decoder.offer(frame.readBytes(3));
		decoder.offer(frame.readBytes(half));
		assertNull(decoder.peek());
		decoder.offer(frame.readBytes(frame.readableBytes()));
		assertEquals(MESSAGE, decoder.poll().toString(StandardCharsets.UTF_8));
	}
}
