/*
 * Checks the app update flow against a server that serve sets up with the given paths and bytes. A
 * served APK must be stored under external storage, open the package installer with a file URI and
 * leave a completed download notification. A missing file must leave a failure notification and
 * open no installer.
 */
package com.app.android.jpjsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class UpdateTest extends AppTest {
    private static final String INSTALLER = "activity android.intent.action.VIEW";

    @Test
    public void appUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        byte[] apk = new byte[5000];
        // Setting the last byte makes the byte comparison below catch a download that was cut
        // short or left unfilled.
        apk[4999] = 7;
        String base = serve(Map.of("/app.apk", apk));
        line("call appUpdate {\"url\":\"" + base + "/app.apk\"}");
        waitFor(INSTALLER);
        line("notifications");
        File stored = new File(Environment.getExternalStorageDirectory(), "jpjs/金牌解说.apk");
        assertArrayEquals(apk, Files.readAllBytes(stored.toPath()));
        assertTrue(printed("reply appUpdate: success true"));
        assertTrue(printed(INSTALLER + " null " + Uri.fromFile(stored) + " application/vnd.android.package-archive"));
        assertTrue(printed("notification 52012 title=下载完成 text=100% progress=100"));
    }

    @Test
    public void aFailedDownloadIsShownAndOpensNoInstaller() throws Exception {
        String base = serve(Map.of());
        line("call appUpdate {\"url\":\"" + base + "/app.apk\"}");
        waitFor("notification 52012 title=下载失败", "notifications");
        assertTrue(printed("notification 52012 title=下载失败 text=0% progress=0"));
        assertTrue(dart.out.stream().noneMatch(line -> line.startsWith(INSTALLER)));
    }
}
