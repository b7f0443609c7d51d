/*
 * Drives the QR scanning and image compression calls through the app's channel with text commands
 * sent by line, then checks the printed lines in dart.out and the intent that the scan call
 * started.
 */
package com.app.android.jpjsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.app.android.jpjsapp.utils.CustomCaptureActivity;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class ScanImageTest extends AppTest {

    @Test
    public void scanOpensTheCaptureScreenAndSendsItsText() throws Exception {
        line("call scanWithOther {}");
        assertTrue(printed("reply scanWithOther: success true"));
        assertEquals(CustomCaptureActivity.class.getName(), dart.scanIntent.getComponent().getClassName());
        assertEquals("请对准二维码", dart.scanIntent.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        line("scan hello-42");
        assertTrue(printed("event {\"type\":\"scanner\",\"status\":\"hello-42\"}"));
        // Counting the output first lets the bare scan below show that a scan with no text sends
        // no event.
        int printedBefore = dart.out.size();
        line("scan");
        assertEquals(printedBefore, dart.out.size());
    }

    @Test
    public void captureScreenOpensWithItsLayout() throws Exception {
        line("call scanWithOther {}");
        // The capture screen is built from the very intent that scanWithOther started, with the
        // extras the app put on it.
        CustomCaptureActivity capture = Robolectric.buildActivity(CustomCaptureActivity.class, dart.scanIntent).setup().get();
        assertNotNull(capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
    }

    @Test
    public void compressImageWritesAJpegOfTheSameSizeOrNothing() throws Exception {
        File png = new File("src/main/res/mipmap/ic_launcher.png").getAbsoluteFile();
        line("call compressImage {\"path\":\"file://" + png + "\"}");
        line("call compressImage {\"path\":\"/no/such/picture.png\"}");
        // The first printed line is taken as the first call's reply, and the text after its prefix
        // is the JPEG's path.
        File jpeg = new File(dart.out.get(0).substring("reply compressImage: success ".length()));
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, which a PNG file does not begin with.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        BufferedImage image = ImageIO.read(jpeg);
        assertEquals(48, image.getWidth());
        assertEquals(48, image.getHeight());
        assertEquals("reply compressImage: success ", dart.out.get(1));
    }
}
