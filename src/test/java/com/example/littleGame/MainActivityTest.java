/*
 * Runs MainActivity under Robolectric against GameServer and checks the start-up: the login, icon
 * and game-list requests, an onshow log, the parsed game list in memory and in preferences, and an
 * onhide log after pause.
 */
package com.example.littleGame;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public GameServer server = new GameServer();

    @Test
    public void startLogsInLoadsGamesAndReportsShowAndHide() throws Exception {
        server.replies.put("/api.php?act=yykj_login_android", "{\"errcode\":0}");
        server.replies.put("/erge_api.php?act=get_all_yy_game_data", GameServer.GAMES);
        server.replies.put("/erge_api.php?act=get_test_icons", "{\"errcode\":0,\"data\":[\"i1\"]}");
        server.replies.put("/api.php?act=add_userkey_log", "{\"errcode\":0}");
        // setup runs create, start and resume, so the resume's onshow log is sent here too.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();

        server.posted("/api.php?act=yykj_login_android", 1);
        // MainActivity never asks for icons itself; the start flow is expected to fetch them.
        server.posted("/erge_api.php?act=get_test_icons", 1);
        assertEquals("onshow", server.posted("/api.php?act=add_userkey_log", 1).get(0).getString("content"));
        // The list is parsed on a network thread, so the test polls for it.
        GameServer.await(() -> DataManager.getInstance().getNavigateList() != null);
        assertEquals("g1", DataManager.getInstance().getNavigateList().get(0).get("id"));
        assertTrue(PersistenceData.getInstance().getNavigateList().contains("Game One"));

        app.pause();
        // Index 1 is the second log on that path, the one sent by pause.
        assertEquals("onhide", server.posted("/api.php?act=add_userkey_log", 2).get(1).getString("content"));
    }
}
