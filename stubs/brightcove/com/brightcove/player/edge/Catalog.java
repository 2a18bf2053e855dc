/*
 * Stand-in for the video catalogue SDK (not the vendor's code). findVideoByID asks the catalogue's
 * playback API for one video, GET <host>/playback/v1/accounts/<account>/videos/<id> with the policy
 * key in the Accept header, and builds the Video from the JSON answer. The msd.server setting
 * (RetrofitRestClient.serverUrl) points the look-up at the stand-in server. The listener is called
 * on the main thread, with the catalogue's error message on failure.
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
import com.mivonia.professionalFrench.services.RetrofitRestClient;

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

    private final String mAccount;
    private final String mPolicy;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** The event bus is only handed over by the app; the stand-in doesn't use it. */
    public Catalog(EventEmitter eventEmitter, String account, String policy) {
        mAccount = account;
        mPolicy = policy;
    }

    public void findVideoByID(final String videoId, final VideoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Video video = null;
                String error = null;
                try {
                    String url = RetrofitRestClient.serverUrl(CATALOG_URL + Uri.encode(mAccount) + "/videos/" + Uri.encode(videoId));
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("Accept", "application/json;pk=" + mPolicy);
                    int code = connection.getResponseCode();
                    String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    if (code == 200) {
                        video = toVideo(new JSONObject(body));
                    } else {
                        // [{"error_code": ..., "message": ...}]
                        error = new JSONArray(body).getJSONObject(0).getString("message");
                    }
                } catch (IOException | JSONException e) {
                    Log.w("EXCEPTION", e);
                    error = e.toString();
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

    private static String read(InputStream in) throws IOException {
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
     * {"poster", "sources": [{"container": "MP4", "src", "size"}, ...]}: the MP4 sources become
     * the MP4 collection.
     */
    private static Video toVideo(JSONObject json) throws JSONException {
        Map<String, Object> properties = new HashMap<>();
        properties.put("stillImageUri", URI.create(json.getString("poster")));
        Set<Source> mp4Sources = new LinkedHashSet<>();
        JSONArray sources = json.getJSONArray("sources");
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            if (!"MP4".equals(source.getString("container"))) {
                continue;
            }
            Map<String, Object> sourceProperties = new HashMap<>();
            sourceProperties.put("size", source.getInt("size"));
            mp4Sources.add(new Source(source.getString("src"), sourceProperties));
        }
        Map<DeliveryType, SourceCollection> collections = new EnumMap<>(DeliveryType.class);
        collections.put(DeliveryType.MP4, new SourceCollection(mp4Sources));
        return new Video(properties, collections);
    }
}
