/*
 * Starts a Moquette MQTT broker on a free local port and subscribes a Paho listener to topic test.
 * It then creates MqttMessageService pointed at the broker, checks that onCreate connected and
 * published the expected payload, and checks that destroy disconnects. The broker is driven by
 * reflection and is stopped in finally whatever the outcome.
 */
package com.pridedor.mqtt;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MqttMessageServiceTest {

    @Test
    public void onCreateConnectsAndPublishesToBroker() throws Exception {
        // Moquette (test dependency io.moquette:moquette-broker) on 127.0.0.1, loaded by the system
        // class loader so that it runs as plain Java outside Robolectric's sandbox.
        Class<?> serverClass = ClassLoader.getSystemClassLoader().loadClass("io.moquette.broker.Server");
        Object broker = serverClass.getConstructor().newInstance();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        // Port 0 lets the broker bind any free port, which is read back through getPort.
        config.setProperty("port", "0");
        config.setProperty("websocket_port", "disabled");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("allow_anonymous", "true");
        serverClass.getMethod("startServer", Properties.class).invoke(broker, config);
        try {
            // The broker records its bound port on its own thread, just after startServer returns.
            while ((int) serverClass.getMethod("getPort").invoke(broker) <= 0) Thread.sleep(10);
            String uri = "tcp://127.0.0.1:" + serverClass.getMethod("getPort").invoke(broker);
            // Capacity one is enough, because a single message is expected.
            BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
            MqttClient listener = new MqttClient(uri, "listener", new MemoryPersistence());
            listener.connect();
            // Subscribes at QoS 1; each payload is queued as UTF-8 text.
            listener.subscribe("test", 1, (topic, message) -> received.add(new String(message.getPayload(), StandardCharsets.UTF_8)));

            ServiceController<MqttMessageService> service = Robolectric.buildService(MqttMessageService.class);
            // serverUri must be set before create, because the connect and the publish are checked
            // right after onCreate.
            service.get().serverUri = uri;
            service.create();
            assertTrue(service.get().mqttClient.isConnected());
            // Waits up to ten seconds for the message the service published on create.
            assertEquals("ddadadsd", received.poll(10, TimeUnit.SECONDS));
            listener.disconnect();
            service.destroy();
            // After destroy, the service's client is disconnected.
            assertFalse(service.get().mqttClient.isConnected());
        } finally {
            serverClass.getMethod("stopServer").invoke(broker);
        }
    }
}
