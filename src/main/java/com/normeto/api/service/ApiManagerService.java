/*
 * Wraps the ad server's HTTP endpoints as static OkGo calls. Every URL is ApiConstants.SERVICE_IP
 * plus an endpoint path, and most calls append the device id read from preferences under
 * SPConstants.DEVICE_ID, or an empty string if it is unset. Replies are parsed into BaseJson
 * through JsonCallback. pullMedias and getDefaultAd feed their results into AdInitializer, AdView
 * and DefaultAdDownloadUtil. One reportAdState overload passes its outcome back to the tag's
 * AdView through mediaDisplayFinished. The requests are asynchronous, so each try block catches
 * only failures while a request is being built and queued, not failures inside the callbacks.
 */
package com.normeto.api.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.normeto.api.common.constant.ApiConstants;
import com.normeto.api.common.constant.SPConstants;
import com.normeto.api.common.http.callback.json.JsonCallback;
import com.normeto.api.common.model.BaseJson;
import com.normeto.api.common.utils.PreferenceUtils;
import com.normeto.api.init.AdInitializer;
import com.normeto.api.model.Program;
import com.normeto.api.utils.DefaultAdDownloadUtil;
import com.normeto.api.view.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * api 接口管理方法
 */
public class ApiManagerService {

    /**
     * 检查设备是否激活
     */
    public static void checkActivate(JsonCallback callback) {
        // The device id is appended straight to the path, so an unset id produces the bare
        // endpoint; the caller's callback receives the parsed reply.
        OkGo.<BaseJson<Program>>get(
                ApiConstants.SERVICE_IP + ApiConstants.TERMINAL_CHECK + PreferenceUtils.getString(SPConstants.DEVICE_ID, ""))
                .execute(callback);
    }

    /**
     * 获取广告插播数据 - 所有屏幕
     */
    public static void getAdData4All(JsonCallback callback) {
        // Same endpoint as getAdData4Tag, but without the screenId query parameter, so nothing
        // narrows the result to one screen.
        OkGo.<BaseJson<List<Program>>>get(ApiConstants.SERVICE_IP + ApiConstants.ADVERTISE_LIST +
                PreferenceUtils.getString(SPConstants.DEVICE_ID, ""))
                .execute(callback);
    }

    /**
     * 获取广告插播数据  - 特定屏幕
     */
    public static void getAdData4Tag(final String tag, JsonCallback callback) {
        // The screenId query parameter carries the tag and narrows the advertise list to that one
        // ad slot.
        OkGo.<BaseJson<List<Program>>>get(ApiConstants.SERVICE_IP + ApiConstants.ADVERTISE_LIST + PreferenceUtils.getString(SPConstants.DEVICE_ID, ""))
                .params("screenId", tag)
                .execute(callback);
    }

    /**
     * 设置广告位是否允许推送
     */
    public static void setScreenConfig(final String tag, Boolean isAllowPush) {
        try {
            String deviceId = PreferenceUtils.getString(SPConstants.DEVICE_ID, "");
            Map<String, Object> param = new HashMap<>();
            param.put("screenId", tag);
            // A null isAllowPush omits the isEnabled key, so for tag "A1" the body becomes just
            // {"screenId":"A1"}.
            if (isAllowPush != null) {
                param.put("isEnabled", isAllowPush);
            }
            // The map is serialized by Gson and posted as a UTF-8 JSON body instead of form
            // parameters.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(param));
            OkGo.<BaseJson>post(ApiConstants.SERVICE_IP + ApiConstants.TERMINAL_SCREEN_CONFIG + deviceId)
                    .upRequestBody(body)
                    .execute(new JsonCallback<BaseJson>() {
                        // The server reply is ignored; only JsonCallback's default error handling
                        // runs on failure.
                        @Override
                        public void onSuccess(Response<BaseJson> response) {
                        }

                        @Override
                        public void onError(Response<BaseJson> response) {
                            super.onError(response);
                        }
                    });
        } catch (Exception error) {
            Log.e("setIsAllowPush_fail", "设置广告位是否允许推送失败...");
        }
    }

    /**
     * 向服务器拉取广告位的节目数据，并下载媒体文件
     */
    public static void pullMedias(final String tag) {
        try {
            String deviceId = PreferenceUtils.getString(SPConstants.DEVICE_ID, "");
            OkGo.<BaseJson<Map<String, Object>>>get(ApiConstants.SERVICE_IP + ApiConstants.TERMINAL_PULL_PROGRAM_SYNC + deviceId)
                    .params("screenId", tag)
                    .execute(new JsonCallback<BaseJson<Map<String, Object>>>() {
                        @Override
                        public void onSuccess(Response<BaseJson<Map<String, Object>>> response) {
                            // The success flag is only logged; the data map is processed the same
                            // way whether or not the server reports success.
                            if (!response.body().isSuccess()) {
                                Log.d("tag", "do pulling program failed");
                            } else {
                                Log.d("tag", "do pulling program success");
                            }
                            Map<String, Object> map = response.body().getData();
                            // The view's pulling flag is cleared before any branch, so every
                            // completed response ends the pulling state for this tag.
                            AdView adView = AdInitializer.getAdView4Tag(tag);
                            if (adView != null) {
                                adView.setIsPulling(false);
                            }
                            if (map != null) {
                                // Programs are read from the key "ad_" plus the tag, so tag "3"
                                // reads "ad_3".
                                String key = "ad_" + tag;
                                Object dataObj = map.get(key);
                                List<Program> programs = new ArrayList<>();
                                if (dataObj != null) {
                                    // The value arrives as generic Gson objects such as maps and
                                    // lists, so it is serialized back to JSON and parsed again as
                                    // List<Program>.
                                    programs = new Gson().fromJson(new Gson().toJson(dataObj), new TypeToken<List<Program>>() {
                                    }.getType());
                                    for (int i = 0; i < programs.size(); i++) {
                                        // Every pulled program is marked with advertisement type 4
                                        // before download.
                                        programs.get(i).setAdvertisementType(4);
                                    }
                                }
                                // If the key is missing, programs stays an empty list and that
                                // empty list is still passed to downloadMedia.
                                AdInitializer.downloadMedia(tag, programs);
                            } else if (adView != null) {
                                adView.playDefAd();
                            }
                        }

                        @Override
                        public void onError(Response<BaseJson<Map<String, Object>>> response) {
                            super.onError(response);
                            AdView adView = AdInitializer.getAdView4Tag(tag);
                            if (adView != null) {
                                adView.setIsPulling(false);
                                adView.playDefAd();
                            }
                        }
                    });
        } catch (Exception error) {
        }
    }

