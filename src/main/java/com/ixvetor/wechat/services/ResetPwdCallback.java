/*
 * Writes the result of an asynchronous resetPwd call back to its Thrift client. On success the
 * PwdResult is sent as the success field of a resetPwd_result REPLY. On failure a
 * TApplicationException with INTERNAL_ERROR is sent as an EXCEPTION message, and both go through
 * the function and frame buffer given at construction.
 */
package com.ixvetor.wechat.services;

import com.ixvetor.wechat.services.models.PwdResult;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class ResetPwdCallback implements AsyncMethodCallback<PwdResult> { 
      private final AsyncProcessFunction function;
      private final AbstractNonblockingServer.AsyncFrameBuffer frameBuffer;
      private final int seqid;
      final UserService.AsyncProcessor.resetPwd owner;

      ResetPwdCallback(UserService.AsyncProcessor.resetPwd owner, AsyncProcessFunction func,
          AbstractNonblockingServer.AsyncFrameBuffer buffer, int sequenceId) {
        this.owner = owner;
        this.function = func;
        this.frameBuffer = buffer;
        // The sequence id is reused for whichever reply is sent, so a request numbered 12 is
        // answered as 12.
        this.seqid = sequenceId;
      }
      @Override
      public void onComplete(PwdResult o) {
        UserService.resetPwd_result result = new UserService.resetPwd_result();
        result.success = o;
        try {
          function.sendResponse(frameBuffer,result, org.apache.thrift.protocol.TMessageType.REPLY,seqid);
        } catch (Exception e) {
          UserService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
          // Closing after a failed write ends the connection, as no reply reached the client.
          frameBuffer.close();
        }
      }
      @Override
      public void onError(Exception e) {
        byte msgType = org.apache.thrift.protocol.TMessageType.EXCEPTION;
        // The exception's message is the only detail forwarded.
        TBase msg = (TBase)new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());
        try {
          function.sendResponse(frameBuffer, msg, msgType, seqid);
        } catch (Exception ex) {
          UserService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", ex);
          frameBuffer.close();
        }
      }
    }
