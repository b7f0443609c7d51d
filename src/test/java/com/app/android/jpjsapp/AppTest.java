package com.app.android.jpjsapp;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** Starts the app with the Dart side's stand-in before each test; the player is released after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final DartSide dart = new DartSide();
    /** The requests that the server of serve got, path and query. */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startApp() throws Exception {
        dart.start();
    }

    @After
    public void releasePlayer() {
        XmPlayerManager.release();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Serves each body under its path on this machine (others answer 404); a path that starts with
     * /slow answers after 500 ms, one that starts with /chunked without a length. Returns the
     * server's address.
     */
    String serve(final Map<String, byte[]> bodies) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.get(path);
            if (path.startsWith("/slow")) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : path.startsWith("/chunked") ? 0 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void line(String line) throws Exception {
        dart.line(line);
    }

    boolean printed(String line) {
        return dart.out.contains(line);
    }

    /**
     * Lets the looper and background threads run, with the probe lines after each 50 ms, until a
     * line that starts with prefix is printed; 10 s at most.
     */
    void waitFor(String prefix, String... probes) throws Exception {
        for (int i = 0; i < 200 && dart.out.stream().noneMatch(line -> line.startsWith(prefix)); i++) {
            dart.line("wait 50");
            for (String probe : probes) {
                dart.line(probe);
            }
        }
    }

    /** A play list of tracks 11, 12, ..., each with that playUrl32 (none for null), as listData. */
    static String listData(int playModel, int mPlayState, String... playUrls) {
        StringBuilder tracks = new StringBuilder();
        for (int i = 0; i < playUrls.length; i++) {
            tracks.append(i > 0 ? "," : "").append("{\\\"dataId\\\":").append(11 + i)
                    .append(",\\\"trackTitle\\\":\\\"t").append(i).append("\\\",\\\"duration\\\":30")
                    .append(playUrls[i] == null ? "" : ",\\\"playUrl32\\\":\\\"" + playUrls[i] + "\\\"").append("}");
        }
        return "{\\\"bagId\\\":5,\\\"index\\\":0,\\\"playModel\\\":" + playModel
                + ",\\\"mPlayState\\\":" + mPlayState + ",\\\"list\\\":[" + tracks + "]}";
    }

    static String playList(int playModel, int mPlayState, boolean playNow, String... playUrls) {
        return "call playList {\"listData\":\"" + listData(playModel, mPlayState, playUrls)
                + "\",\"platform\":\"xmly\",\"openid\":\"u1\",\"playNow\":" + playNow + "}";
    }
}
