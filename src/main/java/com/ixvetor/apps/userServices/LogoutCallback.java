/*
 * Carries the outcome of an asynchronous logout call back to the Thrift client through the
 * nonblocking server's frame buffer, as either a REPLY or an EXCEPTION message.
 */
package com.ixvetor.apps.userServices;

import com.ixvetor.prototypes.GenericResult;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer;

class LogoutCallback implements
		AsyncMethodCallback<GenericResult> {
	private final AsyncProcessFunction function;
	private final AsyncFrameBuffer frameBuffer;
	/**
	 * Sequence id from the request, sent back in each response so the client can pair it with its
	 * call.
	 */
	private final int seqid;

	LogoutCallback(ValidateService.AsyncProcessor.logout owner,
			AsyncProcessFunction fcall, AsyncFrameBuffer fb, int seqid) {
		function = fcall;
		frameBuffer = fb;
		this.seqid = seqid;
	}

	/**
	 * Puts the GenericResult in the success field of the generated result struct; a write failure
	 * is logged and the frame buffer is closed.
	 */
	public void onComplete(GenericResult o) {
		ValidateService.logout_result result = new ValidateService.logout_result();
		result.success = o;
		try {
			function.sendResponse(frameBuffer, result,
					TMessageType.REPLY, seqid);
		} catch (Exception e) {
			ValidateService.AsyncProcessor.LOGGER
					.error("Exception writing to internal frame buffer", e);
			frameBuffer.close();
		}
	}

	/**
	 * Any exception becomes an INTERNAL_ERROR application exception with only its message.
	 */
	public void onError(Exception e) {
		byte msgType = TMessageType.EXCEPTION;
		TBase msg = (TBase) new TApplicationException(TApplicationException.INTERNAL_ERROR,
				e.getMessage());

		try {
			function.sendResponse(frameBuffer, msg,
					msgType, seqid);
		} catch (Exception ex) {
			ValidateService.AsyncProcessor.LOGGER
					.error("Exception writing to internal frame buffer", ex);
			frameBuffer.close();
		}
	}
}
