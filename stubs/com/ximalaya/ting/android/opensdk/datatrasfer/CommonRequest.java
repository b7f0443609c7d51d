/*
 * Stand-in for the player SDK's content API (the SDK and its server are served by no registry).
 * It answers from a JSON catalogue file, the system property "catalog" (by default
 * stubs/catalog.json): {"albums":[{"id":..,"albumTitle":..}],"tracks":{"<album id>":[track, ..]}}.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CommonRequest {
    private static final int ERROR_NOT_FOUND = 604;
    private static final int ERROR_CATALOG = 500;
    private static CommonRequest instance;
    private String appKey;
    private String packId;
    private Context context;

    public static synchronized CommonRequest getInstanse() {
        if (instance == null) {
            instance = new CommonRequest();
        }
        return instance;
    }

    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    public void setPackid(String packId) {
        this.packId = packId;
    }

    /**
     * The app secret is dropped here, whereas the SDK keeps it to sign its requests; the key and
     * pack id set above are also stored and never read.
     */
    public void init(Context context, String appSecret) {
        this.context = context.getApplicationContext();
    }

    /** The albums whose ids are in the comma-separated "ids". */
    public static void getBatch(Map<String, String> params, IDataCallBack<BatchAlbumList> callBack) {
        // Unlike the SDK, which answers after a network request, this calls the callback on the
        // calling thread before the method returns.
        JsonObject catalog = readCatalog(callBack);
        if (catalog == null) {
            return;
        }
        List<String> ids = Arrays.asList(String.valueOf(params.get("ids")).split(","));
        List<Album> albums = new ArrayList<>();
        Gson gson = new Gson();
        for (JsonElement album : catalog.getAsJsonArray("albums")) {
            if (ids.contains(album.getAsJsonObject().get("id").getAsString())) {
                albums.add(gson.fromJson(album, Album.class));
            }
        }
        if (albums.isEmpty()) {
            callBack.onError(ERROR_NOT_FOUND, "album not found: " + params.get("ids"));
        } else {
            callBack.onSuccess(new BatchAlbumList(albums));
        }
    }

    /** The "page" (from 1) of "count" tracks of the album "album_id". */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        JsonObject catalog = readCatalog(callBack);
        if (catalog == null) {
            return;
        }
        String albumId = String.valueOf(params.get("album_id"));
        if (!catalog.getAsJsonObject("tracks").has(albumId)) {
            callBack.onError(ERROR_NOT_FOUND, "album not found: " + albumId);
            return;
        }
        List<Track> tracks = new Gson().fromJson(catalog.getAsJsonObject("tracks").get(albumId),
                new TypeToken<List<Track>>() { }.getType());
        int count = Integer.parseInt(params.get("count"));
        int from = Math.max(0, (Integer.parseInt(params.get("page")) - 1) * count);
        int to = Math.min(tracks.size(), from + count);
        callBack.onSuccess(new TrackList(new ArrayList<>(tracks.subList(Math.min(from, to), to))));
    }

    /** The catalogue, or null after telling the callback that it can't be read. */
    private static JsonObject readCatalog(IDataCallBack<?> callBack) {
        try (Reader reader = new FileReader(System.getProperty("catalog", "stubs/catalog.json"))) {
            return new Gson().fromJson(reader, JsonObject.class);
        } catch (IOException | RuntimeException e) {
            callBack.onError(ERROR_CATALOG, "catalog unreadable: " + e.getMessage());
            return null;
        }
    }
}
