/*
 * Android service that, on creation, builds a Paho MQTT client with in-memory persistence,
 * connects it with the configured user name and password on a persistent session, and publishes
 * one fixed message to the test topic. connect must run first. ensureConnected uses mqttClient
 * directly, and publish does nothing while the client is absent or disconnected. onDestroy
 * disconnects and closes the client, and binding is refused because onBind returns null.
 */
package com.pridedor.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttMessageService extends Service {
    public MqttClient mqttClient;
    public MqttConnectOptions connectOptions = new MqttConnectOptions();
    public String serverUri = "tcp://mqtt.example:11883";
    public String userName = "YOUR_MQTT_USERNAME";
    public String password = "YOUR_MQTT_PASSWORD";
    public String clientId = "YOUR_MQTT_CLIENT_ID";

    /**
     * Optional receiver for connection-failure notices; ensureConnected skips the message while
     * this is null.
     */
    public Handler handler;

    public String mqttDeviceId = "mqtt135";
    public String espDeviceId = "esp135";

    /**
     * Connects only when not already connected. Any exception, including one from a client that
     * was never built, is printed and reported to handler as a Message whose what is 30.
     */
    public final void ensureConnected() {
        try {
            if (!mqttClient.isConnected()) {
                mqttClient.connect(connectOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 30;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }


    public final void connect() {
        //连接配置
        try {
            // The constructor can throw MqttException, for example on a malformed server URI; it
            // is caught below and mqttClient is then left unassigned.
            mqttClient = new MqttClient(serverUri, clientId, new MemoryPersistence());
            // With clean session off, the broker keeps subscriptions and queued messages for this
            // client id across reconnects.
            connectOptions.setCleanSession(false);  //创建会话
            connectOptions.setUserName(userName);   //账号
            connectOptions.setPassword(password.toCharArray());   //密码
            // Paho reads both values in seconds: a connect attempt gives up after 10 s, and a ping
            // goes out when the link has been idle for 20 s.
            connectOptions.setConnectionTimeout(10);       //超时时间
            connectOptions.setKeepAliveInterval(20);   //心跳包发送间隔

            //设置回调
            mqttClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MqttMessageService() {
    }

    public String TAG = "MqttMessageService";

    public final void publish(String topic, String payload) {
        if (mqttClient == null || !mqttClient.isConnected()) {
            return;
        }

        try {
            MqttMessage message = new MqttMessage();

            // getBytes uses the platform default charset, which is UTF-8 on Android; the message
            // keeps Paho's default QoS of 1.
            message.setPayload(payload.getBytes());
            mqttClient.publish(topic, message);

        } catch (MqttException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: the client must be built before connecting, and publish sends only once
        // connected, so a failed connect makes the publish a no-op.
        connect();
        ensureConnected();
        publish("test", "ddadadsd");
    }

    @Override
    public void onDestroy() {
        try {
            // disconnect runs only while connected, but close always runs on an existing client.
            // An exception from disconnect skips close.
            if (mqttClient != null) {
                if (mqttClient.isConnected()) {
                    mqttClient.disconnect();
                }
                mqttClient.close();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        return null;
    }
}
