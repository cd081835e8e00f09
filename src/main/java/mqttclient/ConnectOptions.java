package mqttclient;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * The app's name for Paho's MqttConnectOptions.
 */
public class ConnectOptions extends MqttConnectOptions {
}
