/*
 * Drives the app's own Android page: on create it readies storage, builds a GameUtil for app 140
 * and fires the login and game-list requests without callbacks, then hands that GameUtil to
 * HttpUtils on each resume and pause.
 */
package com.example.littleGame;

import android.app.Activity;
import android.os.Bundle;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.HttpUtils;

public class MainActivity extends Activity {
    // The app's own Android main page; 140 is the app_id HttpUtils sends
    private GameUtil gameUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes first, since PersistenceData's context stays null until init and every preference
        // read needs it.
        PersistenceData.getInstance().init(getApplicationContext());
        gameUtil = new GameUtil("140", GameUtil.ANDROID, true);
        HttpUtils.androidLogin(null);
        HttpUtils.allYYGamedata(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpUtils.onResume(gameUtil);
    }

    @Override
    protected void onPause() {
        HttpUtils.onPause(gameUtil);
        super.onPause();
    }
}
