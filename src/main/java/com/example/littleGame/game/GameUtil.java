package com.example.littleGame.game;

import com.example.littleGame.model.DataManager;

import java.util.List;
import java.util.Map;

// The page the app shows: the app's own Android page, an H5 game or a game
public class GameUtil {
    public static final int ANDROID = 0;
    public static final int H5_GAME = 1;
    public static final int GAME = 2;

    private final String appId;
    private final int kind;
    private final boolean androidMainPage;

    public GameUtil(String appId, int kind, boolean androidMainPage) {
        this.appId = appId;
        this.kind = kind;
        this.androidMainPage = androidMainPage;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isH5Game() {
        return kind == H5_GAME;
    }

    public boolean isGame() {
        return kind == GAME;
    }

    // A game shown as the Android main page
    public boolean isGameAndAndroidMainPage() {
        return isGame() && androidMainPage;
    }

    // The version of that game in the navigate list, null when it is not there
    public String getGameVersion(String appId) {
        List<Map<String, String>> list = DataManager.getInstance().getNavigateList();
        if (list == null) return null;
        for (Map<String, String> game : list) {
            if (appId.equals(game.get("id"))) return game.get("version");
        }
        return null;
    }
}
