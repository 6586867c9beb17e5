package com.example.littleGame.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class UUtils {
    // The device's ANDROID_ID, sent as userid
    public static String _openid;

    // One flat JSON object: openid, model and Android version of this device
    public static String get_android_info(Context context) {
        _openid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, Object> map = new HashMap<>();
        map.put("openid", _openid);
        map.put("model", Build.MODEL);
        map.put("android_version", Build.VERSION.RELEASE);
        return JSON.toJSONString(map);
    }
}
