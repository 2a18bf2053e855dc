package com.mivonia.professionalFrench.services;

import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.NewsResponse;
import com.mivonia.professionalFrench.model.QuizResponse;
import com.mivonia.professionalFrench.model.TopicSync;
import com.mivonia.professionalFrench.model.VideokeyResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The web API calls. The first argument is the path, relative to the base URL of the client. */
public interface ApiService {

    /** Records the user's image option (e.g. "Min") for the device; answers true when stored. */
    @POST
    Call<Boolean> getUserOperationResponse(@Url String path, @Query("edition") String edition,
                                           @Query("language") String language, @Query("source") String source,
                                           @Query("deviceid") String deviceId, @Query("option") String option,
                                           @Query("platform") String platform);

    /** The date of the latest content update and whether a full update is needed. */
    @GET
    Call<TopicSync> getTopicSyncResponse(@Url String path, @Query("edition") String edition,
                                         @Query("language") String language);

    /** One page of news, of a type, ordered or filtered by filterby. */
    @GET
    Call<NewsResponse> getNewsResponse(@Url String path, @Query("edition") String edition,
                                       @Query("language") String language, @Query("region") String region,
                                       @Query("fromdate") String fromDate, @Query("pageno") String pageNo,
                                       @Query("type") String type, @Query("filterby") String filterBy);

    /** The media items of one type (e.g. "quiz") changed since fromdate. */
    @GET
    Call<List<MediaResponse>> getResourceResponse(@Url String path, @Query("edition") String edition,
                                                  @Query("language") String language, @Query("region") String region,
                                                  @Query("mediatype") String mediaType, @Query("fromdate") String fromDate);

    /** The topic id of a topic named by its title (or by the link url). */
    @GET
    Call<QuizResponse> getQuizResponse(@Url String path, @Query("edition") String edition,
                                       @Query("language") String language, @Query("title") String title,
                                       @Query("source") String source, @Query("url") String url);

    /** The video catalogue's account id and policy key. */
    @GET
    Call<VideokeyResponse> getvideoKeyResponse(@Url String path);
}
