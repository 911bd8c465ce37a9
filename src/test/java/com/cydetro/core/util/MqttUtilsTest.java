package com.cydetro.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydetro.core.ContextTestSupport;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class MqttUtilsTest extends ContextTestSupport {

	@Autowired
	private MqttUtils mqttUtils;

	@Test
	public void publishesAndReceivesThroughTheBrokerAtTheConfiguredUrl() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("host", "127.0.0.1");
		settings.setProperty("port", "1883");
		settings.setProperty("allow_anonymous", "true");
		settings.setProperty("persistence_enabled", "false");
		Server broker = new Server();
		broker.startServer(new MemoryConfig(settings));
		try {
			// The first call connects; receive and publish then share that connection.
			mqttUtils.publish("cydetro/test", "connect");
			// A copy-on-write list, because the callback adds to it from the receiver thread while
			// the main thread polls it.
			final List<Object[]> received = new CopyOnWriteArrayList<Object[]>();
			Thread receiver = new Thread(() -> mqttUtils.receive(new Topic[] { new Topic("cydetro/test", QoS.AT_MOST_ONCE) },
					new CallbackUtils() {
						@Override
						public void call(String eventName, Object... objs) {
							received.add(new Object[] { eventName, objs[0], objs[1] });
						}
					}));
			receiver.start();
			// Publishing repeats every 100 ms, up to 50 times (about five seconds), because QoS 0
			// messages sent before the subscription is active are simply lost.
			for (int i = 0; i < 50 && received.isEmpty(); i++) {
				mqttUtils.publish("cydetro/test", "温度:21");
				Thread.sleep(100);
			}
			assertEquals("MQTT_RECEIVE", received.get(0)[0]);
			assertEquals("cydetro/test", received.get(0)[1].toString());
			assertEquals("温度:21", received.get(0)[2]);

			mqttUtils.stopReceive();
			mqttUtils.publish("cydetro/test", "last");
			// The join waits at most 5000 ms, so a receiver that never returns fails the next
			// assertion instead of hanging the test.
			receiver.join(5000);
			assertTrue(!receiver.isAlive());
		} finally {
			broker.stopServer();
		}
	}
}
