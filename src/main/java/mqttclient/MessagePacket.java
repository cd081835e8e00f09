package mqttclient;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The app's name for Paho's MqttMessage.
 */
public class MessagePacket extends MqttMessage {
}
