/*
 * A JUnit rule that runs a MockWebServer around each test and records every request it gets. Tests
 * fill replies before they trigger a call, then use posted or await to wait for the request bodies
 * by path. Both of these poll every 10 ms.
 */
package com.example.littleGame;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

import static org.junit.Assert.assertTrue;

// The stand-in game server on the port of littleGame.baseUrl: it answers each api path with its
// reply in replies, or with status 500. It starts with no login and no game list in DataManager.
public class GameServer extends ExternalResource {
    public static final String GAMES = "{errcode:0,data:{cdn_domain:'http://cdn/',tj_game_names:'g1,g2',"
            + "game_list:[{game_name:'g1',version:'2',game_category:',3,5',real_name:'Game One',pic_url:'p1'}]}}";

    /**
     * Keyed by the full path including the query, as getPath returns it, so each act value needs
     * its own entry.
     */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        // Clears singleton state so that a login or game list from an earlier test cannot carry
        // over.
        DataManager.getInstance().setLoginData(null);
        DataManager.getInstance().setNavigateList(null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String reply = replies.get(request.getPath());
                // A path with no reply gets 500, which the tests use to force the error path.
                return reply == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(reply);
            }
        });
        HttpUrl url = HttpUrl.get(System.getProperty("littleGame.baseUrl"));
        // Binds to the host and port named by the system property, so the app's base URL must
        // point at this address.
        server.start(InetAddress.getByName(url.host()), url.port());
    }

    @Override
    protected void after() {
        try {
            // Shutdown errors are dropped so they cannot hide the test's own result.
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    // The JSON bodies posted to that api path, once there are at least n of them
    public List<JSONObject> posted(String api, int n) throws InterruptedException {
        List<JSONObject> bodies = new ArrayList<>();
        // Waits only on the count and then parses every body for that path, so the list can hold
        // more than n entries, oldest first.
        await(() -> requests.stream().filter(r -> r.getPath().equals(api)).count() >= n);
        for (RecordedRequest r : requests) {
            // Reads a clone of the body, so the recorded buffer stays intact for a later posted
            // call on the same request.
            if (r.getPath().equals(api)) bodies.add(JSON.parseObject(r.getBody().clone().readUtf8()));
        }
        return bodies;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Fails on the 500th check, after roughly five seconds of sleeping.
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
        }
    }
}
