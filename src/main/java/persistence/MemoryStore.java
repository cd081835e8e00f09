package persistence;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The app's name for Paho's MemoryPersistence.
 */
public class MemoryStore extends MemoryPersistence {
}
