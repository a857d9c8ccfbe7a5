/*
 * Netty upstream handler that turns each received frame into UTF-8 text, parses it as JSON and
 * forwards it to the game view's Android Handler. Each forwarded Message takes its what code from
 * ResponseSocketMessageMark, and its obj is the full text. The last text received is kept so that
 * the disconnect message can carry it. After a disconnect, the handler and view references are
 * dropped.
 */
package com.ixvetor.ktvplantform.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvetor.ktvplantform.log.Logger;
import com.ixvetor.ktvplantform.packet.base.DataBuffer;
import com.ixvetor.ktvplantform.ui.game.surface.BlackjackInGameSurfaceView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.json.JSONObject;

/**
 * @ClassName: BlackjackSocketHandler
 */
public class BlackjackSocketHandler extends SimpleChannelHandler {
    private final static String TAG = BlackjackSocketHandler.class.getSimpleName();
    protected Logger logger = Logger.getLogger(BlackjackSocketHandler.class);
    /**
     * Both fields are read when the handler is constructed, so it posts to whatever socketHandler
     * the view singleton held at that moment.
     */
    private BlackjackInGameSurfaceView bjSurfaceView = BlackjackInGameSurfaceView.getInstance();
    private Handler handler = bjSurfaceView.socketHandler;
    
    private String lastReceived = null ;
    private final String COMMAND = "command" ;
    
    private final ResponseSocketMessageMark socketMsgMark ;
    
    /**
     * Drops pending messages and the view references; handler is null afterwards, so no more
     * messages can be posted but the disconnect message, which holds its target.
     */
    private void releaseInstance() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        bjSurfaceView = null;
    }

    public BlackjackSocketHandler (){
    	socketMsgMark = ResponseSocketMessageMark.getInstance() ;
    }
    
    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        logger.d(TAG, "=========channelConnected") ;
    }
    
    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelDisconnected(ctx, e);
        logger.d(TAG, "=========channelDisconnected") ;
        // obj carries the last received text, or null if nothing arrived. It is sent after
        // releaseInstance drops the pending messages.
        Message msg = handler.obtainMessage(ResponseSocketMessageMark.M_DISCONNECT);
        msg.obj = lastReceived;
        ctx.getChannel().close(); //关闭socket连接
        releaseInstance();
        msg.sendToTarget();
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent event) {
    	try {
    	Log.d(TAG, "=========messageReceived 开始读数据"+event.getMessage()) ;
        ChannelBuffer originbuffer = (ChannelBuffer)event.getMessage();
        if (originbuffer.readable()) {
        	DataBuffer dataBuffer = new DataBuffer(originbuffer);
    		byte[] bytes = dataBuffer.array();
    		ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
    		BufferedReader br = new BufferedReader(new InputStreamReader(byteInput, "UTF-8"));
    		StringBuffer sb = new StringBuffer();
    		String line = null ;
    		// readLine strips line breaks, so a multi-line payload is joined into one string
    		// before parsing.
    		while ((line = br.readLine()) != null) {
    			sb.append(line);
    		}
    		lastReceived = sb.toString() ;
    		Log.d(TAG,"=====" + lastReceived) ;
    		//解析后台数据
    		JSONObject jsonObj = new JSONObject(lastReceived) ;
    		String command = null ;
    		// Objects without a command key are dropped after updating lastReceived. For example,
    		// {"command":"SIGNED"} maps to what 0x01; an unrecognised command is still sent, with
    		// what 101.
    		if (jsonObj.has(COMMAND)) {
    			command = jsonObj.getString(COMMAND) ;
    			int what = socketMsgMark.getMessageMark(command) ;
    			Message msg = handler.obtainMessage(what);
		        msg.obj = lastReceived;
		        handler.sendMessage(msg);
    		}
        	
	         
	        
        } //end readable
    } catch (Exception e) {
    	Log.e(TAG,"=====messageReceived Exception" + e.getMessage()) ;
    }
    }
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        super.exceptionCaught(ctx, e);
        // If the channel was connected, closing it makes Netty fire channelDisconnected, which
        // posts M_DISCONNECT to the view.
        e.getChannel().close(); //关闭socket连接
        Log.e(TAG, "=========exceptionCaught   "+e.getCause().getMessage());
    }
    
}
