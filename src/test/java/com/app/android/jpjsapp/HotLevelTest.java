/*
 * Checks that uploadHot sends exactly one request, carrying the play list's openid and the given
 * id, to the server set as hotServer, polling for up to 10 s.
 */
package com.app.android.jpjsapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class HotLevelTest extends AppTest {

    @Test
    public void uploadHotReportsToTheHotLevelServer() throws Exception {
        MyApplication.hotServer = serve(Map.of("/uploadHotLevel.do", "ok".getBytes()));
        line(playList(0, 0, false, "u"));
        line("uploadHot 42");
        for (int i = 0; i < 200 && requests.isEmpty(); i++) {
            line("wait 50");
        }
        assertEquals(List.of("/uploadHotLevel.do?openid=u1&vid=42"), requests);
    }
}
