/*
 * The ad platform's MQTT broker for runs and tests: a moquette broker (from Maven Central) on a free
 * localhost port. The platform's commands are published to /invoke-function; what the screens
 * publish to /event and the accounts that they connect with are kept.
 */
package standin;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class Broker {
    private Server server;
    private final int port;
    /** The payloads published to /event, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** "user:password" of each connection that gave an account. */
    public final List<String> logins = new CopyOnWriteArrayList<>();

    /** A broker on 127.0.0.1:port, or on a free port for 0. */
    public Broker(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        this.port = port;
        start();
    }

    private void start() throws IOException {
        server = new Server();
        Properties properties = new Properties();
        properties.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        properties.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(port));
        properties.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        properties.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        properties.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        properties.setProperty(BrokerConstants.NETTY_EPOLL_PROPERTY_NAME, "false");
        server.startServer(new MemoryConfig(properties), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "events";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onConnect(InterceptConnectMessage msg) {
                if (msg.isUserFlag()) {
                    logins.add(msg.getUsername() + ":" + new String(msg.getPassword(), StandardCharsets.UTF_8));
                }
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                if ("/event".equals(msg.getTopicName())) {
                    events.add(msg.getPayload().toString(StandardCharsets.UTF_8));
                }
            }
        }));
    }

    public String uri() {
        return "tcp://127.0.0.1:" + port;
    }

    /** Publishes a command, {"functionId": ..., "inputs": [...]}, to /invoke-function. */
    public void invoke(String command) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName("/invoke-function")
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(command, StandardCharsets.UTF_8))
                .build(), "platform");
    }

    /** Drops every connection and serves again on the same port, as after an outage. */
    public void restart() throws IOException {
        server.stopServer();
        start();
    }
}
