/*
 * Tests RequestManager against an in-process JDK HttpServer that records each request path and
 * answers it with the body set in replies, or "{}", under the shared status. setUp resets that
 * state, points the bmob.server property at the server, clears the RequestManager singleton and
 * sets an app key, so every test starts from a new manager. Listeners append each callback as a
 * string to events, and await pumps the main looper until the expected number of callbacks has
 * arrived. Each test then compares whole callback sequences and request paths.
 */
package cn.bmob.v3.requestmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.XListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import request.RequestInfo;
import util.AppConfig;

/** RequestManager's rules, against a tiny server that answers each path with a set reply. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * Port 0 lets the system pick a free port; the server is static and is started only once, then
     * reused by later tests.
     */
    private static HttpServer server;
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Appended by the server's handler thread and read by the test thread.
     */
    private static final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Written by the test thread and read by the handler thread, hence volatile.
     */
    private static volatile int status;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Context context;
    private RequestManager manager;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                paths.add(exchange.getRequestURI().getPath());
                // A path with no reply set is answered with "{}".
                byte[] body = replies.getOrDefault(exchange.getRequestURI().getPath(), "{}").getBytes();
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        replies.clear();
        paths.clear();
        status = 200;
        // The recorded paths below show that requests built by call() arrive at this address, so
        // only the path of the URL in call() matters.
        System.setProperty("bmob.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Clears the static singleton so that getInstance below builds a manager for this test
        // rather than returning one from an earlier test.
        ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
        AppConfig.appKey = "key";
        context = RuntimeEnvironment.getApplication();
        manager = RequestManager.getInstance(context);
    }

    /**
     * For example reply(101, "gone", null) gives
     * {"result":{"code":101,"message":"gone"},"data":null}; the message is not escaped.
     */
    private static String reply(int code, String message, String data) {
        return "{\"result\":{\"code\":" + code + ",\"message\":\"" + message + "\"},\"data\":" + data + "}";
    }

    private RequestInfo call(String path, Object query) {
        return new RequestInfo(context, 1, "p", "https://api.example/8/" + path,
                Collections.singletonMap("q", query));
    }

    private XListener listener() {
        return new XListener() {
            @Override
            public void onSuccess(JsonElement data) {
                events.add("ok " + data);
            }

            @Override
            public void onFailure(int code, String msg) {
                events.add(code + " " + msg);
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
    }

    private GetListener<JsonObject> getListener() {
        return new GetListener<JsonObject>() {
            @Override
            public void onSuccess(JsonObject object) {
                events.add("got " + object);
            }

            @Override
            public void onFailure(int code, String msg) {
                events.add(code + " " + msg);
            }
        };
    }

    private FindListener<JsonObject> findListener() {
        return new FindListener<JsonObject>() {
            @Override
            public void onSuccess(List<JsonObject> list) {
                events.add("found " + list);
            }

            @Override
            public void onError(int code, String msg) {
                events.add(code + " " + msg);
            }
        };
    }

    /** Runs the main looper, where Volley delivers, until n events have arrived. */
    private void await(int n) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (events.size() < n && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Also fails if more than n callbacks have arrived by the time the loop ends.
        assertEquals(n, events.size());
    }

    @Test
    public void noAppKeyFailsLaterOnMainLooper() throws Exception {
        AppConfig.appKey = null;
        manager.doRequest(call("x", 1), listener());
        // The failure is not delivered during doRequest; it comes only once the main looper runs,
        // and no request is sent.
        assertTrue(events.isEmpty());
        await(1);
        assertEquals(List.of("9001 AppKey is Null, Please initialize BmobSDK."), events);
        assertTrue(paths.isEmpty());
    }

    @Test
    public void handshakeRunsUntilInitSucceedsThenCallsGoStraight() throws Exception {
        replies.put("/8/secret", reply(200, "ok", "{\"secretKey\":\"s1\"}"));
        replies.put("/8/init", reply(102, "bad init", null));
        // With init answering 102, the first call reports that failure alone, with no start or
        // finish, and /8/x is never requested.
        manager.doRequest(call("x", 1), listener());
        await(1);
        replies.put("/8/init", reply(200, "ok", "{}"));
        replies.put("/8/x", reply(200, "ok", "{\"v\":1}"));
        // Once init succeeds, the second call repeats /8/secret and /8/init before /8/x, and the
        // third call goes straight to /8/x.
        manager.doRequest(call("x", 1), listener());
        await(4);
        manager.doRequest(call("x", 1), listener());
        await(7);
        assertEquals(List.of("102 bad init", "start", "ok {\"v\":1}", "finish",
                "start", "ok {\"v\":1}", "finish"), events);
        assertEquals(List.of("/8/secret", "/8/init", "/8/secret", "/8/init", "/8/x", "/8/x"), paths);
        // The secretKey from the /8/secret reply is kept in AppConfig.
        assertEquals("s1", AppConfig.secretKey);
    }

    @Test
    public void resultCodesMapToListener() throws Exception {
        // Marking the manager initialized skips the secret and init requests, so only the called
        // path is requested.
        manager.initialized.set(true);
        replies.put("/8/a", reply(200, "ok", "[1]"));
        replies.put("/8/b", reply(101, "gone", null));
        replies.put("/8/c", "{\"data\":1}");
        manager.doRequest(call("a", 1), listener());
        await(3);
        manager.doRequest(call("b", 1), listener());
        await(6);
        manager.doRequest(call("c", 1), listener());
        await(9);
        // Code 200 passes data to onSuccess, any other code passes code and message to onFailure,
        // and a body with no result gives 9002 with the raw body as the message.
        assertEquals(List.of("start", "ok [1]", "finish", "start", "101 gone", "finish",
                "start", "9002 {\"data\":1}", "finish"), events);
    }

    @Test
    public void networkFailures() throws Exception {
        manager.initialized.set(true);
        // An HTTP 500 reaches onFailure as code 500 with a null message.
        status = 500;
        manager.doRequest(call("x", 1), listener());
        await(3);
        // The port is bound and then closed, so the connection is refused and the call fails with
        // 9016.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("bmob.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        manager.doRequest(call("x", 1), listener());
        await(6);
        assertEquals(List.of("start", "500 null", "finish", "start",
                "9016 The network is not available,please check your network!", "finish"), events);
    }

    @Test
    public void repliesAreCachedAndReadBack() throws Exception {
        manager.initialized.set(true);
        replies.put("/8/get", reply(200, "ok", "{\"n\":1}"));
        manager.setRequest(call("get", 1));
        // Passing true caches the reply, and getCache then delivers the cached object, which is
        // the second "got" event.
        manager.getObject(JsonObject.class, getListener(), true);
        await(1);
        assertTrue(manager.getCache(JsonObject.class, getListener(), 60000));

        replies.put("/8/find", reply(200, "ok", "{\"results\":[{\"n\":\"a\"},{\"n\":\"b\"}]}"));
        manager.setRequest(call("find", 1));
        manager.findList(JsonObject.class, findListener(), true);
        await(3);
        // An empty list is not cached, so the earlier one is still read back.
        replies.put("/8/find", reply(200, "ok", "{\"results\":[]}"));
        // The empty list is still delivered live as "found []", and findCache returns the earlier
        // two-item list.
        manager.findList(JsonObject.class, findListener(), true);
        await(4);
        assertTrue(manager.findCache(JsonObject.class, findListener(), 60000));

        // A different query value finds no cache, so both lookups return false and report 9009.
        manager.setRequest(call("find", 2));
        assertFalse(manager.findCache(JsonObject.class, findListener(), 60000));
        assertFalse(manager.getCache(JsonObject.class, getListener(), 60000));
        assertEquals(List.of("got {\"n\":1}", "got {\"n\":1}", "found [{\"n\":\"a\"}, {\"n\":\"b\"}]",
                "found []", "found [{\"n\":\"a\"}, {\"n\":\"b\"}]", "9009 No cache data.", "9009 No cache data."),
                events);
    }

    @Test
    public void compressRoundTrip() throws Exception {
        Method compress = RequestManager.class.getDeclaredMethod("compress", String.class);
        compress.setAccessible(true);
        String zipped = (String) compress.invoke(null, "逆向生机 {\"score\":100}");
        // The first two chars hold the gzip magic bytes 0x1f and 0x8b, one byte per char.
        assertEquals(0x1f8b, zipped.charAt(0) << 8 | zipped.charAt(1));
        assertEquals("逆向生机 {\"score\":100}", RequestManager.decompress(zipped));
        // Empty input compresses to an empty string, and decompress(null) returns null.
        assertEquals("", compress.invoke(null, ""));
        assertNull(RequestManager.decompress(null));
    }

    @Test
    public void decodeBytesReadsGzipAndPlainBodies() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("{\"a\":\n1}".getBytes());
        }
        // Gzip bodies are detected and unpacked, and line breaks are dropped from both kinds of
        // body: "{\"a\":\n1}" becomes "{\"a\":1}" and "a\r\nb" becomes "ab".
        assertEquals("{\"a\":1}", RequestManager.decodeBytes(bytes.toByteArray()));
        assertEquals("ab", RequestManager.decodeBytes("a\r\nb".getBytes()));
        assertEquals("x", RequestManager.decodeBytes("x".getBytes()));
    }
}
