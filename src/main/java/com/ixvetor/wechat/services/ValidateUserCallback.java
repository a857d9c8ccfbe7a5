/*
 * Returns the TokenResult of an asynchronous validateUser call to the Thrift client through the
 * non-blocking server's frame buffer. Success and failure take separate paths: a REPLY holding
 * validateUser_result, or an EXCEPTION holding an INTERNAL_ERROR. Both tag the message with the
 * request's sequence id.
 */
package com.ixvetor.wechat.services;

import com.ixvetor.wechat.services.models.TokenResult;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class ValidateUserCallback implements AsyncMethodCallback<TokenResult> { 
      private final AsyncProcessFunction function;
      private final AbstractNonblockingServer.AsyncFrameBuffer frameBuffer;
      private final int seqid;
      final UserService.AsyncProcessor.validateUser owner;

      ValidateUserCallback(UserService.AsyncProcessor.validateUser owner, AsyncProcessFunction func,
          AbstractNonblockingServer.AsyncFrameBuffer buffer, int sequenceId) {
        this.owner = owner;
        this.function = func;
        this.frameBuffer = buffer;
        this.seqid = sequenceId;
      }
      @Override
      public void onComplete(TokenResult o) {
        UserService.validateUser_result result = new UserService.validateUser_result();
        // The token is set as the success value, the field the client reads back as validateUser's
        // return.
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
        // Any exception, whatever its type, reaches the client as the same INTERNAL_ERROR code
        // with e.getMessage() as its text.
        TBase msg = (TBase)new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());
        try {
          function.sendResponse(frameBuffer, msg, msgType, seqid);
        } catch (Exception ex) {
          UserService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", ex);
          // The frame buffer is closed after logging, since the response could not be written.
          frameBuffer.close();
        }
      }
    }
