/*
 * Keeps one Paho MQTT connection per instance, listens on "/invoke-function" for JSON commands and
 * publishes events on "/event". The constructor starts the connection. The first call to
 * connect2Mqtt builds the client, its callbacks and its options; later calls only reconnect when
 * DataManager's connect flag reports a disconnect. Two DataManager flags hold the shared state:
 * the connect flag, which publishing and the retry loop read, and a check flag that allows only
 * one background retry thread. That thread calls connect2Mqtt every 10 s until the connect flag is
 * true. A successful connect sets an offline buffer, subscribes, raises the connect flag and
 * reports the SDK version; reset throws the client away and leaves the next attempt to that
 * thread.
 */
package com.normeto.api.service;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.utils.HttpUtils;
import com.normeto.api.common.constant.ApiConstants;
import com.normeto.api.common.utils.DeviceIdUtils;
import com.normeto.api.common.utils.StringUtil;
import com.normeto.api.init.AdInitializer;
import com.normeto.api.manager.AdSdkManager;
import com.normeto.api.manager.DataManager;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttConnectService {

    private static final String TAG = "MqttConnectService";
    /**
     * Built lazily by openMqtt. While it is null, connect2Mqtt goes through openMqtt again, and
     * reset relies on this to force a full rebuild.
     */
    private MqttAndroidClient mqttAndroidClient = null;
    /**
     * Created only in openMqtt and reused by connectMqtt on every reconnect; it must be non-null
     * before connectMqtt runs.
     */
    private MqttConnectOptions mqttConnectOptions = null;
    /**
     * Static, so every instance shares the context passed to the most recent constructor; the
     * client is built with it.
     */
    private static Context context;

    public MqttConnectService(Context context) {
        this.context = context;
        // Connecting is asynchronous, so the constructor returns before the connection succeeds or
        // fails.
        this.connect2Mqtt();
    }

    /**
     * 监听的消息通道
     */
    private static final String SUBSCRIBE_TOPIC = "/invoke-function";

    /**
     * 发送消息通道
     */
    private static final String PUBLISH_TOPIC = "/event";

    /**
     * Connect to mqtt server
     */
    private void connect2Mqtt() {
        try {
            if (null == mqttAndroidClient) {
                openMqtt();
            } else {
                // This is the path the retry thread takes: an existing client is reconnected only
                // while the connect flag is false.
                if (!DataManager.getInstance().getConnect4Mqtt()) {
                    connectMqtt();
                }
            }
        }catch(Exception e){
            Log.e("MqttServiceServer:",e.getMessage());
        }
    }

    /**
     * 初始化，连接MQTT
     */
    private void openMqtt() {
        try {
            String serverUri = ApiConstants.MQTT_IP;
            String clientId = DeviceIdUtils.getDeviceId();
            // The device id is the client id, so with cleanSession false the broker can keep this
            // device's session and subscriptions between connections.
            mqttAndroidClient = new MqttAndroidClient(context, serverUri, clientId);
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // Paho passes reconnect=true only for its own automatic reconnects; the first
                    // connect subscribes and sets the flag in connectMqtt's onSuccess instead.
                    if (reconnect) {
                        Log.i(TAG, "connectComplete:");
                        subscribeAllTopics();
                        DataManager.getInstance().setConnect4Mqtt(true);
                    }
                    Log.e(TAG, "connectComplete: " + reconnect + "serverURI" + serverURI);
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.d(TAG, "connectionLost: " + "connection was lost");
                    // Clearing the flag stops publishMessage from sending and lets the retry loop
                    // reconnect; Paho's automatic reconnect stays active as well.
                    DataManager.getInstance().setConnect4Mqtt(false);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    /**
                     * 获取MQTT设备订阅消息
                     */
                    try {
                        // Decoded with the platform default charset.
                        String payload = new String(message.getPayload());
                        // Expected shape, e.g.
                        // {"functionId":"upgrade","inputs":[{"value":{"url":"...","version":12}}]};
                        // a missing functionId throws here and is caught below.
                        JSONObject object = JSON.parseObject(payload);
                          /*
                          控制指令，需要解析出指令
                         */
                        String functionId = object.getString("functionId");
                        JSONArray inputs = object.getJSONArray("inputs");
                        if (functionId.equals("upgrade")) {
                            //解析出下载地址和版本号，版本较新时通知有新版本
                            if (null != inputs && inputs.size() != 0) {
                                // Only the first input is read for an upgrade.
                                JSONObject value = inputs.getJSONObject(0).getJSONObject("value");
                                String downloadUrl = value.getString("url");
                                Integer versionCode = value.getInteger("version");

                                // With 12 received and 11 installed, the new version is reported;
                                // an equal or lower version is ignored, and a missing "version"
                                // throws and is caught below.
                                if (versionCode.intValue() > AdSdkManager.getInstance().getVersionCode()) {
                                    AdSdkManager.getInstance().notifyHasNewVersion(versionCode, downloadUrl);
                                }

                            }
                        } else if (functionId.equals("hotfix")) {

                        } else if (functionId.equals("restart")) {

                            // restartApp runs on its own thread, so messageArrived returns without
                            // waiting for it.
                            Thread thread = new Thread(){
                                @Override
                                public void run(){
                                    AdSdkManager.getInstance().restartApp();
                                }
                            };
                            thread.start();
                        } else if (functionId.equals("reboot")) {
                            Log.e(TAG, "reboot");
                            // Unlike restart, reboot and shutdown run directly on the callback
                            // thread.
                            AdSdkManager.getInstance().rebootSystem();
                        } else if(functionId.equals("shutdown")){
                            Log.e(TAG, "shutdown");
                            AdSdkManager.getInstance().shutdownSystem();
                        } else if (functionId.equals("notify")){// 收到有新的广告媒体的通知，请下载
                            Log.d(TAG, "received media notice");
                            // Each input's name is cleaned by StringUtil.replaceSpChar and passed
                            // on separately, so two inputs produce two notifyHasAdMedia calls.
                            if(null!=inputs && inputs.size()!=0){
                                for(int i=0; i<inputs.size(); i++){
                                    JSONObject input = inputs.getJSONObject(i);
                                    String items = input.getString("name");

                                    AdInitializer.notifyHasAdMedia(StringUtil.replaceSpChar(items));
                                }
                            }
                        }else if (functionId.equals("program")){// 需要播放的项目清单

                            Log.d(TAG, "received media already notice");
                            if(null!=inputs && inputs.size()!=0){
                                for(int i=0; i<inputs.size(); i++){
                                    JSONObject input = inputs.getJSONObject(i);
                                    String name = input.getString("name");
                                }
                            }

                        } else if (functionId.equals("adDefault")){// 广告默认的通知

                            if(null!=inputs && inputs.size()!=0){
                                for(int i=0; i<inputs.size(); i++){
                                    JSONObject input = inputs.getJSONObject(i);
                                    String items = input.getString("name");
                                    // One default-ad request is made per input name, in array
                                    // order.
                                    ApiManagerService.getDefaultAd(StringUtil.replaceSpChar(items));
                                }
                            }
                        }
                    }catch(Exception e){
                        Log.i(TAG,"订阅MQTT消息解析失败" + e.getMessage());
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }
            });

            mqttConnectOptions = new MqttConnectOptions();
            // Connect timeout of 2 s and keep-alive of 60 s.
            mqttConnectOptions.setConnectionTimeout(2);
            mqttConnectOptions.setKeepAliveInterval(60);
            // Paho's own reconnect runs alongside the check thread. A non-clean session keeps QoS
            // 2 deliveries queued across drops.
            mqttConnectOptions.setAutomaticReconnect(true);
            mqttConnectOptions.setCleanSession(false);

            // Must come last, because connectMqtt needs both the client and the options set above.
            connectMqtt();
        } catch (Exception e) {
            Log.e("MqttClient init fail:",e.getMessage());
            // Any setup failure discards the half-built client and hands the retry to the check
            // thread.
            reset();
        }
    }

    /**
     * 连接MQTT，设置认证信息，
     */
    private void connectMqtt() {
        try {
            // Credentials are applied on every attempt; when MQTT_PASSWORD is null, no password is
            // set.
            mqttConnectOptions.setUserName(ApiConstants.MQTT_USER);
            if (ApiConstants.MQTT_PASSWORD != null) {
                mqttConnectOptions.setPassword(ApiConstants.MQTT_PASSWORD.toCharArray());
            }
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "onSuccess: " + "Success to connect to " + ApiConstants.MQTT_IP);
                    //设置断开后的消息缓冲
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                    // The order matters: reportVersion publishes only if the connect flag is true,
                    // so it must follow setConnect4Mqtt(true).
                    subscribeAllTopics();
                    DataManager.getInstance().setConnect4Mqtt(true);
                    reportVersion();

                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(TAG, "onFailure: " + "Failed to connect to");
                    DataManager.getInstance().setConnect4Mqtt(false);
                    // A failed attempt does not retry here; it starts the single check thread, if
                    // none is running.
                    reconnectMqtt();
                }
            });
        } catch (Exception e) {
            Log.e("MqttClient init fail:",e.getMessage());
            reset();
        }

    }

    /**
     * 订阅消息（可多通道）
     */
    private void subscribeAllTopics() {
        subscribeToTopic(SUBSCRIBE_TOPIC);
    }

    private void subscribeToTopic(String subscriptionTopic) {
        try {
            // QoS 2 asks for exactly-once delivery. A failed subscribe is only logged and is not
            // retried until the next reconnect.
            mqttAndroidClient.subscribe(subscriptionTopic, 2, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "onSuccess: " + "Success to Subscribed!");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(TAG, "onFailure: " + "Failed to subscribe");
                }
            });
        } catch (MqttException ex) {
            Log.d(TAG, "subscribeToTopic: " + "Exception whilst subscribing");
            ex.printStackTrace();
        }

    }

    /**
     * 发布消息
     *
     * @param msg
     */
    public void publishMessage(String msg) {

        try {
            // While the flag is false, the message is dropped rather than queued in the offline
            // buffer.
            if(DataManager.getInstance().getConnect4Mqtt()) {
                MqttMessage message = new MqttMessage();
                // The platform default charset is used, and MqttMessage defaults to QoS 1.
                message.setPayload(msg.getBytes());
                mqttAndroidClient.publish(PUBLISH_TOPIC, message);
            }
            Log.d(TAG, "publishMessage: " + "Message Published: " + msg);
        } catch (MqttException e) {
            Log.d(TAG, "publishMessage: " + "Error Publishing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 上报sdk版本
     */
    private void reportVersion() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 1);//1表示sdk版本
            jsonObject.put("deviceId", DeviceIdUtils.getDeviceId());
            // Gives a payload such as
            // {"type":1,"deviceId":"<id>","event":"<versionType>_<versionName>"}.
            jsonObject.put("event", AdSdkManager.getInstance().getVersionType() + "_" + AdSdkManager.getInstance().getVersionName());
            publishMessage(jsonObject.toString());


        } catch (Exception e) {
            Log.d(TAG, "publishMessage: " + "Error Publishing SDK Version: " + e.getMessage());
        }

    }

    private void reset() {
        try {
            // Errors from disconnect and close are ignored, because the client is discarded either
            // way.
            if (null != mqttAndroidClient) {
                mqttAndroidClient.disconnect();
                mqttAndroidClient.close();
            }

        } catch (Exception e) {
        }
        // Setting the client to null makes the next connect2Mqtt call rebuild everything through
        // openMqtt.
        mqttAndroidClient = null;
        mqttConnectOptions = null;
        DataManager.getInstance().setConnect4Mqtt(false);
        // The check thread tries again every 10 s; calling connect2Mqtt here would recurse while
        // creating or connecting the client keeps throwing.
        reconnectMqtt();
    }

    private void reconnectMqtt() {
        // The check flag is raised before the thread starts, so repeated failures start at most
        // one retry thread.
        if (!DataManager.getInstance().getCheckMqttConnected()) {
            DataManager.getInstance().setCheckMqttConnected(true);
            // Only the thread creation is posted to the main thread; the retry loop itself runs on
            // the new thread.
            HttpUtils.runOnUiThread(() -> {
                check();
            });
        }
    }

    private void check() {

        Thread check = new Thread() {
            @Override
            public void run() {
                super.run();
                // Trace: disconnected at 0 s, connect2Mqtt runs and the thread sleeps; the connect
                // succeeds at 1 s; at 10 s the loop sees the flag, clears the check flag and exits
                // after one more sleep. A later failure can then start a new thread.
                while (DataManager.getInstance().getCheckMqttConnected()) {
                    try {
                        if (DataManager.getInstance().getConnect4Mqtt()) {
                            DataManager.getInstance().setCheckMqttConnected(false);
                        } else {
                            connect2Mqtt();
                        }
                        Thread.sleep(10 * 1000);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        };

        check.start();
    }
}
