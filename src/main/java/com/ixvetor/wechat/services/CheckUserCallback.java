/*
 * Answers a checkUser request on a Thrift non-blocking server once its TokenResult is ready. The
 * constructor captures the function, frame buffer and sequence id. onComplete sends the token as a
 * checkUser_result REPLY, while onError sends an INTERNAL_ERROR as an EXCEPTION message.
 */
package com.ixvetor.wechat.services;

import com.ixvetor.wechat.services.models.TokenResult;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class CheckUserCallback implements AsyncMethodCallback<TokenResult> { 
      private final AsyncProcessFunction function;
      private final AbstractNonblockingServer.AsyncFrameBuffer frameBuffer;
      private final int seqid;
      final UserService.AsyncProcessor.checkUser owner;

      CheckUserCallback(UserService.AsyncProcessor.checkUser owner, AsyncProcessFunction func,
          AbstractNonblockingServer.AsyncFrameBuffer buffer, int sequenceId) {
        this.owner = owner;
        this.function = func;
        this.frameBuffer = buffer;
        // Kept so the reply carries the same sequence id as the request; a reply with another id
        // would not match the client's pending call.
        this.seqid = sequenceId;
      }
      @Override
      public void onComplete(TokenResult o) {
        UserService.checkUser_result result = new UserService.checkUser_result();
        result.success = o;
        try {
          function.sendResponse(frameBuffer,result, org.apache.thrift.protocol.TMessageType.REPLY,seqid);
        } catch (Exception e) {
          UserService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
          // Closing the buffer after a failed write drops this connection, since no reply could be
          // delivered.
          frameBuffer.close();
        }
      }
      @Override
      public void onError(Exception e) {
        byte msgType = org.apache.thrift.protocol.TMessageType.EXCEPTION;
        // Cast to TBase so the exception can go through the same sendResponse path as a normal
        // result.
        TBase msg = (TBase)new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());
        try {
          function.sendResponse(frameBuffer, msg, msgType, seqid);
        } catch (Exception ex) {
          UserService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", ex);
          frameBuffer.close();
        }
      }
    }
