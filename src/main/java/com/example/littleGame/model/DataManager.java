/*
 * Keeps the app's shared state in memory in a single instance. Each setter only replaces a
 * reference and each getter returns it as stored, without copying. The exceptions are the login
 * reply, whose presence alone means logged in, and the push token, which is cleared as it is read.
 */
package com.example.littleGame.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The app's state in memory
public class DataManager {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares
     * these fields.
     */
    private static final DataManager instance = new DataManager();

    private Object androidLoginData;
    private String cdnDomain;
    /**
     * Each map is one game; GameUtil.getGameVersion matches its "id" key and reads its "version"
     * key.
     */
    private List<Map<String, String>> navigateList;
    private String[] tuijianGameIdList;
    private List<String> randomMatrixIcons;
    /**
     * Keyed by app id; putting the same id again replaces the earlier GameInfo.
     */
    private final Map<String, GameInfo> gameInfos = new HashMap<>();
    private String pushToken;

    public static DataManager getInstance() {
        return instance;
    }

    public void setLoginData(Object data) {
        androidLoginData = data;
    }

    public boolean isAndroidLogin() {
        // Any non-null object counts as logged in, so setLoginData(null) is how this class logs
        // out.
        return androidLoginData != null;
    }

    public Object getAndroidLoginData() {
        return androidLoginData;
    }

    public void saveCdnDomain(String cdn) {
        cdnDomain = cdn;
    }

    public String getCdnDomain() {
        return cdnDomain;
    }

    public void setNavigateList(List<Map<String, String>> list) {
        navigateList = list;
    }

    public List<Map<String, String>> getNavigateList() {
        return navigateList;
    }

    public void saveTuijianGameIdList(String[] ids) {
        tuijianGameIdList = ids;
    }

    public String[] getTuijianGameIdList() {
        return tuijianGameIdList;
    }

    public void saveRandomMatrixIcons(List<String> icons) {
        randomMatrixIcons = icons;
    }

    public List<String> getRandomMatrixIcons() {
        return randomMatrixIcons;
    }

    public void putGameInfo(String appId, GameInfo info) {
        gameInfos.put(appId, info);
    }

    public GameInfo getGameInfo(String appId) {
        // Gives null for an app id that was never put.
        return gameInfos.get(appId);
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    // The push token is handed out once, then null
    public String getPushTokenOnce() {
        // Copying before clearing lets the first call get the token and every later call get null,
        // until setPushToken runs again.
        String token = pushToken;
        pushToken = null;
        return token;
    }
}
