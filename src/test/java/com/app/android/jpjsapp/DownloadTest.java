package com.app.android.jpjsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DownloadTest extends AppTest {
    /**
     * Fixed seeds give the same bytes on every run.
     */
    private final byte[][] bodies = {bytes(2048, 1), bytes(3000, 2), bytes(100, 3)};
    private String base;
    private File voice;

    private static byte[] bytes(int size, int seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    @Before
    public void serveBag() throws Exception {
        base = serve(Map.of("/0", bodies[0], "/1", bodies[1], "/2", bodies[2], "/slow0", bodies[0], "/chunked", bodies[1]));
        voice = new File(Environment.getExternalStorageDirectory(), "jpjs/voice");
    }

    /** Asks for bag id with products 11, 12, ... from these paths of the server. */
    private void downLoadBag(int id, String... paths) throws Exception {
        StringBuilder products = new StringBuilder();
        for (int i = 0; i < paths.length; i++) {
            // The product JSON is escaped twice because the bag travels as a string inside the
            // call's JSON arguments.
            products.append(i > 0 ? "," : "").append("{\\\"id\\\":").append(11 + i)
                    .append(",\\\"url\\\":\\\"").append(base).append(paths[i]).append("\\\"}");
        }
        line("call downLoadBag {\"bag\":\"{\\\"id\\\":" + id + ",\\\"list\\\":[" + products + "]}\"}");
    }

    private void downLoadBag() throws Exception {
        downLoadBag(7, "/0", "/1", "/2");
        waitFor("event {\"type\":\"download\",\"status\":\"onDownLoadEnd\",\"id\":7}");
    }

    /**
     * Each stored byte is expected to be one more than the served byte, with 127 wrapping to -128,
     * in the file bag<bag>/product_<i>_<11+i>.jpjs.
     */
    private void assertStored(int bag, int i, byte[] body) throws Exception {
        byte[] coded = body.clone();
        for (int j = 0; j < coded.length; j++) {
            coded[j]++;
        }
        assertArrayEquals(coded, Files.readAllBytes(new File(voice, "bag" + bag + "/product_" + i + "_" + (11 + i) + ".jpjs").toPath()));
    }

    @Test
    public void eachProductIsStoredCodedWithItsOwnProgress() throws Exception {
        downLoadBag();
        for (int i = 0; i < 3; i++) {
            assertStored(7, i, bodies[i]);
            assertTrue(printed("event {\"type\":\"download\",\"status\":\"onDownLoad\",\"now\":" + i + ",\"all\":3,\"id\":7}"));
            assertTrue(printed("event {\"type\":\"download\",\"status\":\"onDownLoadProcess\",\"now\":" + i
                    + ",\"all\":3,\"percent\":100,\"id\":7}"));
        }
        // 34 is 1024 * 100 / 3000 rounded down, a part-way percent for the 3000-byte body.
        assertTrue(printed("event {\"type\":\"download\",\"status\":\"onDownLoadProcess\",\"now\":1,\"all\":3,\"percent\":34,\"id\":7}"));
    }

    @Test
    public void twoBagsAskedForAtOnceKeepTheirOwnFiles() throws Exception {
        // /slow0 answers after 500 ms, so bag 8 runs while bag 7's first product is still pending,
        // and each file must still end up in its own bag folder.
        downLoadBag(7, "/slow0", "/1");
        downLoadBag(8, "/2", "/0");
        waitFor("event {\"type\":\"download\",\"status\":\"onDownLoadEnd\",\"id\":7}");
        waitFor("event {\"type\":\"download\",\"status\":\"onDownLoadEnd\",\"id\":8}");
        assertStored(7, 0, bodies[0]);
        assertStored(7, 1, bodies[1]);
        assertStored(8, 0, bodies[2]);
        assertStored(8, 1, bodies[0]);
    }

    @Test
    public void unsizedProductHasNoPercentAndFailedBagIsReportedAndRemoved() throws Exception {
        // /chunked sends no length and /missing answers 404. The first must produce no negative
        // percent, the second must fail the bag, and checkDownLoad must then report the bag as
        // absent.
        downLoadBag(8, "/chunked", "/missing");
        waitFor("event {\"type\":\"download\",\"status\":\"onDownLoadError\",\"id\":8}");
        assertTrue(printed("event {\"type\":\"download\",\"status\":\"onDownLoadError\",\"id\":8}"));
        assertTrue(dart.out.stream().noneMatch(line -> line.contains("\"percent\":-")));
        line("call checkDownLoad {\"size\":2,\"bagid\":8}");
        assertTrue(printed("reply checkDownLoad: success false"));
    }

    @Test
    public void downloadedBagIsCheckedListedPlayedAndDeleted() throws Exception {
        downLoadBag();
        line("call checkDownLoad {\"size\":3,\"bagid\":7}");
        // A size that differs from the stored product count gives false.
        line("call checkDownLoad {\"size\":2,\"bagid\":7}");
        line("call downLoadList {}");
        List<String> replies = dart.out.subList(dart.out.size() - 3, dart.out.size());
        assertEquals(List.of("reply checkDownLoad: success true", "reply checkDownLoad: success false",
                "reply downLoadList: success [{\"bagid\":\"7\"}]"), replies);

        // Of four tracks without URLs, the first three are expected to point at downloaded files
        // whose contents equal the served bodies, and the fourth at none.
        line("call playWithDownLoad {\"bagid\":\"7\",\"listData\":\"" + listData(0, 0, null, null, null, null)
                + "\",\"platform\":\"xmly\",\"playNow\":true}");
        List<Track> tracks = XmPlayerManager.getInstance(dart.activity).getPlayList();
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(bodies[i], Files.readAllBytes(Paths.get(tracks.get(i).getDownloadedSaveFilePath())));
        }
        assertEquals(null, tracks.get(3).getDownloadedSaveFilePath());
        assertTrue(printed("event {\"type\":\"player\",\"status\":\"onPlayStart\"}"));

        line("call deleteDownLoadBag {\"bagid\":\"7\"}");
        assertFalse(new File(voice, "bag7").exists());
    }

    @Test
    public void oldVoiceFolderIsClearedOnce() throws Exception {
        // A bag folder made before the first call is gone after it, but one made afterwards
        // survives and is accepted by checkDownLoad with size 0, so the folder is cleared only
        // once.
        File old = new File(voice, "bag99");
        assertTrue(old.mkdirs());
        line("call downLoadList {}");
        assertFalse(old.exists());
        assertTrue(old.mkdirs());
        line("call checkDownLoad {\"size\":0,\"bagid\":99}");
        assertTrue(printed("reply checkDownLoad: success true"));
    }
}
