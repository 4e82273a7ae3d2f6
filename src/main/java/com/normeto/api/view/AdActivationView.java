/*
 * Builds an activation screen with a QR code on the left and a picture from the server on the
 * right. Every constructor calls init, which makes a white horizontal inner layout. init encodes
 * the stored device id and the local IP as JSON into a QR bitmap and starts a Glide load for the
 * picture. It then adds the finished inner layout as this view's only child, so the QR content
 * stays fixed after construction.
 */
package com.normeto.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.normeto.api.common.constant.ApiConstants;
import com.normeto.api.common.constant.SPConstants;
import com.normeto.api.common.utils.NetworkUtils;
import com.normeto.api.common.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class AdActivationView extends LinearLayout {
    private LinearLayout activateLayout;

    public AdActivationView(Context context) {
        super(context);
        init();
    }

    public AdActivationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdActivationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AdActivationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        /**布局*/
        activateLayout = new LinearLayout(getContext());
        activateLayout.setLayoutParams(layoutParams);
        activateLayout.setOrientation(LinearLayout.VERTICAL);
        activateLayout.setGravity(Gravity.CENTER_VERTICAL);
        activateLayout.setBackgroundColor(Color.WHITE);
        // This is set after the vertical orientation, so horizontal is the value in effect. The
        // zero widths and weights below rely on the children sitting side by side.
        activateLayout.setOrientation(LinearLayout.HORIZONTAL);
        /**二维码*/
        Map<String, String> activateMap = new HashMap<>();
        activateMap.put("type", "activation");
        activateMap.put("deviceId", PreferenceUtils.getString(SPConstants.DEVICE_ID, ""));
        activateMap.put("ip", NetworkUtils.getLocalIpAddress(getContext()));
        // The payload is the map serialized by Gson, encoded on the calling thread into a
        // 350-pixel square bitmap.
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(new Gson().toJson(activateMap), 350);
        LinearLayout.LayoutParams qrCodeParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        // With zero widths, space is shared by weight: 1 against the picture's 1.5 gives the QR
        // code 1/2.5, or 40%, of the row.
        qrCodeParams.weight = 1;
        qrCodeParams.setMargins(10, 10, 10, 10);
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(qrCodeParams);
        imageView.setImageBitmap(bitmap);
        activateLayout.addView(imageView);
        /**图片*/
        LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        pictureParams.weight = 1.5F;
        ImageView pictureView = new ImageView(getContext());
        pictureView.setLayoutParams(pictureParams);
        pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide fetches and decodes the image in the background and fills pictureView when it
        // arrives.
        Glide.with(getContext()).load(ApiConstants.SERVICE_IP + "/advertise/file/b4e91e3d30a643338fe0a060ec41827d.png").into(pictureView);
        activateLayout.addView(pictureView);
        addView(activateLayout);
    }
}
