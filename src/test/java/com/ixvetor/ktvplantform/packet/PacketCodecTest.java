/*
 * Checks that buffers from PacketEncoder come back as the original text through
 * PacketFrameDecoder, MessageDecoder and SmpPduFrameDecoder. Netty embedders run each codec
 * without a channel: offer feeds bytes in, and poll or peek takes the decoded output. The cases
 * cover one whole frame, a frame arriving in pieces, and frames back to back.
 */
package com.ixvetor.ktvplantform.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric for android.util.Log, which SmpPduFrameDecoder calls
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

	/**
	 * Mixes ASCII with multi-byte UTF-8 characters, so its byte length differs from its character
	 * count.
	 */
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
		// readBytes advances the frame's read index, so the offers are consecutive slices. After 3
		// plus half the bytes the frame is still incomplete, and peek must find nothing.
		decoder.offer(frame.readBytes(3));
		decoder.offer(frame.readBytes(half));
		assertNull(decoder.peek());
		decoder.offer(frame.readBytes(frame.readableBytes()));
		assertEquals(MESSAGE, decoder.poll().toString(StandardCharsets.UTF_8));
	}

	@Test
	public void messageAndPduDecodersTakeFramesBackToBackAndSplitAcrossReads() {
		for (FrameDecoder frameDecoder : new FrameDecoder[] { new MessageDecoder(), new SmpPduFrameDecoder() }) {
			DecoderEmbedder<Object> decoder = new DecoderEmbedder<Object>(frameDecoder);
			// Two whole frames come in one buffer and a third comes as a 10-byte piece plus the
			// rest, so exactly three messages must come out.
			decoder.offer(ChannelBuffers.wrappedBuffer(encode(MESSAGE), encode(MESSAGE)));
			ChannelBuffer split = encode(MESSAGE);
			decoder.offer(split.readBytes(10));
			decoder.offer(split);
			for (int i = 0; i < 3; i++) {
				Object message = decoder.poll();
				// A result that is not a buffer is compared as it is, so it must equal the text
				// itself.
				assertEquals(MESSAGE, message instanceof ChannelBuffer ? ((ChannelBuffer) message).toString(StandardCharsets.UTF_8) : message);
			}
		}
	}
}
