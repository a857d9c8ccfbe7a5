/*
 * Sends the outcome of an asynchronous getHostAddresses call back to the client through the Thrift
 * nonblocking server. The HostResult is sent as a REPLY, and any exception as an EXCEPTION
 * message. Both paths send through fcall into one frame buffer under the request's sequence id,
 * and each closes the buffer if sending throws.
 */
package com.ixvetor.apps.basicServices;

class GetHostAddressesCallback implements org.apache.thrift.async.AsyncMethodCallback<com.ixvetor.apps.basicServices.models.HostResult> {
      private final org.apache.thrift.AsyncProcessFunction fcall;
      /**
       * Frame buffer of the connection that carried the request; both the reply and the error
       * response are written into it.
       */
      private final org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer fb;
      private final int seqid;
      GetHostAddressesCallback(com.ixvetor.apps.basicServices.EntranceService.AsyncProcessor.getHostAddresses owner, org.apache.thrift.AsyncProcessFunction fcall, org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
        this.fcall = fcall;
        this.fb = fb;
        this.seqid = seqid;
      }
      
      public void onComplete(com.ixvetor.apps.basicServices.models.HostResult o) {
        // The generated result struct holds the HostResult in its success field; null is not
        // checked here.
        com.ixvetor.apps.basicServices.EntranceService.getHostAddresses_result result = new com.ixvetor.apps.basicServices.EntranceService.getHostAddresses_result();
        result.success = o;
        try {
          fcall.sendResponse(fb,result, org.apache.thrift.protocol.TMessageType.REPLY,seqid);
        } catch (java.lang.Exception e) {
          com.ixvetor.apps.basicServices.EntranceService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
          fb.close();
        }
      }
      
      public void onError(java.lang.Exception e) {
        byte msgType;
        org.apache.thrift.TBase msg;
        {
          msgType = org.apache.thrift.protocol.TMessageType.EXCEPTION;
          // Whatever the exception's type, the client receives INTERNAL_ERROR with only the
          // message text, possibly null.
          msg = (org.apache.thrift.TBase)new org.apache.thrift.TApplicationException(org.apache.thrift.TApplicationException.INTERNAL_ERROR, e.getMessage());
        }
        try {
          fcall.sendResponse(fb,msg,msgType,seqid);
        } catch (java.lang.Exception ex) {
          com.ixvetor.apps.basicServices.EntranceService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", ex);
          // The buffer is closed because it would otherwise stay waiting for a response that was
          // never written.
          fb.close();
        }
      }
    }
