/*
 * Carries the result of an asynchronous changePwd call back to the Thrift client over the
 * nonblocking server's frame buffer, as either a REPLY or an EXCEPTION message.
 */
package com.ixvetor.apps.userServices;

import com.ixvetor.apps.userServices.models.ChangePwdResult;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer;

class ChangePwdCallback implements
		AsyncMethodCallback<ChangePwdResult> {
	private final AsyncProcessFunction function;
	private final AsyncFrameBuffer frameBuffer;
	/**
	 * Sequence id taken from the request and repeated in every response, so the client can pair it
	 * with its call.
	 */
	private final int seqid;

	ChangePwdCallback(SecurityService.AsyncProcessor.changePwd owner,
			AsyncProcessFunction fcall, AsyncFrameBuffer fb, int seqid) {
		function = fcall;
		frameBuffer = fb;
		this.seqid = seqid;
	}

	/**
	 * Stores the ChangePwdResult as the success field of the generated result struct; a write
	 * failure is logged and the frame buffer closed.
	 */
	public void onComplete(ChangePwdResult o) {
		SecurityService.changePwd_result result = new SecurityService.changePwd_result();
		result.success = o;
		try {
			function.sendResponse(frameBuffer, result,
					TMessageType.REPLY, seqid);
		} catch (Exception e) {
			SecurityService.AsyncProcessor.LOGGER
					.error("Exception writing to internal frame buffer", e);
			frameBuffer.close();
		}
	}

	/**
	 * Every exception becomes an INTERNAL_ERROR application exception that keeps only the
	 * exception's message text.
	 */
	public void onError(Exception e) {
		byte msgType = TMessageType.EXCEPTION;
		TBase msg = (TBase) new TApplicationException(TApplicationException.INTERNAL_ERROR,
				e.getMessage());

		try {
			function.sendResponse(frameBuffer, msg,
					msgType, seqid);
		} catch (Exception ex) {
			SecurityService.AsyncProcessor.LOGGER
					.error("Exception writing to internal frame buffer", ex);
			frameBuffer.close();
		}
	}
}
