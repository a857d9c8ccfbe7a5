/*
 * Completes a getUserInfo request on Thrift's asynchronous processor path. The UserInfoResult is
 * placed in a getUserInfo_result and written as a REPLY, and an exception is written as an
 * EXCEPTION carrying INTERNAL_ERROR. Both responses use the request's sequence id and the stored
 * frame buffer.
 */
package com.ixvetor.wechat.services;

import com.ixvetor.wechat.services.models.UserInfoResult;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class GetUserInfoCallback implements AsyncMethodCallback<UserInfoResult> { 
      private final AsyncProcessFunction function;
      private final AbstractNonblockingServer.AsyncFrameBuffer frameBuffer;
      private final int seqid;
      final UserService.AsyncProcessor.getUserInfo owner;

      GetUserInfoCallback(UserService.AsyncProcessor.getUserInfo owner, AsyncProcessFunction func,
          AbstractNonblockingServer.AsyncFrameBuffer buffer, int sequenceId) {
        this.owner = owner;
        this.function = func;
        this.frameBuffer = buffer;
        this.seqid = sequenceId;
      }
      @Override
      public void onComplete(UserInfoResult o) {
        UserService.getUserInfo_result result = new UserService.getUserInfo_result();
        // A null UserInfoResult is stored unchanged, with no check here.
        result.success = o;
        try {
          function.sendResponse(frameBuffer,result, org.apache.thrift.protocol.TMessageType.REPLY,seqid);
        } catch (Exception e) {
          UserService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
          // Write failures are only logged and the buffer closed; the exception is not rethrown to
          // the server.
          frameBuffer.close();
        }
      }
      @Override
      public void onError(Exception e) {
        byte msgType = org.apache.thrift.protocol.TMessageType.EXCEPTION;
        // Only the message of e reaches the client; its class and cause are dropped.
        TBase msg = (TBase)new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());
        try {
          function.sendResponse(frameBuffer, msg, msgType, seqid);
        } catch (Exception ex) {
          UserService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", ex);
          frameBuffer.close();
        }
      }
    }
