/*
 * Holds two process-wide MQTT flags in one instance created when the class loads. Both are
 * volatile, so a value set on one thread is seen by readers on other threads. A read followed by a
 * set is still two separate steps.
 */
package com.normeto.api.manager;

/**
 * MQTT连接状态
 */
public class DataManager {
    private static final DataManager instance = new DataManager();

    private volatile boolean connect4Mqtt;
    private volatile boolean checkMqttConnected;

    public static DataManager getInstance() {
        return instance;
    }

    public boolean getConnect4Mqtt() {
        return connect4Mqtt;
    }

    public void setConnect4Mqtt(boolean connect4Mqtt) {
        this.connect4Mqtt = connect4Mqtt;
    }

    public boolean getCheckMqttConnected() {
        return checkMqttConnected;
    }

    public void setCheckMqttConnected(boolean checkMqttConnected) {
        this.checkMqttConnected = checkMqttConnected;
    }
}
