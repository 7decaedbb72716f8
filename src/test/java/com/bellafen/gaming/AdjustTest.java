/*
 * Tests the Adjust helper against a fake HTTPS server. startWithServer resets the SDK, routes its
 * connections to AdjustServer, starts the helper as the app does and launches the game.
 * AdjustServer records each request's path and body, answering /session with an adid plus
 * attribution and other paths with the adid alone. Because the SDK works on its own threads, tests
 * poll with idleUntil until a Lua call or a recorded request appears. They then check the
 * attribution JSON passed to Lua, the event token sent, both ad-id lookups and manifest meta-data.
 */
package com.bellafen.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.bellafen.tools.GuiAdjustHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {

    private static final String ADID = "5f2d7c1e9a8b4c3d";

    /** Plays the Adjust server, which can't be reached from here, and keeps what it was sent. */
    static class AdjustServer extends HttpsURLConnection {
        /**
         * Static and thread-safe because each request gets a new AdjustServer, created on the
         * SDK's threads; startWithServer clears it for every test.
         */
        static final List<String> received = new CopyOnWriteArrayList<>();
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        AdjustServer(URL url) {
            super(url);
        }

        /**
         * Collects the request body the SDK writes, so getInputStream can record it with the path.
         */
        @Override public OutputStream getOutputStream() { return body; }
        @Override public int getResponseCode() { return 200; }

        @Override
        public InputStream getInputStream() {
            // Recording waits until the SDK reads the reply, so the body is complete; an event
            // entry looks like "/event …event_token=abc123…".
            received.add(url.getPath() + " " + body);
            // Only session replies carry attribution, which is what the helper later hands to Lua.
            String json = url.getPath().endsWith("/session")
                    ? "{\"adid\":\"" + ADID + "\",\"attribution\":{\"tracker_token\":\"t7x2k9\","
                            + "\"tracker_name\":\"Organic\",\"network\":\"Organic\",\"campaign\":\"spring\"}}"
                    : "{\"adid\":\"" + ADID + "\"}";
            return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
        }

        @Override public void connect() {}
        @Override public void disconnect() {}
        @Override public boolean usingProxy() { return false; }
        @Override public String getCipherSuite() { return null; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return null; }
    }

    /** Restarts the SDK against AdjustServer, as the app starts it, then launches the game. */
    private static void startWithServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdjustTestOptions options = new AdjustTestOptions();
        // teardown asks the SDK to drop state left by an earlier start, so each test starts
        // afresh.
        options.teardown = true;
        options.context = app;
        Adjust.setTestOptions(options);
        AdjustServer.received.clear();
        // Set before GuiAdjustHelp.init so that even the first session request reaches
        // AdjustServer.
        AdjustFactory.setHttpsURLConnectionProvider(AdjustServer::new);
        GuiAdjustHelp.init(app);
        StartApp.launch();
    }

    /**
     * Returns the first message the Lua bridge logged, or null if there is none yet; each call is
     * logged as name(value).
     */
    private static String luaCall() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            return item.msg;
        }
        return null;
    }

    @Test
    public void newAttributionReachesLuaAndIsGivenBack() throws Exception {
        startWithServer();
        // Polls up to 200 rounds of 100 ms; if nothing arrives, the assertions below fail.
        StartApp.idleUntil(() -> luaCall() != null);

        String attribution = GuiAdjustHelp.getAdjustAttribution();
        // The whole attribution JSON is the one argument of the Lua global g_AjAttributionInfo, so
        // the logged call must match the getter's string exactly.
        assertEquals("g_AjAttributionInfo(" + attribution + ")", luaCall());
        JSONObject json = new JSONObject(attribution);
        // The JSON uses trackerToken where the server sent tracker_token.
        assertEquals("t7x2k9", json.getString("trackerToken"));
        assertEquals("spring", json.getString("campaign"));
        assertEquals(ADID, json.getString("adid"));
        assertEquals(ADID, GuiAdjustHelp.getAdjustAdid());
    }

    @Test
    public void trackEventSendsItsToken() throws Exception {
        startWithServer();
        GuiAdjustHelp.trackEvent("abc123");
        StartApp.idleUntil(() -> AdjustServer.received.stream().anyMatch(r -> r.startsWith("/event")));

        assertTrue(AdjustServer.received.stream()
                .anyMatch(r -> r.startsWith("/event") && r.contains("event_token=abc123")));
    }

    @Test
    public void advertisingIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Amazon ad id is read from the secure setting advertising_id, which Robolectric lets
        // the test write.
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "amzn-3c1f-77ab");
        assertEquals("amzn-3c1f-77ab", GuiAdjustHelp.getAmazonAdId(app));

        AtomicReference<String> googleAdId = new AtomicReference<>("unread");
        // The answer comes through a callback, so the sentinel "unread" tells a null answer apart
        // from no answer yet; in this sandbox the answer is null.
        GuiAdjustHelp.getGoogleAdId(app, googleAdId::set);
        StartApp.idleUntil(() -> !"unread".equals(googleAdId.get()));
        assertNull(googleAdId.get());
    }

    @Test
    public void metaDataFromManifest() {
        assertEquals("bf7kq2xw9m4t", GuiAdjustHelp.getMetaData("android.adjustId"));
        // An absent meta-data key gives null rather than throwing.
        assertNull(GuiAdjustHelp.getMetaData("android.missingKey"));
    }
}
