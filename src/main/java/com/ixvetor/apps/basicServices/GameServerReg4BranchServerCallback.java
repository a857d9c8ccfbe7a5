/*
 * Sends the outcome of an asynchronous gameServerReg4BranchServer call back to the client through
 * the Thrift nonblocking server. Success wraps the GenericResult in a REPLY, and failure sends an
 * EXCEPTION message. Both paths write through fcall into one frame buffer under the request's
 * sequence id, and each closes the buffer if that write throws.
 */
package com.ixvetor.apps.basicServices;

class GameServerReg4BranchServerCallback implements org.apache.thrift.async.AsyncMethodCallback<com.ixvetor.prototypes.GenericResult> {
      /**
       * The processing function for this method, whose sendResponse serializes the message into
       * the frame buffer.
       */
      private final org.apache.thrift.AsyncProcessFunction fcall;
      private final org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer fb;
      private final int seqid;
      GameServerReg4BranchServerCallback(com.ixvetor.apps.basicServices.ServerService.AsyncProcessor.gameServerReg4BranchServer owner, org.apache.thrift.AsyncProcessFunction fcall, org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
        this.fcall = fcall;
        this.fb = fb;
        this.seqid = seqid;
      }
      
      public void onComplete(com.ixvetor.prototypes.GenericResult o) {
        // The return value travels in the generated result struct's success field, with null
        // passed through unchanged.
        com.ixvetor.apps.basicServices.ServerService.gameServerReg4BranchServer_result result = new com.ixvetor.apps.basicServices.ServerService.gameServerReg4BranchServer_result();
        result.success = o;
        try {
          fcall.sendResponse(fb,result, org.apache.thrift.protocol.TMessageType.REPLY,seqid);
        } catch (java.lang.Exception e) {
          com.ixvetor.apps.basicServices.ServerService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
          fb.close();
        }
      }
      
      public void onError(java.lang.Exception e) {
        byte msgType;
        org.apache.thrift.TBase msg;
        {
          msgType = org.apache.thrift.protocol.TMessageType.EXCEPTION;
          // Any exception type is flattened to INTERNAL_ERROR, and only getMessage() is sent, so
          // the original type and stack trace stay on the server.
          msg = (org.apache.thrift.TBase)new org.apache.thrift.TApplicationException(org.apache.thrift.TApplicationException.INTERNAL_ERROR, e.getMessage());
        }
        try {
          fcall.sendResponse(fb,msg,msgType,seqid);
        } catch (java.lang.Exception ex) {
          com.ixvetor.apps.basicServices.ServerService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", ex);
          // Closing stops the buffer from waiting on a response that was never written.
          fb.close();
        }
      }
    }
