/*
 * Delivers the asynchronous result of checkPwd to the waiting Thrift client. A GenericResult
 * becomes a checkPwd_result REPLY, and any exception becomes an EXCEPTION message. Both are
 * written through the stored function and frame buffer under the request's sequence id.
 */
package com.ixvetor.wechat.services;

import com.ixvetor.prototypes.GenericResult;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class CheckPwdCallback implements AsyncMethodCallback<GenericResult> { 
      private final AsyncProcessFunction function;
      private final AbstractNonblockingServer.AsyncFrameBuffer frameBuffer;
      private final int seqid;
      final UserService.AsyncProcessor.checkPwd owner;

      CheckPwdCallback(UserService.AsyncProcessor.checkPwd owner, AsyncProcessFunction func,
          AbstractNonblockingServer.AsyncFrameBuffer buffer, int sequenceId) {
        this.owner = owner;
        this.function = func;
        this.frameBuffer = buffer;
        this.seqid = sequenceId;
      }
      @Override
      public void onComplete(GenericResult o) {
        UserService.checkPwd_result result = new UserService.checkPwd_result();
        // Setting success marks the struct as carrying a normal return value, which the client
        // unpacks as the call's result.
        result.success = o;
        try {
          function.sendResponse(frameBuffer,result, org.apache.thrift.protocol.TMessageType.REPLY,seqid);
        } catch (Exception e) {
          UserService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
          frameBuffer.close();
        }
      }
      @Override
      public void onError(Exception e) {
        byte msgType = org.apache.thrift.protocol.TMessageType.EXCEPTION;
        // The error is flattened to an INTERNAL_ERROR whose text is e.getMessage(), which may be
        // null.
        TBase msg = (TBase)new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());
        try {
          function.sendResponse(frameBuffer, msg, msgType, seqid);
        } catch (Exception ex) {
          // If writing fails there is no other way to answer, so the error is logged and the frame
          // buffer closed.
          UserService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", ex);
          frameBuffer.close();
        }
      }
    }
