/*
 * Stand-in for the video catalogue SDK (not the vendor's code). findVideoByID asks the catalogue's
 * playback API for one video, GET <host>/playback/v1/accounts/<account>/videos/<id> with the policy
 * key in the Accept header, and builds the Video from the JSON answer. The system property
 * msd.server (e.g. "http://127.0.0.1:8089") replaces the scheme, host and port of the catalogue
 * host, so the look-up goes to the stand-in server. The listener is called on the main thread.
 */
package com.brightcove.player.edge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Catalog {
    private static final String CATALOG_URL = "https://edge.api.brightcove.com/playback/v1/accounts/";

    private final EventEmitter mEventEmitter;
    private final String mAccount;
    private final String mPolicy;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Catalog(EventEmitter eventEmitter, String account, String policy) {
        mEventEmitter = eventEmitter;
        mAccount = account;
        mPolicy = policy;
    }

    public void findVideoByID(final String videoId, final VideoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Video video = null;
                String error;
                try {
                    String url = catalogUrl() + Uri.encode(mAccount == null ? "" : mAccount)
                            + "/videos/" + Uri.encode(videoId == null ? "" : videoId);
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("Accept", "application/json;pk=" + (mPolicy == null ? "" : mPolicy));
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    if (code == 200) {
                        video = toVideo(new JSONObject(body));
                        error = null;
                    } else {
                        error = errorMessage(code, body);
                    }
                } catch (IOException | JSONException | RuntimeException e) {
                    Log.w("EXCEPTION", e);
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final Video found = video;
                final String message = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            listener.onVideo(found);
                        } else {
                            listener.onError(message);
                        }
                    }
                });
            }
        }).start();
    }

    private static String catalogUrl() {
        String server = System.getProperty("msd.server");
        if (server == null || server.isEmpty()) {
            return CATALOG_URL;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + URI.create(CATALOG_URL).getRawPath();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * The catalogue answers an error with [{"error_code": ..., "message": ...}, ...]; the messages
     * are joined. Any other body is passed on with the HTTP status.
     */
    private static String errorMessage(int code, String body) {
        try {
            JSONArray errors = new JSONArray(body);
            StringBuilder message = new StringBuilder();
            for (int i = 0; i < errors.length(); i++) {
                if (message.length() > 0) {
                    message.append(", ");
                }
                message.append(errors.getJSONObject(i).optString("message"));
            }
            if (message.length() > 0) {
                return message.toString();
            }
        } catch (JSONException e) {
            Log.w("EXCEPTION", e);
        }
        return "HTTP " + code + " " + body;
    }

    /**
     * {"id", "name", "poster", "sources": [{"container": "MP4", "src", "size"}, ...]}: MP4 sources
     * become the MP4 collection; other sources are left out.
     */
    private static Video toVideo(JSONObject json) throws JSONException {
        Map<String, Object> properties = new HashMap<>();
        properties.put("id", json.optString("id"));
        properties.put("name", json.optString("name"));
        String poster = json.optString("poster", "");
        if (!poster.isEmpty()) {
            properties.put("stillImageUri", URI.create(poster));
        }
        Set<Source> mp4Sources = new LinkedHashSet<>();
        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            if (!"MP4".equalsIgnoreCase(source.optString("container")) || !source.has("src")) {
                continue;
            }
            Map<String, Object> sourceProperties = new HashMap<>();
            sourceProperties.put("url", source.getString("src"));
            sourceProperties.put("deliveryType", DeliveryType.MP4);
            if (source.has("size")) {
                sourceProperties.put("size", Integer.valueOf(source.getInt("size")));
            }
            mp4Sources.add(new Source(source.getString("src"), sourceProperties));
        }
        Map<DeliveryType, SourceCollection> collections = new EnumMap<>(DeliveryType.class);
        if (!mp4Sources.isEmpty()) {
            collections.put(DeliveryType.MP4, new SourceCollection(mp4Sources));
        }
        return new Video(properties, collections);
    }
}
