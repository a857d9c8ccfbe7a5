/*
 * Client TCP connection built on Netty 3. The constructor prepares a bootstrap whose pipeline
 * decodes incoming frames, encodes outgoing packets and hands messages to BlackjackSocketHandler.
 * Starting the thread runs doConnect, which connects and then blocks until the connection closes.
 * The connect future is static, so the static isClosed and sendHeart and the instance method
 * sendPacket all act on the connection most recently opened by any instance.
 */
package com.ixvetor.ktvplantform.socket;

import android.os.Handler;
import android.util.Log;

import com.ixvetor.ktvplantform.packet.PacketEncoder;
import com.ixvetor.ktvplantform.packet.PacketFrameDecoder;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * @ClassName: BlackjackSocket
 * @Description: netty socket通信
 */
public class BlackjackSocket extends Thread {
    private final static String TAG = BlackjackSocket.class.getSimpleName();

    /**
     * Static and shared by every instance; replaced on each new connect.
     */
    private static ChannelFuture channelFuture = null;
    private ClientBootstrap clientBootstrap = null;
    private ChannelFactory channelFactory = null;
    private Channel channel = null;
    public Handler subHandler = null;
    
    private String host = null;
    private int port;
    
    public  static boolean SOCKETSTATE = false; //socket 是否断开  
    
    public BlackjackSocket(String host, int port) {
        this.host = host;
        this.port = port;
        init();
    }
    
    @Override
    public void run() {
        // doConnect returns only after the connection has closed or failed, so the sleep comes
        // after the session, not before it.
        doConnect();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    private void init() {
        channelFactory =
                new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
                        Executors.newCachedThreadPool());
        clientBootstrap = new ClientBootstrap(channelFactory);
        // Called for each new channel, so every connection gets its own decoder, encoder and
        // handler instances.
        clientBootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() throws Exception {
                ChannelPipeline pipeline = Channels.pipeline();
                pipeline.addLast("decoder", new PacketFrameDecoder());//添加基于长度域的消息解码器
                pipeline.addLast("encoder", new PacketEncoder());   //数据包编码器
                pipeline.addLast("handler", new BlackjackSocketHandler());//导入数据消息处理器
                return pipeline;
            }
        });
        // tcpNoDelay disables Nagle batching so small packets go out at once; keepAlive turns on
        // TCP keep-alive probes.
        clientBootstrap.setOption("tcpNoDelay" , true);
        clientBootstrap.setOption("keepAlive" , true);
    }

    public boolean doConnect() {
                   boolean isOK = false ;
        try {  
        		//如果channel为空，重新创建
	            if (channel == null || (channel != null && !channel.isConnected())) {
	            	if (host != null && port > 0) {
		                channelFuture = clientBootstrap.connect(new InetSocketAddress(host, port));
		                // Blocks the calling thread until the connect attempt finishes, ignoring
		                // interrupts.
		                channel = channelFuture.awaitUninterruptibly().getChannel();
	            	}
	            }
	            if (!channelFuture.isSuccess()) {
	                channelFuture.getCause().printStackTrace();
	                clientBootstrap.releaseExternalResources();
	            } else {
	                // On success this waits for the channel to close, so isOK becomes true only
	                // after a whole session has ended; releaseExternalResources then shuts down
	                // the bootstrap's thread pools.
	                channelFuture.getChannel().getCloseFuture().awaitUninterruptibly();
	                clientBootstrap.releaseExternalResources();
	                Log.d(TAG, "=====================doConnection  Socket");
	                isOK = true;
	            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOK;
    }
    
    public Channel getChannel() {
        return channel;
    }
    
    public void close() {
        if (channelFuture != null) {
            if (channelFuture.getChannel() != null) {
                channelFuture.getChannel().close();
            }
            channelFuture.cancel();
        }
    }
    public static boolean isClosed(){
    	return channelFuture.isCancelled() || !channelFuture.getChannel().isOpen() ;
    	
    }

    public static boolean sendHeart(String heart){
    	boolean isOK = false;
        // True means the write was handed to Netty, which writes asynchronously; it does not
        // confirm delivery.
        if (heart != null && channelFuture.getChannel() != null) {
            channelFuture.getChannel().write(heart);
            isOK = true;
        }
        return isOK ;
    }
    
    public boolean sendPacket(String packet) {
        boolean isOK = false;
        if (packet != null && channelFuture.getChannel() != null) {
            channelFuture.getChannel().write(packet);
            isOK = true;
        }
        return isOK;
    }
    
}
