package com.mivonia.professionalFrench.utils;

import android.content.Context;
import android.util.Log;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.model.VideoResponse;
import com.mivonia.professionalFrench.model.VideokeyResponse;
import com.mivonia.professionalFrench.services.RetrofitRestClient;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloaded videos live in getFilesDirectory()/downloadvideos/<name>.mp4, the name stripped of
 * every character that is neither a word character nor whitespace (as the download and the
 * players build it). A video with no such file is "online".
 */
public class VideoUtils {

    private static File getVideoFile(String videoName) {
        File folder = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
        return new File(folder, videoName.replaceAll("[^\\w\\s]", "") + ".mp4");
    }

    /**
     * Marks each video online unless its file has been downloaded.
     */
    public static void checkVideoExist(List<VideoResponse> videoList) {
        for (VideoResponse video : videoList) {
            video.setIsOnline(!getVideoFile(video.getName()).exists());
        }
    }

    /**
     * "true" when the named video has been downloaded, "false" otherwise.
     */
    public static String checkVideoFileExist(String videoName) {
        if (getVideoFile(videoName).exists()) {
            return "true";
        }
        return "false";
    }

    /**
     * True when the catalogue account id and policy key are stored. Otherwise asks the videokey
     * API for them and stores the answer under "videoAccId" and "videoPolicyKey" for the next use.
     */
    public static boolean getVideoAccId(Context context) {
        final StorageUtil store = StorageUtil.getInstance(context.getApplicationContext());
        if (!store.getString("videoAccId").equals("") && !store.getString("videoPolicyKey").equals("")) {
            return true;
        }
        try {
            Call<VideokeyResponse> call = new RetrofitRestClient().urlInfoRetrofit("https://api.manuals-host.example/")
                    .getvideoKeyResponse("medical-manuals/v1/videokey");
            call.enqueue(new Callback<VideokeyResponse>() {
                @Override
                public void onResponse(Call<VideokeyResponse> call, Response<VideokeyResponse> response) {
                    VideokeyResponse videoKey = response.body();
                    if (videoKey == null) {
                        return;
                    }
                    store.setString("videoAccId", videoKey.getAccountId());
                    store.setString("videoPolicyKey", videoKey.getPolicyKey());
                }

                @Override
                public void onFailure(Call<VideokeyResponse> call, Throwable t) {
                    Log.w("EXCEPTION", t);
                }
            });
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        return false;
    }
}