    /**
     * 回传播放信息
     */
    public static void reportAdState(String tag, Program program) {
        // The program must be non-null; its getters run while the body is built, so a null program
        // is caught here and logged.
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("deviceId", PreferenceUtils.getString(SPConstants.DEVICE_ID, ""));
            param.put("screenId", tag);
            param.put("source", program.getSource());
            param.put("programId", program.getId());
            param.put("advertId", program.getAdvertId());

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(param));
            OkGo.<BaseJson>post(ApiConstants.SERVICE_IP + ApiConstants.TERMINAL_PROGRAM_DISPLAY)
                    .upRequestBody(body)
                    .execute(new JsonCallback<BaseJson>() {
                        @Override
                        public void onSuccess(Response<BaseJson> response) {
                            // The outcome map handed to the view always holds program, success,
                            // time and msg.
                            BaseJson baseJson = response.body();
                            Map<String, Object> params = new HashMap<>();
                            params.put("program", program);
                            if (baseJson.isSuccess()) {
                                params.put("success", true);
                                // On success, time is whatever data the server returned; on
                                // failure, it is the local time formatted as yyyy-MM-dd HH:mm:ss
                                // and msg is the server message.
                                params.put("time", baseJson.getData());
                                params.put("msg", "节目播放记录上报成功，具体计费规则以平台为准。");
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                params.put("success", false);
                                params.put("time", sdf.format(new Date()));
                                params.put("msg", baseJson.getMsg());
                            }
                            // The view is looked up twice and notified only if one is registered
                            // for the tag when the reply arrives.
                            if (AdInitializer.getAdView4Tag(tag) != null) {
                                AdInitializer.getAdView4Tag(tag).mediaDisplayFinished(params);
                            }
                        }

                        @Override
                        public void onError(Response<BaseJson> response) {
                            // Transport errors stop here, and the view receives no
                            // mediaDisplayFinished call for them.
                            super.onError(response);
                        }
                    });
        } catch (Exception error) {
            Log.e("uploadAdDisplay_fail", "信息上传失败");
        }
    }

    /**
     * 回传播放信息
     */
    public static void reportAdState(String tag, Program program, JsonCallback callback) {
        // Builds the same body as the other overload but leaves reply handling entirely to the
        // caller's callback, and the view is not notified.
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("deviceId", PreferenceUtils.getString(SPConstants.DEVICE_ID, ""));
            param.put("screenId", tag);
            param.put("source", program.getSource());
            param.put("programId", program.getId());
            param.put("advertId", program.getAdvertId());

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(param));
            OkGo.<BaseJson>post(ApiConstants.SERVICE_IP + ApiConstants.TERMINAL_PROGRAM_DISPLAY)
                    .upRequestBody(body)
                    .execute(callback);

        } catch (Exception error) {
            Log.e("uploadAdDisplay_fail", "信息上传失败");
        }
    }

    /**
     * 获取默认的广告列表
     */
    public static void getDefaultAd(final String tag) {
        try {
            String deviceId = PreferenceUtils.getString(SPConstants.DEVICE_ID, "");
            // The reply data is left untyped here and converted to programs in onSuccess.
            OkGo.<BaseJson>get(ApiConstants.SERVICE_IP + ApiConstants.TERMINAL_DEFAULT_AD + deviceId)
                    .params("screenId", tag)
                    .execute(new JsonCallback<BaseJson>() {
                        @Override
                        public void onSuccess(Response<BaseJson> response) {
                            if (response.body().isSuccess()) {
                                // The raw JSON list is stored per slot under DEVICE_DEFAULT_AD
                                // plus the tag before parsing, so each tag keeps its own cached
                                // default list.
                                PreferenceUtils.setString(SPConstants.DEVICE_DEFAULT_AD + tag, new Gson().toJson(response.body().getData()));
                                // The data is re-serialized and parsed into List<Program>, then
                                // passed to DefaultAdDownloadUtil for this tag; an unsuccessful
                                // reply leaves the stored list unchanged.
                                List<Program> defAds = new Gson().fromJson(
                                        new Gson().toJson(response.body().getData()), new TypeToken<List<Program>>() {
                                        }.getType());
                                DefaultAdDownloadUtil.downloadDefaultAd(tag, defAds);
                            }
                        }

                        @Override
                        public void onError(Response<BaseJson> response) {
                            super.onError(response);
                        }
                    });
        } catch (Exception error) {
            // Catches only failures raised while the request is built or queued.
            Log.e("setIsAllowPush_fail", "设置广告位是否允许推送失败...");
        }
    }
}
