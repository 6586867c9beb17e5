/*
 * Tests HttpUtils against GameServer under Robolectric, with one behaviour per test: raw posting,
 * device login with its cache and registered callback, icon and game-list parsing, show and hide
 * logs with their stay times, and two click logs. DataManager, PersistenceData and CountGameTime
 * are static singletons that carry over between tests. Each test therefore resets, or reads back
 * before it acts, the fields it checks.
 */
package com.example.littleGame.utils;

import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.GameServer;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    static final String LOGIN = "/api.php?act=yykj_login_android";
    static final String ICONS = "/erge_api.php?act=get_test_icons";
    static final String GAMES = "/erge_api.php?act=get_all_yy_game_data";
    static final String USER_LOG = "/api.php?act=add_userkey_log";
    /**
     * The minimal success reply; callbacks are compared to this exact string, so replies reach
     * them unparsed.
     */
    static final String OK = "{\"errcode\":0}";

    @Rule
    public GameServer server = new GameServer();
    /**
     * Process-wide singletons: values set here persist into later tests.
     */
    final DataManager data = DataManager.getInstance();
    final PersistenceData saved = PersistenceData.getInstance();

    // Keeps what a callback got, a reply or an exception
    static class Answer implements HttpResponseCall {
        /**
         * A thread-safe list, since callbacks arrive on okhttp's thread while the test thread
         * reads them.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Override
        public void onResponse(Object data) {
            got.add(data);
        }

        @Override
        public void onError(Exception e) {
            got.add(e);
        }

        Object await() throws InterruptedException {
            // Returns the first outcome received; later ones stay in got so that tests can count
            // them.
            GameServer.await(() -> !got.isEmpty());
            return got.get(0);
        }
    }

    @Before
    public void setUp() {
        // PersistenceData needs a context before any call that touches preferences.
        saved.init(RuntimeEnvironment.getApplication());
        // Clears a callback left by an earlier test so that it cannot fire here.
        HttpUtils.registerLoginCallback(null);
        // Fixes the userid that the log tests expect.
        UUtils._openid = "u1";
    }

    @Test
    public void postSendsDataAtBaseUrlAndAnswersWithBodyOrError() throws Exception {
        server.replies.put("/x.php?act=echo", "reply");
        Answer ok = new Answer();
        HttpUtils.post("/x.php?act=echo", "{\"a\":1}", ok);
        // Compared as parsed JSON, not as text, so key order and spacing do not matter.
        assertEquals(JSON.parseObject("{a:1}"), server.posted("/x.php?act=echo", 1).get(0));
        assertEquals("reply", ok.await());

        Answer failed = new Answer();
        // No reply exists for this path, so GameServer answers 500 and the callback must get an
        // exception.
        HttpUtils.post("/x.php?act=missing", "{}", failed);
        assertTrue(failed.await() instanceof Exception);
    }

    @Test
    public void androidLoginPostsDeviceInfoOnceThenAnswersFromCache() throws Exception {
        // Gives Robolectric's settings a known ANDROID_ID to be sent as userid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev1");
        server.replies.put(LOGIN, OK);
        Answer first = new Answer();
        HttpUtils.androidLogin(first);
        // Unlike UUtils' map, the posted body names the id userid instead of openid and adds
        // version 1.0.3; the model and release come from Robolectric's Build.
        JSONObject device = JSON.parseObject("{userid:'dev1',version:'1.0.3'}");
        device.put("model", Build.MODEL);
        device.put("android_version", Build.VERSION.RELEASE);
        assertEquals(device, server.posted(LOGIN, 1).get(0));
        assertEquals(OK, first.await());
        // The raw reply itself is what marks DataManager as logged in.
        assertEquals(OK, data.getAndroidLoginData());

        Answer cached = new Answer();
        HttpUtils.androidLogin(cached);
        // Read without waiting: the cached answer is expected to arrive before androidLogin
        // returns.
        assertEquals(OK, cached.got.get(0));
        // Each login call, cached or not, is expected to fetch icons; waiting for the second fetch
        // gives a second login post time to appear.
        server.posted(ICONS, 2);
        assertEquals(1, server.posted(LOGIN, 1).size());
    }

    @Test
    public void registeredLoginCallbackFiresOnceAfterANetworkLogin() throws Exception {
        Answer onError = new Answer();
        // LOGIN has no reply yet, so this login gets a 500 and the registered callback must
        // receive an exception.
        HttpUtils.registerLoginCallback(onError);
        HttpUtils.androidLogin(null);
        assertTrue(onError.await() instanceof Exception);

        server.replies.put(LOGIN, OK);
        Answer onSuccess = new Answer();
        // onError has already fired and must not hear this login; only onSuccess should.
        HttpUtils.registerLoginCallback(onSuccess);
        HttpUtils.androidLogin(null);
        assertEquals(OK, onSuccess.await());

        // Logging out forces the next call back over the network, to check that neither registered
        // callback fires a second time.
        data.setLoginData(null);
        Answer next = new Answer();
        HttpUtils.androidLogin(next);
        // Waiting here ensures this login has finished before the other callbacks are counted.
        next.await();
        assertEquals(1, onError.got.size());
        assertEquals(1, onSuccess.got.size());
    }

    @Test
    public void matrixInfoKeepsIconsOnlyForErrcodeZero() throws Exception {
        // Cleared so the wait below sees only this test's icons.
        data.saveRandomMatrixIcons(null);
        server.replies.put(ICONS, "{errcode:0,data:['b','a']}");
        HttpUtils.matrixInfo();
        GameServer.await(() -> data.getRandomMatrixIcons() != null);
        // The server's order is kept, not sorted.
        assertEquals(Arrays.asList("b", "a"), data.getRandomMatrixIcons());

        // A nonzero errcode must leave the stored icons as they were.
        server.replies.put(ICONS, "{errcode:1,data:['c']}");
        HttpUtils.matrixInfo();
        server.posted(ICONS, 2);
        // Nothing signals that no change happened, so a fixed pause gives the reply time to be
        // handled before the check.
        Thread.sleep(300);
        assertEquals(Arrays.asList("b", "a"), data.getRandomMatrixIcons());
    }

    @Test
    public void allYYGamedataKeepsGameListCdnAndRecommendedIds() throws Exception {
        // Cleared so the wait below waits for this reply's ids.
        data.saveTuijianGameIdList(null);
        server.replies.put(GAMES, GameServer.GAMES);
        Answer answer = new Answer();
        HttpUtils.allYYGamedata(answer);
        assertEquals(GameServer.GAMES, answer.await());
        GameServer.await(() -> data.getTuijianGameIdList() != null);

        // Expected mapping of the reply's g1: game_name becomes id, real_name becomes name and
        // pic_url becomes imgurl, the version stays 2, categories ",3,5" give type 3, and downUrl
        // is built from the CDN domain, the name and the version.
        Object games = JSON.parse("[{id:'g1',name:'Game One',imgurl:'p1',"
                + "downUrl:'http://cdn/erge/g1/2/2.zip',version:'2',type:'3'}]");
        assertEquals(games, JSON.toJSON(data.getNavigateList()));
        // The same list is also written to preferences as JSON.
        assertEquals(games, JSON.parse(saved.getNavigateList()));
        assertEquals("http://cdn/", data.getCdnDomain());
        assertArrayEquals(new String[]{"g1", "g2"}, data.getTuijianGameIdList());
    }

    @Test
    public void gameListRules() throws Exception {
        List<Map<String, String>> kept = new ArrayList<>();
        // An empty list whose contents must survive the reply below.
        data.setNavigateList(kept);
        data.saveTuijianGameIdList(new String[]{"old"});
        // This reply's game has no real_name or pic_url, and its recommended names are empty.
        server.replies.put(GAMES, "{errcode:0,data:{cdn_domain:'c2',tj_game_names:'',"
                + "game_list:[{game_name:'g3',version:'1',game_category:'1'}]}}");
        HttpUtils.allYYGamedata(null);
        // The CDN domain is saved from this reply, while the list and the recommended ids are
        // expected to stay as they were.
        GameServer.await(() -> "c2".equals(data.getCdnDomain()));
        // A fixed pause, as in the icon test, lets the rest of the reply be handled before the
        // check that nothing else changed.
        Thread.sleep(300);
        assertEquals(kept, data.getNavigateList());
        // Relies on preferences starting empty for this test; this reply must write no list.
        assertNull(saved.getNavigateList());
        assertArrayEquals(new String[]{"old"}, data.getTuijianGameIdList());

        // Empty and comma-only category strings both fall back to type "0".
        assertEquals("0", HttpUtils.getType(""));
        assertEquals("0", HttpUtils.getType(",,"));
    }

    @Test
    public void onResumeSendsAppRecordForAndroidPageAndGameRecordForGames() throws Exception {
        // Expected in the first record only; the later records assert that it is absent.
        data.setPushToken("tok");
        data.putGameInfo("g1", new GameInfo("aid1"));
        Map<String, String> g1 = new HashMap<>();
        g1.put("id", "g1");
        g1.put("version", "7");
        // The first map has no id, so getGameVersion skips it and finds version 7 on g1.
        data.setNavigateList(Arrays.asList(new HashMap<>(), g1));

        // The app page sends an app_type 1 record carrying the app id and the app version 1.0.3.
        HttpUtils.onResume(new GameUtil("140", GameUtil.ANDROID, false));
        JSONObject app = server.posted(USER_LOG, 1).get(0);
        // Stay seconds depend on timing, so they are removed before comparing.
        app.remove("stayorleave_second");
        assertEquals(JSON.parseObject("{app_type:1,app_id:'140',version:'1.0.3',userid:'u1',content:'onshow',"
                + "device_token:'tok',addtime:'" + saved.getMiniGameInstallTime("140") + "'}"), app);

        // An H5 game sends app_type 3 with gameName, aaid taken from the GameInfo, version 7 from
        // the game list, and the app version moved to android_version.
        HttpUtils.onResume(new GameUtil("g1", GameUtil.H5_GAME, false));
        JSONObject game = server.posted(USER_LOG, 2).get(1);
        game.remove("stayorleave_second");
        assertEquals(JSON.parseObject("{app_type:3,gameName:'g1',userid:'u1',content:'onshow',aaid:'aid1',"
                + "android_version:'1.0.3',version:'7',addtime:'" + saved.getMiniGameInstallTime("g1") + "'}"), game);

        // A game shown as the main page sends two records whose app_type values add up to 4; the
        // test leaves their order open.
        HttpUtils.onResume(new GameUtil("g1", GameUtil.GAME, true));
        List<JSONObject> both = server.posted(USER_LOG, 4).subList(2, 4);
        assertEquals(4, both.get(0).getIntValue("app_type") + both.get(1).getIntValue("app_type"));
        // The token was already handed out to the first record, so neither of these carries it.
        assertNull(both.get(0).get("device_token"));
        assertNull(both.get(1).get("device_token"));
    }

    @Test
    public void stayTimeIsTheWholeSecondsSinceTheCallBefore() throws Exception {
        data.putGameInfo("g2", new GameInfo("aid2"));
        GameUtil game = new GameUtil("g2", GameUtil.GAME, false);
        // This pause's record is not checked; it only sets the point that the next stay time
        // counts from.
        HttpUtils.onPause(game);
        // Added before the baseline is read, so the later check measures only what resume and
        // pause add.
        CountGameTime.getInstance().AddGameTime("g2", 5);
        long useTime = saved.getAppUseTime();
        long gameTime = CountGameTime.getInstance().getGameTime("g2");
        // 1.1 s floors to 1 whole second, so each of the next two records should report 1.
        Thread.sleep(1100);
        HttpUtils.onResume(game);
        Thread.sleep(1100);
        HttpUtils.onPause(game);
        for (JSONObject record : server.posted(USER_LOG, 3).subList(1, 3)) {
            assertEquals(1, record.getIntValue("stayorleave_second"));
        }
        // Exactly three records: pause, resume and pause.
        assertEquals(3, server.posted(USER_LOG, 3).size());
        // App use time grows by both 1-second stays (+2), while game time grows by only one of
        // them (+1).
        assertEquals(useTime + 2, saved.getAppUseTime());
        assertEquals(gameTime + 1, CountGameTime.getInstance().getGameTime("g2"));
    }

    @Test
    public void collectAndClickLogsPostTheirFields() throws Exception {
        // Both logs carry app id 140, version 1.0.3 and userid u1 from setUp; only the click log
        // adds app_type 1.
        HttpUtils.sendCollectInfo("g1");
        assertEquals(JSON.parseObject("{app_id:'140',version:'1.0.3',userid:'u1',type:5,yy_game_name:'g1'}"),
                server.posted("/erge_api.php?act=add_log", 1).get(0));
        HttpUtils.addNavigateClick("icon1");
        assertEquals(JSON.parseObject("{app_type:1,app_id:'140',userid:'u1',test_icon_name:'icon1',version:'1.0.3'}"),
                server.posted("/api.php?act=add_navigate_click", 1).get(0));
    }
}
