/*
 * Sends the outcome of an asynchronous changePwd call back over Thrift's non-blocking server.
 * onComplete wraps the GenericResult as a REPLY, and onError sends an EXCEPTION message. Both
 * write through the function and frame buffer given to the constructor.
 */
package com.ixvetor.wechat.services;

import com.ixvetor.prototypes.GenericResult;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class ChangePwdCallback implements AsyncMethodCallback<GenericResult> { 
      private final AsyncProcessFunction function;
      private final AbstractNonblockingServer.AsyncFrameBuffer frameBuffer;
      /**
       * Request sequence id, echoed in the reply so the client can pair it with its call: a
       * request tagged 7 is answered with 7.
       */
      private final int seqid;
      final UserService.AsyncProcessor.changePwd owner;

      ChangePwdCallback(UserService.AsyncProcessor.changePwd owner, AsyncProcessFunction func,
          AbstractNonblockingServer.AsyncFrameBuffer buffer, int sequenceId) {
        this.owner = owner;
        this.function = func;
        this.frameBuffer = buffer;
        this.seqid = sequenceId;
      }
      @Override
      public void onComplete(GenericResult o) {
        UserService.changePwd_result result = new UserService.changePwd_result();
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
        // The client receives only the INTERNAL_ERROR code and the exception's message, not its
        // type or stack trace.
        TBase msg = (TBase)new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());
        try {
          function.sendResponse(frameBuffer, msg, msgType, seqid);
        } catch (Exception ex) {
          // A failed write is logged and the buffer closed, which ends the connection.
          UserService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", ex);
          frameBuffer.close();
        }
      }
    }
