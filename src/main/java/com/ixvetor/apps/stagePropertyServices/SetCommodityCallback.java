/*
 * Sends the result of an asynchronous setCommodity call on ShopcartService back over Thrift to the
 * requesting client. The processor gives each request its own callback holding the frame buffer
 * and sequence id, and the handler reports through onComplete or onError. A GenericResult is
 * placed in the success field of the generated result struct and sent as a REPLY. A handler
 * exception becomes an INTERNAL_ERROR application exception.
 */
package com.ixvetor.apps.stagePropertyServices;

import com.ixvetor.prototypes.GenericResult;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer;

class SetCommodityCallback implements AsyncMethodCallback<GenericResult> {
  final ShopcartService.AsyncProcessor.setCommodity owner;

      SetCommodityCallback(ShopcartService.AsyncProcessor.setCommodity owner, AsyncProcessFunction fcall, AsyncFrameBuffer fb, int seqid) {
        this.owner = owner;
        this.fcall = fcall;
        this.frameBuffer = fb;
        this.seqid = seqid;
      }

    @Override
    public void onComplete(GenericResult o) {
      ShopcartService.setCommodity_result result = new ShopcartService.setCommodity_result();
      result.success = o;
      try {
        // Tagging the reply with the request's seqid lets the client match it to its setCommodity
        // call.
        fcall.sendResponse(frameBuffer,result, TMessageType.REPLY, seqid);
        return;
      } catch (Exception e) {
        ShopcartService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
      }
      // Runs only after the send threw, because a successful write returns first. The frame buffer
      // is closed after the error is logged.
      frameBuffer.close();
    }

    @Override
    public void onError(Exception e) {
      byte msgType = TMessageType.EXCEPTION;
      TBase msg;
      // Only the exception message is forwarded to the client, wrapped in a generic
      // INTERNAL_ERROR.
      msg = (TBase)new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());
      try {
        fcall.sendResponse(frameBuffer,msg,msgType,seqid);
        return;
      } catch (Exception ex) {
        ShopcartService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", ex);
      }
      frameBuffer.close();
    }

    private final AsyncProcessFunction fcall;
    private final AsyncFrameBuffer frameBuffer;
    private final int seqid;
  }
