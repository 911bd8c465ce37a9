/*
 * Keeps one shared MQTT client connection, built lazily by the first receive or publish call from
 * the host stored under the resource key mqtt.url. Both calls go through initMqtt, so publishing
 * and receiving use the same FutureConnection. receive blocks its thread in a loop and hands each
 * message to a CallbackUtils, and stopReceive clears the volatile flag that this loop checks.
 */
package com.cydetro.core.util;

import java.net.URISyntaxException;

import org.fusesource.mqtt.client.Future;
import org.fusesource.mqtt.client.FutureConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 获取句柄的方法推荐用spring注入，好处是你无需关心何时调用内部属性的初始化
 */
@Component
public class MqttUtils {
	@Autowired
	private ResourceUtils resourceUtils;

	private MQTT mqtt = null;
	private FutureConnection connection = null;
	/**
	 * Volatile so that a stopReceive call from another thread is seen by the receive loop; nothing
	 * sets it back to true, so a later receive call subscribes and then exits at once.
	 */
	private volatile boolean receiving = true;

	/**
	 * MQTT客户端连接
	 * @return
	 */
	private synchronized boolean initMqtt(){
		// Once mqtt is set, this returns true without touching the connection, so every later call
		// reuses the first connection; synchronized keeps two first callers from both building
		// one.
		if(null == this.mqtt){
			//获得MQTT监听服务器URL
			String connection_url = resourceUtils.getResource("mqtt.url");
			if(null == connection_url || "".equals(connection_url)){
				return false;
			}
			this.mqtt = new MQTT();
			try {
				//普通的socket连接方式URL: tcp://127.0.0.1:1883
				//普通的ssl连接方式URL: ssl://127.0.0.1:8883
				this.mqtt.setHost(connection_url);
				this.mqtt.setCleanSession(true);//设置客户端重连不会话保持登录状态
				this.mqtt.setReconnectAttemptsMax(6);//设置客户端重连次数
				this.mqtt.setReconnectDelay(2000);//设置2秒后进行客户端重连
				this.mqtt.setKeepAlive((short) 30);//设置30秒发一次ping
				this.mqtt.setSendBufferSize(1024 * 2048);//设置发送缓冲区大小是2M
				this.connection = this.mqtt.futureConnection();
				this.connection.connect();
				return true;
			} catch (URISyntaxException e) {
				// Clearing mqtt lets the next receive or publish try the configured URL again.
				this.mqtt = null;
				return false;
			}
		}else{
			return true;
		}
	}

	/**
	 * MQTT监听接收服务器消息并推送给指定回调方法
	 * @param topics: 待订阅接收消息的主题
	 * @param callback: 回调接口
	 */
	public void receive(Topic[] topics, CallbackUtils callback){
		try {
			if(this.initMqtt()){
				//订阅消息
				this.connection.subscribe(topics);
				// The flag is checked only between messages, so stopping takes effect after the
				// pending await returns.
				while(this.receiving){
					Future<Message> futrueMessage = this.connection.receive();
					Message message = futrueMessage.await();
					// The callback gets the event name MQTT_RECEIVE, then the topic, then the
					// payload decoded as UTF-8.
					callback.call("MQTT_RECEIVE", message.getTopic(), message.getPayloadBuffer().utf8().toString());
					System.out.println("MQTT接收到消息主题：" + message.getTopic() + "消息体：" + message.getPayloadBuffer().utf8().toString());
				}
			}else{
				System.out.println("连接MQTT服务器失败，请检查连接！");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MQTT发布消息
	 * @param topic: 待发布的主题
	 * @param message: 待发布的消息
	 */
	public void publish(String topic, String message){
		try {
			if(this.initMqtt()){
				//发布消息
				this.connection.publish(topic, message.getBytes(), QoS.AT_LEAST_ONCE, false);
				System.out.println("MQTT发送消息，主题：" + topic + "，消息体：" + message);
			}else{
				System.out.println("连接MQTT服务器失败，请检查连接！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止MQTT接收消息线程
	 */
	public void stopReceive(){
		this.receiving = false;
	}
}
