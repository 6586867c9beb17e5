/*
 * Sends JSON bodies to one server through an OkHttp wrapper and turns a few of the replies into
 * app-wide state. Every request goes through post, which prefixes the path with BASE_URL and hands
 * either the body string or the failure to an optional HttpResponseCall. onResume and onPause
 * share the static timer in sendTime, so each reports the seconds since the previous call to
 * either one, and both pass that count to PersistenceData. androidLogin first fires matrixInfo,
 * then either replays cached login data or posts the device info, and afterwards notifies the
 * one-shot listener set through registerLoginCallback. allYYGamedata fetches the game catalogue,
 * which cacheGameList turns into download entries.
 */
package com.example.littleGame.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
     // The system property littleGame.baseUrl points the app at another server.
     final private static String BASE_URL = System.getProperty("littleGame.baseUrl", "https://game-api.example");


    private static final String TAG = "HttpUtils";
    /**
     * Holds the last computed interval. It is only written on the second and later calls, so the
     * first onResume or onPause reports 0.
     */
    private static int lastStaySeconds;


    /**
     * Millisecond timestamp of the last lifecycle report, where 0 means the timer has not started.
     * onResume and onPause share it through getStayorleaveSecond.
     */
    private static long sendTime = 0;

    /**
     * Fires an asynchronous POST with data as the raw body. The callback may be null; it gets the
     * body string from parseNetworkResponse on success or the exception on failure. Exceptions
     * thrown while building the request are only logged, and the callback is not called for them.
     */
    public static void post(String api, String data, HttpResponseCall callback) {
        Log.d(TAG, "post: " + api + " data:" + data);
        try {
            OkHttpUtils.postString()
                    .url(BASE_URL + api)
                    .content(data)
                    .build().execute(new Callback() {

                        @Override
                        public Object parseNetworkResponse(Response response) throws Exception {
                            // The string returned here is the object that onResponse receives, so
                            // callers can use toString on it to get the JSON text.
                            return response.body().string();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Log.e(TAG, api + " onError: ", e);
                            if(callback != null) callback.onError(e);
                        }

                        @Override
                        public void onResponse(Object response) {
                            Log.d(TAG, "api: " + api + " onResponse: " + response.toString());
                            if (callback != null) callback.onResponse(response);
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "post: api:" + api, e);
        }
    }
    /**
     * Logs a type 5 event for the given game name with no callback, so the result shows up only in
     * the log output.
     */
    public static void sendCollectInfo(String yyGameName){
        Map<String,Object> map = new HashMap<>();
        map.put("app_id","140");
        map.put("version","1.0.3");
        map.put("userid",UUtils._openid);
        map.put("type",5);
        map.put("yy_game_name", yyGameName);
        post("/erge_api.php?act=add_log", JSON.toJSONString(map),null);
    }

    // Seconds since the previous call; the first call only starts the timer
    private static int getStayorleaveSecond() {
        // A zero sendTime marks the first call. That call only starts the timer and returns
        // lastStaySeconds unchanged, which is still 0 at that point.
        if (sendTime == 0) {
            sendTime = System.currentTimeMillis();
        }else{
            long curTime = System.currentTimeMillis();
            // Whole seconds, truncated: with sendTime 10000 and now 15500 the gap is 5500 ms,
            // which is stored as 5.
            lastStaySeconds = (int) ((curTime - sendTime) / 1000);
            sendTime = curTime;
        }
        return lastStaySeconds;

    }

    /**
     * Builds the body for a plain app show or hide event (app_type 1). addtime is the stored
     * install time for this game's app id, and the interval is taken from the caller rather than
     * read again.
     */
    private static String getOnShowHideData(String content, int time, GameUtil gameUtil) {
        Map<String, Object> mapOnShow = new HashMap<>();
        mapOnShow.put("app_type", 1);
        mapOnShow.put("app_id", "140");
        mapOnShow.put("version", "1.0.3");
        mapOnShow.put("userid", UUtils._openid);
        mapOnShow.put("content", content);
        String addTime = PersistenceData.getInstance().getMiniGameInstallTime(gameUtil.getAppId());
        mapOnShow.put("addtime", addTime);
        mapOnShow.put("stayorleave_second",time);
        String pushToken = DataManager.getInstance().getPushTokenOnce();
        mapOnShow.put("device_token", pushToken);
        return JSON.toJSONString(mapOnShow);
    }

    /**
     * Game variant of the event (app_type 3), keyed by the game's app id. It requires DataManager
     * to already hold a GameInfo for that id, because getAid is called on the result directly.
     */
    private static String getOnShowHideGameData(String content, GameUtil gameUtil ,int time) {
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(gameUtil.getAppId());
        Map<String, Object> mapOnShow = new HashMap<>();
        mapOnShow.put("app_type", 3);
        mapOnShow.put("gameName", gameUtil.getAppId());
        mapOnShow.put("userid", UUtils._openid);
        mapOnShow.put("content", content);
        String addTime = PersistenceData.getInstance().getMiniGameInstallTime(gameUtil.getAppId());
        mapOnShow.put("addtime", addTime);
        mapOnShow.put("stayorleave_second",time);
        mapOnShow.put("aaid", gameInfo.getAid());
        mapOnShow.put("android_version", "1.0.3");
        mapOnShow.put("version", gameUtil.getGameVersion(gameUtil.getAppId()));
        return JSON.toJSONString(mapOnShow);
    }


    /**
     * Reports an onshow event. Games send the game-shaped body and everything else sends the
     * app-shaped one. A game on the Android main page also sends the app-shaped body, so such a
     * game posts twice. The interval is then passed to PersistenceData as app use time.
     */
    public static void onResume(GameUtil gameUtil) {
        if(gameUtil == null) return;

        // Read exactly once per event, because each call restarts the timer. Every body built
        // below reuses this value.
        int time = getStayorleaveSecond();
        if(gameUtil.isH5Game() || gameUtil.isGame()){
            String data = getOnShowHideGameData("onshow",gameUtil, time);
            post("/api.php?act=add_userkey_log", data , null);
        }else {
            String data = getOnShowHideData("onshow" , time,gameUtil);
            post("/api.php?act=add_userkey_log", data , null);
        }
        if(gameUtil.isGameAndAndroidMainPage()){
            String data = getOnShowHideData("onshow" , time,gameUtil);
            post("/api.php?act=add_userkey_log", data , null);
        }

        PersistenceData.getInstance().updateAppUseTime(time);
    }

    /**
     * Mirror of onResume for onhide. It also credits the interval to the game's own play-time
     * counter before posting.
     */
    public static void onPause(GameUtil gameUtil) {
        if(gameUtil == null) return;

        int time = getStayorleaveSecond();
        String data = getOnShowHideData("onhide", time,gameUtil);
        long pause = 0;
        try {
            // The interval is read back out of the serialized app body and added to this game's id
            // in CountGameTime before any post is sent. A parse failure skips only this step.
            JSONObject jsonData = new JSONObject(data);
            pause = jsonData.optLong("stayorleave_second");
            String gameName = gameUtil.getAppId();
            CountGameTime.getInstance().AddGameTime(gameName, pause);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(gameUtil.isH5Game() || gameUtil.isGame()){
            String gameData = getOnShowHideGameData("onhide",gameUtil,time);
            post("/api.php?act=add_userkey_log", gameData , null);
        } else {
            // Non-games reuse the app body built above instead of building a second one.
            post("/api.php?act=add_userkey_log", data , null);
        }
        if(gameUtil.isGameAndAndroidMainPage()){
            post("/api.php?act=add_userkey_log", data , null);
        }

        PersistenceData.getInstance().updateAppUseTime(time);

    }

    public static void androidLogin(HttpResponseCall call) {
        // Sent on every call, including the one that returns cached login data.
        matrixInfo();

        // Cached login data skips the request. In this branch the registered login listener is not
        // notified and keeps its registration.
        if (DataManager.getInstance().isAndroidLogin()) {
            if (call != null) call.onResponse(DataManager.getInstance().getAndroidLoginData());
            return;
        }
        String data = UUtils.get_android_info(PersistenceData.getInstance().getContext());
        // The device info is edited as text, so a flat object such as {"openid":"a"} becomes
        // {"userid":"a","version":"1.0.3"}.
        data = data.replace("openid", "userid");
        data = data.replace("}", String.format(",\"%s\":\"%s\"}", "version", "1.0.3"));
        Log.d(TAG, "androidLogin: " + data);
        post("/api.php?act=yykj_login_android", data, new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                // The login data is stored before the caller and then the registered listener are
                // told, so both can read it from DataManager.
                DataManager.getInstance().setLoginData(data);
                if (call != null) call.onResponse(data);
                dispatchedRegisterCallback("android_login" , data,null);
            }

            @Override
            public void onError(Exception e) {
                if (call != null) call.onError(e);
                dispatchedRegisterCallback("android_login" , null,e);
            }
        });
    }

    public static void checkOppoGameToken(String token, String userId) {
    }

    /**
     * Returns the first non-empty comma-separated part: ",3,5" splits into "", "3" and "5" and
     * gives "3". An empty string gives "0".
     */
    static String getType(String type){
        for (String it: type.split(",")) {
            if(TextUtils.isEmpty(it)) continue;
            return it;
        }
        return "0";
    }
    /**
     * Parses a catalogue reply and, only when errcode is 0, replaces both the persisted and the
     * in-memory navigate lists. A missing key or bad JSON jumps to the catch, which leaves the
     * previous lists in place.
     */
    static void cacheGameList (String data){
        try {
            List<Map<String, String>> gameList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("errcode");
            if (code == 0) {
                String cdn = jsonObject.getJSONObject("data").getString("cdn_domain");
                DataManager.getInstance().saveCdnDomain(cdn);
                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("game_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject gameObj = array.getJSONObject(i);
                    Map<String, String> mapGame = new HashMap<>();
                    String name = gameObj.getString("game_name");
                    String version = gameObj.getString("version");
                    String type = gameObj.getString("game_category");
                    // Builds the zip path from the CDN domain. With a domain ending in a slash,
                    // name "abc" and version "2", the domain is followed by erge/abc/2/2.zip.
                    String pkg = String.format("%serge/%s/%s/%s.zip",cdn , name, version ,version);
                    mapGame.put("id", name);
                    mapGame.put("name", gameObj.getString("real_name"));
                    mapGame.put("imgurl", gameObj.getString("pic_url"));
                    mapGame.put("downUrl", pkg);
                    mapGame.put("version", version);
                    mapGame.put("type", getType(type));
                    gameList.add(mapGame);
                }
                PersistenceData.getInstance().setNavigateList(JSON.toJSONString(gameList));
                DataManager.getInstance().setNavigateList(gameList);
            }
        }catch (Exception e){
            Log.e("HttpUtils.allYYGamedata", "ERROR : ", e);
        }
    }

    /**
     * The caller's callback runs before caching, so it sees the raw reply while the navigate list
     * and the recommended ids are not yet updated. An exception thrown by that callback also skips
     * the caching, because both share one try block.
     */
    public static void allYYGamedata(HttpResponseCall callback){

        Map<String,Object> map = new HashMap<>();
        map.put("type",1);
        map.put("app_id",485);
        map.put("c_type",1);
        map.put("version","1.2.10");
        post("/erge_api.php?act=get_all_yy_game_data", JSON.toJSONString(map), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                try {
                    if (callback != null) callback.onResponse(data);
                    cacheGameList(data.toString());

                    JSONObject jsonObject = new JSONObject(data.toString());
                    int code = jsonObject.getInt("errcode");
                    if(code == 0) {
                        // The recommended ids are saved only when this comma-separated string is
                        // non-empty. Otherwise the stored list is not touched.
                        String ids = jsonObject.getJSONObject("data").getString("tj_game_names");
                        if(!TextUtils.isEmpty(ids)){
                            String[] gameList = ids.split(",");
                            DataManager.getInstance().saveTuijianGameIdList(gameList);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) callback.onError(e);
            }
        });
    }



    /**
     * One-shot listener for the next login result. A newer registration replaces an older one.
     */
    static HttpResponseCall mAndroidLoginCallBack;
    public static void registerLoginCallback(HttpResponseCall callback){
        mAndroidLoginCallBack = callback;
    }
    /**
     * Only the android_login key is handled. The listener is cleared after one delivery, so it
     * must be registered again before each login it should hear about.
     */
    static void dispatchedRegisterCallback(String key, Object data, Exception e){
          if(key.equals("android_login")){
              if(mAndroidLoginCallBack != null){
                  if(data != null) mAndroidLoginCallBack.onResponse(data);
                  if(e != null) mAndroidLoginCallBack.onError(e);
                  mAndroidLoginCallBack = null;
              }
          }
    }

    /**
     * Fetches the list of icon names and saves it only when errcode is 0. Network errors are
     * ignored, and parse errors are only logged.
     */
    public static void matrixInfo(){
        Map<String,Object> map = new HashMap<>();
        map.put("app_type",1);
        map.put("app_id",485);
        map.put("c_type",1);
        map.put("version","1.2.10");
        HttpUtils.post("/erge_api.php?act=get_test_icons", JSON.toJSONString(map), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    if (jsonObject.getInt("errcode") == 0) {
                        JSONArray icons = jsonObject.getJSONArray("data");
                        List<String> matrix = new ArrayList<>();
                        for (int i = 0; i < icons.length(); i++) {
                            Log.d(TAG, "onResponse: " + icons.getString(i));
                            matrix.add(icons.getString(i));
                        }
                        DataManager.getInstance().saveRandomMatrixIcons(matrix);
                    }
                }catch (Exception e){
                    Log.d(TAG, "onResponse: " , e);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    // 上报导航游戏点击事件
    public static void addNavigateClick(String testIcon){
        // The reply is only logged, and nothing is stored.
        Map<String,Object> map = new HashMap<>();
        map.put("app_type",1);
        map.put("app_id","140");
        map.put("userid",UUtils._openid);
        map.put("test_icon_name", testIcon);
        map.put("version","1.0.3");
        HttpUtils.post("/api.php?act=add_navigate_click", JSON.toJSONString(map), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                Log.d(TAG, "onResponse: " + data);
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, "onError: " + e.getMessage());
            }
        });
    }



}
