/*
 * Plays one video on a SurfaceView through a single static MediaPlayer, either from a downloaded
 * .mp4 in the app's files directory or from an MP4 URL looked up with the Catalog client. It also
 * shows the video's description, citation, related-topic links and a favorite toggle. onCreateView
 * fixes the order of setup: views and a fresh player come first, then the local video list is read
 * from JSON, then setValues picks a source and starts asynchronous preparation, and finally
 * setViews applies the layout for the current orientation. Streaming needs an account id and
 * policy key, which are cached in StorageUtil and fetched over Retrofit when absent, before the
 * Catalog lookup can choose a source. onPrepared starts playback and hands this fragment to
 * VideoControllerView as its player control; onPause and onResume save and restore the position,
 * and stopPlaying releases the player and clears the static field.
 */
package com.mivonia.professionalFrench.ui.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.analytics.AnalyticsUtils;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.db.DbHelper;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.model.TopicLocations;
import com.mivonia.professionalFrench.model.VideoResponse;
import com.mivonia.professionalFrench.model.VideokeyResponse;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.VideoControllerView;
import com.mivonia.professionalFrench.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPlayFragment extends BaseFragment implements
        View.OnClickListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl,
        DataTransfer {
    private View mVideoPlayRootView;
    /**
     * Both fields are filled from StorageUtil.getInstance with the application context. One is
     * used for favorites and shortcuts, the other for the cached video keys and the navigation
     * flags.
     */
    private StorageUtil mVideoPlayStore, videoPlayStore;
    private Button mVideoPlayButton1, mVideoPlayButton2;
    private ImageView mVideoPlayIvBmFavorite, mVideoPlayIvBmNxt, mVideoPlayIvBmPrevious, mVideoPlayIvLcAbout;
    private TextView mVideoPlayErrTextview2, mLCitationText;
    private TextView mVideoPlayText;
    private LinearLayout mVideoPlayErrorPage;
    private RelativeLayout mCommonBottomBar;
    private ProfessionalApplication mVideoPlayApplication;

    /**
     * Static, so it is shared by every instance of this screen. initialization releases any
     * earlier player before creating a new one, and stopPlaying sets it to null, so every control
     * method checks for null first.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * After getVideojsondata both fields point to the same parsed list, so an index into one is
     * valid for the other.
     */
    private List<VideoResponse> mVideosFraResponseList, mVideosFraTempMediaList;

    /**
     * Parallel lists stored under the "_fav" keys: entry i of each list describes the same
     * favorite (category, name, video id). Adds and removes must touch all three at the same
     * index.
     */
    private List<String> mVideoPlayFavVideosCategoryList, mVideoPlayFavVideosTopicList, mVideoPlayFavVideosUrlList;
    /**
     * Four parallel shortcut lists loaded in setValues. The favorite toggle removes one index from
     * all four together so they stay aligned.
     */
    private List<String> mVideoPlayShortcutTopicList, mVideoPlayShortcutUrlList, mVideoPlayShortcutSectionList, mVideoPlayShortcutChapterList;

    /**
     * Initialised to empty strings so the equals calls made on them cannot hit null before they
     * are set. mVideoPlayFilePresent holds the text "true" or "false", and mVideoPlayNxtFrag stays
     * empty until the About icon is tapped.
     */
    private String mVideoPlayParentTitle = "", name = "", mVideoPlayId = "", mVideoPlayNxtFrag = "", mVideoPath = "", mVideoPlayURL = "", mVideoPlayFilePresent = "";

    private TextView videoDescTopic;

    RecyclerView locationRecyclerView;

    /**
     * Topic names and topic ids are kept in two parallel lists, built by setListView or by the
     * single-entry fallback in setValues, and handed to the location adapter.
     */
    List<TopicLocations> multiLocation;
    ArrayList<String> multiLocationCount;
    ArrayList<String> mutiLocationTopic;
    private String mvideodsc,mRelatedTopicName,mRelatedTopicID,mLCitation;

    private ScrollView lowerview;
    private View upperdummy, lowerdummy, leftdummy, rightdummy;
    private VideoControllerView controller;
    /**
     * Set only by toggleFullScreen, together with fullViewflag, so the two always hold opposite
     * values. It starts false and fullViewflag starts true.
     */
    private boolean fullview;
    private LinearLayout locationlayout,containerr,videolayout;
    private boolean fullViewflag = true;
    private RelativeLayout home_rel;
    private Toolbar toolbarView;
    private ProgressBar progressBar;
    private DbHelper dbHelper;
    private TextView mTvTitle;
    /**
     * The "videoResponse" argument. It is either a VideoResponse with full details or a String
     * holding the video name, and setValues branches on which one it is.
     */
    private Object obj;
    /**
     * Playback position in milliseconds, captured by onPause only while the player is playing and
     * restored by onResume.
     */
    private int posi;
    /**
     * True once onPrepared has run for this screen's player.
     */
    private boolean prepared;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mVideoPlayRootView = inflater.inflate(R.layout.fragment_video_play, container, false);

        // Must run first: it creates the player and finds every view that the later steps write
        // to.
        initialization();

        // Loads the video list before setValues, which searches that list by id and by name.
        getVideojsondata();

        setValues();

        // Applies the orientation-specific weights after the content is set.
        // onConfigurationChanged repeats this work when the rotation changes.
        setViews();

        // The root view takes focus so that its key listener receives hardware key events such as
        // back.
        mVideoPlayRootView.setFocusableInTouchMode(true);
        mVideoPlayRootView.requestFocus();
        mVideoPlayRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back while in full view only leaves full screen and consumes the key.
                        // Otherwise the player is stopped and false is returned, so the back press
                        // still reaches the activity and closes the screen.
                        if (fullview) {
                            toggleFullScreen();
                            return true;
                        } else {
                            stopPlaying();
                        }
                    }
                }
                return false;
            }
        });
        return mVideoPlayRootView;
    }

    /**
     * Works out which video to show and where it comes from, then fills the description, citation,
     * topic links, title and favorite icon. Playback is started through videopl for a local file,
     * or through getVideoFromCatalog, which ends in an asynchronous lookup. Either way playback
     * only begins later, in onPrepared.
     */
    private void setValues() {
        obj = getArguments().getSerializable("videoResponse");
        mVideoPath = getArguments().getString("path");
        mVideoPlayURL = getArguments().getString("mVideoURL");

        // Looks up the JSON entry whose videoId equals the "path" argument (case-insensitive) and
        // takes its description, topic and citation. If several entries match, the last one wins,
        // and the VideoResponse branch below may overwrite these values again.
        for (int i = 0; mVideosFraTempMediaList != null && i < mVideosFraTempMediaList.size(); i++) {
            if (mVideosFraTempMediaList.get(i).getVideoId().equalsIgnoreCase(mVideoPath)) {
                mvideodsc=mVideosFraResponseList.get(i).getVasontDescription();
                mRelatedTopicName=mVideosFraResponseList.get(i).getRelatedTopicName();
                mRelatedTopicID=mVideosFraResponseList.get(i).getRelatedTopicId();
                mLCitation=mVideosFraResponseList.get(i).getCitation();
            }

        }

        // A full VideoResponse argument decides the source directly: an online entry is streamed
        // by id, while any other entry plays mVideoPath as given in the "path" argument.
        if (obj instanceof VideoResponse) {
            VideoResponse videoResponse = (VideoResponse) obj;
            name = videoResponse.getName();
            mVideoPlayId = videoResponse.getVideoId();
            mvideodsc=videoResponse.getVasontDescription();
            mLCitation=videoResponse.getCitation();
            mRelatedTopicID=videoResponse.getRelatedTopicId();
            mRelatedTopicName=videoResponse.getRelatedTopicName();
            if (videoResponse.isOnline()) {
                mVideoPlayFilePresent = "false";
                getVideoFromCatalog(mVideoPlayId);
            } else {
                mVideoPlayFilePresent = "true";

                videopl(mVideoPath);

            }
        } else {
            // Here obj is treated as the video name. The "searchType" case and any other URL with
            // a String obj both take the "path" argument as the id and check for a downloaded
            // file. If the "mVideoURL" argument is null, the flag keeps its initial value and the
            // code falls through to the catalog.
            if (mVideoPlayURL != null) {
                if (mVideoPlayURL.equals("searchType")) {
                    name = (String) obj;
                    mVideoPlayId = getArguments().getString("path");
                    mVideoPlayFilePresent = VideoUtils.checkVideoFileExist(name);

                } else {
                    if (obj instanceof String) {
                        name = (String) obj;
                        mVideoPlayId = getArguments().getString("path");
                        mVideoPlayFilePresent = VideoUtils.checkVideoFileExist(name);
                    }
                }
            }
            if (mVideoPlayFilePresent.equals("true")) {
                File dir = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                // The file name keeps only word characters and whitespace. For example, the name
                // "Heart Sounds: Part 1" becomes ".../downloadvideos/Heart Sounds Part 1.mp4".
                String videofilename = name.replaceAll("[^\\w\\s]", "");
                mVideoPath = dir.getAbsolutePath() + "/" + videofilename + ".mp4";
                videopl(mVideoPath);
            } else {
                // Any value other than "true" is normalised to "false" before streaming, so the
                // analytics check below sees one of exactly two values.
                mVideoPlayFilePresent = "false";
                getVideoFromCatalog(mVideoPlayId);
            }
        }

        if (mvideodsc!=null){
            videoDescTopic.setText(Html.fromHtml(mvideodsc));
        }
        if (mLCitation!=null){
            mLCitationText.setText(Html.fromHtml(mLCitation));
        }
        // Topic links come from the JSON entry whose name matches. An entry with no topicLocations
        // falls back to a single link built from the related topic name and id.
        if (mVideosFraTempMediaList!=null){
            for (int i = 0; i < mVideosFraTempMediaList.size(); i++) {
                VideoResponse responseList = mVideosFraTempMediaList.get(i);
                if (name.equalsIgnoreCase(responseList.getName())){
                    if (responseList.getTopicLocations() !=null)
                    {
                        setListView(responseList.getTopicLocations());
                    }
                    else {
                        multiLocationCount=new ArrayList<>();
                        mutiLocationTopic=new ArrayList<>();
                        multiLocationCount.add(mRelatedTopicName);
                        mutiLocationTopic.add(mRelatedTopicID);
                        callRecyclerAdapter(multiLocationCount, mutiLocationTopic);
                    }

                }

            }
        }

        mTvTitle.setText(name);

        // The favorite icon reflects whether the video name is already in the stored favorites
        // list. The same lists are kept in fields so onClick can edit them in place.
        mVideoPlayFavVideosCategoryList = mVideoPlayStore.getListString("videosCategoryName_fav");
        mVideoPlayFavVideosTopicList = mVideoPlayStore.getListString("videosTopicName_fav");
        mVideoPlayFavVideosUrlList = mVideoPlayStore.getListString("videosTopicUrl_fav");

        if (!mVideoPlayFavVideosTopicList.contains(name)) {
            mVideoPlayIvBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        } else {
            mVideoPlayIvBmFavorite.setImageResource(R.drawable.favoriteactive);
        }

        // Loaded now so that removing a favorite in onClick can also remove the matching shortcut.
        mVideoPlayShortcutTopicList = mVideoPlayStore.getListString("medicalTopicName_shortcuts");
        mVideoPlayShortcutUrlList = mVideoPlayStore.getListString("medicalTopicUrl_shortcuts");
        mVideoPlayShortcutSectionList = mVideoPlayStore.getListString("medicalSectionName_shortcuts");
        mVideoPlayShortcutChapterList = mVideoPlayStore.getListString("medicalChapterName_shortcuts");

        // The last analytics argument is "0" for a downloaded file and "1" for a streamed one.
        if (mVideoPlayFilePresent.equalsIgnoreCase("true")) {
            AnalyticsUtils.getInstance()
                    .postEvents(getActivity(), "Video_View", AnalyticsUtils.getInstance().getTitle(name),
                            "", "0");
        } else {
            AnalyticsUtils.getInstance()
                    .postEvents(getActivity(), "Video_View", AnalyticsUtils.getInstance().getTitle(name),
                            "", "1");
        }

    }

    /**
     * Creates the player and wires views and listeners. The whole body sits in one try block, so
     * an exception part way through only logs, and the fields after that point stay null.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initialization() {
        try {
            mVideoPlayStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            videoPlayStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            locationRecyclerView = mVideoPlayRootView.findViewById(R.id.location_listview);
            controller = new VideoControllerView(getActivity());
            mVideoPlayApplication = (ProfessionalApplication) getActivity().getApplication();
            // Releases a player left behind by an earlier instance of this screen before the
            // static field is replaced.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            mVideoPlayErrorPage = mVideoPlayRootView.findViewById(R.id.mErrorPage);
            mVideoPlayErrTextview2 = mVideoPlayRootView.findViewById(R.id.errtextview2);
            mVideoPlayButton1 = mVideoPlayRootView.findViewById(R.id.button1);
            mVideoPlayButton2 = mVideoPlayRootView.findViewById(R.id.button2);

            mVideoPlayIvBmFavorite = mVideoPlayRootView.findViewById(R.id.mIvBmbFavorite);
            mVideoPlayIvBmNxt = mVideoPlayRootView.findViewById(R.id.mIvBmbNext);
            mVideoPlayIvBmPrevious = mVideoPlayRootView.findViewById(R.id.mIvBmbPrevious);
            mVideoPlayIvLcAbout = mVideoPlayRootView.findViewById(R.id.mIvLcAbout);
            videoDescTopic = mVideoPlayRootView.findViewById(R.id.txt_description);
            mLCitationText = mVideoPlayRootView.findViewById(R.id.mLCitationText);

            mCommonBottomBar = mVideoPlayRootView.findViewById(R.id.mCommonBottomBar);

            upperdummy = mVideoPlayRootView.findViewById(R.id.upperdummy);
            lowerdummy = mVideoPlayRootView.findViewById(R.id.lowerdummy);
            leftdummy = mVideoPlayRootView.findViewById(R.id.left);
            rightdummy = mVideoPlayRootView.findViewById(R.id.right);
            containerr = mVideoPlayRootView.findViewById(R.id.video_container);
            videolayout = mVideoPlayRootView.findViewById(R.id.videolayout);
            locationlayout = mVideoPlayRootView.findViewById(R.id.locationlayout);
            lowerview = mVideoPlayRootView.findViewById(R.id.desc_layout);
            mTvTitle = mVideoPlayRootView.findViewById(R.id.mTvTitle);

            // These views belong to the host activity, not this fragment. Full screen and onDetach
            // change their visibility and background.
            home_rel = getActivity().findViewById(R.id.home_rel);
            toolbarView = getActivity().findViewById(R.id.toolbar);
            mVideoPlayText = getActivity().findViewById(R.id.toolbartext);
            progressBar = mVideoPlayRootView.findViewById(R.id.progress);
            // The spinner stays in front until onPrepared or a failed key request hides it.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            SurfaceView videoSurface = (SurfaceView) mVideoPlayRootView
                    .findViewById(R.id.videoSurface);
            SurfaceHolder videoHolder = videoSurface.getHolder();

            // Any touch on the video shows the controller. Returning false leaves the touch
            // unconsumed.
            videoSurface.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    controller.show();
                    return false;
                }
            });
            // This fragment receives the surface callbacks, which attach the player's display when
            // the surface is created and detach it when the surface is destroyed.
            videoHolder.addCallback(this);

            videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            mVideoPlayIvBmFavorite.setOnClickListener(this);
            mVideoPlayIvBmPrevious.setOnClickListener(this);
            mVideoPlayIvLcAbout.setOnClickListener(this);
            mVideoPlayIvBmNxt.setOnClickListener(this);
            mVideoPlayButton1.setOnClickListener(this);
            mVideoPlayButton2.setOnClickListener(this);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target fragment link before the instance state is saved.
        setTargetFragment(null, -1);
    }


    /**
     * Online, this goes through the key request and then the Catalog lookup, which uses the
     * mVideoPlayId field. Offline, it plays a downloaded copy of the named video if one exists;
     * otherwise it shows the error page with the not-connected text.
     */
    private void getVideoFromCatalog(String mVideoPlayId) {
        if (mVideoPlayApplication.isNetworkAvailable()) {
            callVideoKeyApi();
        } else {
            if (name != null) {
                mVideoPlayFilePresent = VideoUtils.checkVideoFileExist(name);
                if ("true".equals(mVideoPlayFilePresent)) {
                    File dir = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                    // Creates the download folder if it is missing, so the path built below points
                    // into an existing directory.
                    if (!dir.exists()) dir.mkdirs();
                    String videofilename = name.replaceAll("[^\\w\\s]", "");
                    mVideoPath = dir.getAbsolutePath() + "/" + videofilename + ".mp4";
                    videopl(mVideoPath);

                } else {
                    mVideoPlayErrorPage.bringToFront();
                    mVideoPlayErrorPage.setVisibility(View.VISIBLE);
                    mVideoPlayErrTextview2.setText(R.string.not_connected);
                }
            } else {
                mVideoPlayErrorPage.bringToFront();
                mVideoPlayErrorPage.setVisibility(View.VISIBLE);
                mVideoPlayErrTextview2.setText(R.string.not_connected);
            }
        }
    }

    /**
     * When both cached key values are empty, the keys are fetched over the network and cached;
     * when both are present, they are used directly. If exactly one is empty, neither branch runs
     * and nothing is requested.
     */
    private void callVideoKeyApi() {
        if (videoPlayStore.getString("videoAccId").equals("") && videoPlayStore.getString("videoPolicyKey").equals("")) {
            RetrofitRestClient retrofitRestClient = new RetrofitRestClient();
            Call<VideokeyResponse> call = retrofitRestClient.urlInfoRetrofit("https://api.manuals-host.example/")
                    .getvideoKeyResponse("medical-manuals/v1/videokey");
            call.enqueue(new Callback<VideokeyResponse>() {
                @Override
                public void onResponse(Call<VideokeyResponse> call, Response<VideokeyResponse> response) {
                    // An empty response body only hides the spinner, so the screen stays without a
                    // video or error page.
                    VideokeyResponse responselist = response.body();
                    if (responselist == null) {
                        progressBar.setVisibility(View.GONE);
                        return;
                    }

                    String accountId = responselist.getAccountId();
                    String policyKey = responselist.getPolicyKey();

                    // The keys are cached so later videos skip this request. getVideoUrl clears
                    // them again when the Catalog reports them as missing or invalid.
                    videoPlayStore.setString("videoAccId", accountId);
                    videoPlayStore.setString("videoPolicyKey", policyKey);
                    getVideoUrl(accountId, policyKey);

                }

                @Override
                public void onFailure(Call<VideokeyResponse> call, Throwable t) {
                    // On failure the error page is hidden and a toast is shown instead, but only
                    // while the fragment is attached to an activity.
                    mVideoPlayErrorPage.setVisibility(View.GONE);
                    if (getActivity() != null){
                        Toast.makeText(getActivity(),"We could not process your request now.\n Please try again later", Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });


        } else if (!videoPlayStore.getString("videoAccId").equals("") && !videoPlayStore.getString("videoPolicyKey").equals("")) {
            getVideoUrl(videoPlayStore.getString("videoAccId"), videoPlayStore.getString("videoPolicyKey"));
        }
    }

    private void getVideoUrl(String accId, String policyKey) {
        // A new Catalog is built on each call with the given keys. The result arrives in onVideo
        // or onError.
        Catalog catalog = new Catalog(new EventEmitterImpl(), accId, policyKey);
        // make the call to get the video containing the requested id
        catalog.findVideoByID(mVideoPlayId, new VideoListener() {
            @Override
            public void onError(String errorString) {
                try {
                    // The lookup can finish after the user has left this screen, so a detached
                    // fragment ignores the result.
                    if (getActivity() == null) {
                        return;
                    }
                    ProfessionalApplication mVideoPlayApplication = (ProfessionalApplication) getActivity().getApplication();
                    if (!mVideoPlayApplication.isNetworkAvailable()) {
                        mVideoPlayErrorPage.setVisibility(View.VISIBLE);
                        mVideoPlayErrTextview2.setText(R.string.not_connected);
                    }
                    // A "No data" error means the id is not on the server: a toast names the video
                    // and the screen is closed with a back press.
                    if (errorString.contains("No data") && getActivity()!= null) {
                        Toast.makeText(getActivity(), getString(R.string.videoTxt) + " " + name + " " + getString(R.string.notAvailableInServer), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    }
                    // After both cached keys are cleared, callVideoKeyApi takes its fetch branch,
                    // so a bad key triggers one fresh key request followed by another lookup.
                    if (errorString.contains("missing") || errorString.contains("invalid")) {
                        videoPlayStore.setString("videoAccId", "");
                        videoPlayStore.setString("videoPolicyKey", "");
                        callVideoKeyApi();
                    }
                }catch (Exception e){
                    Log.w("EXCEPTION", e);
                }
            }

            @Override
            public void onVideo(Video video) {
                video.getStillImageUri();
                mVideoPlayErrorPage.setVisibility(View.GONE);
                try {
                    // Even when the server has the video, a downloaded copy is preferred. The file
                    // check is redone here for a VideoResponse argument because the flag may have
                    // been set before the download finished.
                    if (obj != null) {
                        if (obj instanceof VideoResponse) {
                            VideoResponse videoResponse = (VideoResponse) obj;
                            name = videoResponse.getName();
                            mVideoPlayFilePresent = VideoUtils.checkVideoFileExist(name);
                        }
                        if ("true".equals(mVideoPlayFilePresent)) {
                            File dir = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                            if (!dir.exists()) dir.mkdirs();
                            String videofilename = name.replaceAll("[^\\w\\s]", "");
                            mVideoPath = dir.getAbsolutePath() + "/" + videofilename + ".mp4";
                            videopl(mVideoPath);
                        } else {
                            mVideoPlayFilePresent = "false";
                            getVideoFromLoop(video);
                        }
                    } else {
                        // With no argument object, the server source is always used.
                        getVideoFromLoop(video);
                    }
                } catch (Exception e) {
                    Log.e("Video Play Error", e.getMessage());
                }

            }
        });


    }

    /**
     * Chooses among the MP4 sources of the looked-up video, rewrites the URL to https, and starts
     * preparing it.
     */
    private void getVideoFromLoop(Video video) {

        SourceCollection sources = (SourceCollection) video.getSourceCollections().get(DeliveryType.MP4);

        Set<Source> res = sources.getSources();
        int len = res.size();
        int index = 0;

        String url;

        // pick the source with the smallest file size
        List<Integer> sizearray = new ArrayList<>();
        // Collects every source's "size" property and sorts the sizes ascending, so
        // sizearray.get(0) is the smallest.
        for (int i = 0; i < len; i++) {
            sizearray.add((Integer) ((Source) res.toArray()[i]).getProperties().get("size"));
        }
        Collections.sort(sizearray);

        // Scans the sources in the set's iteration order and stops at the first whose size
        // compares equal to the sorted head. For example, with sizes 900, 300 and 600, the head is
        // 300 and the match at position 1 gives index 1. If nothing matches, index stays 0.
        for (int i = 0; i < sizearray.size(); i++) {
            if ((Integer) ((Source) res.toArray()[i]).getProperties().get("size") == sizearray.get(0)) {
                index = i;
                break;
            }
        }

        url = ((Source) res.toArray()[index]).getUrl();
        mVideoPlayURL = url;

        if (!(mVideoPlayURL.startsWith("https"))) {
            mVideoPlayURL = "https" + mVideoPlayURL.substring(4);
        }

        Uri uri = Uri.parse(mVideoPlayURL);

        videopl(uri);

    }

    /**
     * prepareAsync returns at once; preparation finishes in the background and is then reported to
     * onPrepared. Errors from the player calls are logged, and playback simply does not start.
     */
    private void videopl(Uri streamUrl) {
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getActivity(), streamUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Same as the Uri overload, for a file path or URL string, which is parsed into a Uri first.
     */
    private void videopl(String streamUrl) {
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getActivity(), Uri.parse(streamUrl));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Writes the three parallel favorites lists back under their "_fav" keys. onClick calls it
     * both before and after editing them.
     */
    private void mPutFavoriteListDetails() {

        mVideoPlayStore.putListString("videosCategoryName_fav", mVideoPlayFavVideosCategoryList);
        mVideoPlayStore.putListString("videosTopicName_fav", mVideoPlayFavVideosTopicList);
        mVideoPlayStore.putListString("videosTopicUrl_fav", mVideoPlayFavVideosUrlList);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        // Landscape shows the side spacer views. The toolbar, bottom bar and background follow
        // fullViewflag, so rotating while in full screen keeps the chrome hidden.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftdummy.setVisibility(View.VISIBLE);
            rightdummy.setVisibility(View.VISIBLE);
            if (fullViewflag) {
                mCommonBottomBar.setVisibility(View.VISIBLE);
                toolbarView.setVisibility(View.VISIBLE);
                home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            } else {
                mCommonBottomBar.setVisibility(View.GONE);
                toolbarView.setVisibility(View.GONE);
                home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            }
            // With zero height, each view's size comes from its weight. In landscape the video
            // gets 0.9 and the description and spacers 0.2 each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params.weight = (float) 0.9;
            videolayout.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params2.weight = (float) 0.2;
            lowerview.setLayoutParams(params2);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params3.weight = (float) 0.2;
            upperdummy.setLayoutParams(params3);

            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params4.weight = (float) 0.2;
            lowerdummy.setLayoutParams(params4);

        } else {
            leftdummy.setVisibility(View.GONE);
            rightdummy.setVisibility(View.GONE);
            if (fullViewflag) {
                mCommonBottomBar.setVisibility(View.VISIBLE);
                toolbarView.setVisibility(View.VISIBLE);
                home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            } else {
                mCommonBottomBar.setVisibility(View.GONE);
                toolbarView.setVisibility(View.GONE);
                home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            // In portrait the video and description get 0.8 each and the two spacers 0.5 each,
            // matching the portrait case of setViews.
            params.weight = (float) 0.8;
            videolayout.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params2.weight = (float) 0.8;
            lowerview.setLayoutParams(params2);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params3.weight = (float) 0.5;
            upperdummy.setLayoutParams(params3);

            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params4.weight = (float) 0.5;
            lowerdummy.setLayoutParams(params4);
        }
    }

    /**
     * Sets the initial layout for the current orientation. Unlike onConfigurationChanged,
     * landscape here gives the video weight 0.5 and always shows the toolbar, bottom bar and white
     * background.
     */
    private void setViews() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftdummy.setVisibility(View.VISIBLE);
            rightdummy.setVisibility(View.VISIBLE);
            toolbarView.setVisibility(View.VISIBLE);
            home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            mCommonBottomBar.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params.weight = (float) 0.5;
            videolayout.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params2.weight = (float) 0.2;
            lowerview.setLayoutParams(params2);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params3.weight = (float) 0.2;
            upperdummy.setLayoutParams(params3);

            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params4.weight = (float) 0.2;
            lowerdummy.setLayoutParams(params4);
        } else {
            // Portrait leaves the toolbar and bottom bar as they are; onAttach has already made
            // the toolbar visible.
            leftdummy.setVisibility(View.GONE);
            rightdummy.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params.weight = (float) 0.8;
            videolayout.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params2.weight = (float) 0.8; //desc layout
            lowerview.setLayoutParams(params2);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params3.weight = (float) 0.5; //upper dummy
            upperdummy.setLayoutParams(params3);

            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            params4.weight = (float) 0.5; //lower dummy
            lowerdummy.setLayoutParams(params4);
        }

    }

    /**
     * After this the static field is null, so the control methods return their defaults and
     * onResume does not restart playback. A new player exists only after another initialization.
     */
    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        // The position is saved only while playing, so pausing an already paused player keeps the
        // earlier saved value.
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                posi = mediaPlayer.getCurrentPosition();
            }

            mediaPlayer.pause();
        }

        super.onPause();
    }
    /**
     * Records the toolbar text before this screen replaces it, so onDetach can restore the
     * parent's title.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mVideoPlayText = (TextView) activity.findViewById(R.id.toolbartext);
            mVideoPlayParentTitle = mVideoPlayText.getText().toString();
            home_rel = (RelativeLayout) activity.findViewById(R.id.home_rel);
            toolbarView = (Toolbar) activity.findViewById(R.id.toolbar);
            home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            toolbarView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // A set "AboutClicked" flag is reset here, and the title becomes the video name, or
            // the saved parent title when there is no name.
            if (videoPlayStore.getBoolean("AboutClicked")) {
                videoPlayStore.setBoolean("AboutClicked", false);
                if (name != null) {
                    setAppBarText(name);
                } else {
                    setAppBarText(mVideoPlayParentTitle);
                }
            } else if (!mVideoPlayParentTitle.equalsIgnoreCase("") && !(mVideoPlayParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))) {
                // The stored "Home" value names the section the user came from and is mapped to
                // that section's title. Any unknown value restores the saved parent title.
                if (videoPlayStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(mVideoPlayParentTitle);
                }
            } else {
                // This branch runs when no parent title was saved or the parent title is the About
                // title. It checks the same sections plus the two favorites flags and falls back
                // to the videos title.
                if (videoPlayStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (videoPlayStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else if (videoPlayStore.getString("HomeFav").equalsIgnoreCase("VideosFavorite")) {
                    setAppBarText(R.string.videofavorites);
                } else if (videoPlayStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else {
                    setAppBarText(getString(R.string.videos));
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, so the toolbar reset below still runs after a failure
            // above.
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        // Always brings back the toolbar and the white background, which full screen may have
        // hidden or turned black.
        try {
            toolbarView.setVisibility(View.VISIBLE);
            home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming a prepared player seeks to the position saved in onPause and starts it. A player
        // still preparing is started by onPrepared.
        if(mediaPlayer != null && prepared) {
            if (!mediaPlayer.isPlaying()) {
                try {
                    seekTo(posi);
                    mediaPlayer.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }


        try {
            // To set the title on action bar dynamically
            mVideoPlayText = (TextView) getActivity().findViewById(R.id.toolbartext);
            // The app bar shows the video name again each time the screen resumes, for example on
            // return from the About screen.
            setAppBarText(name);
            toolbarView.setVisibility(View.VISIBLE);
            home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The display can only be attached once the surface exists. A player prepared earlier
        // renders audio until this runs.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mediaPlayer != null) {
            // Detaches the display so the player does not draw to a surface that is gone.
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Runs once asynchronous preparation finishes. It binds the controller to this fragment as its
     * MediaPlayerControl, anchors it to the video container, starts playback, and marks the player
     * prepared so onResume may later resume it.
     */
    @Override
    public void onPrepared(MediaPlayer player) {

        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout) mVideoPlayRootView.findViewById(R.id.videoSurfaceContainer));
        mediaPlayer.start();
        prepared = true;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The two buttons on the error page: the first opens Wi-Fi settings, the second closes
        // this screen.
        if (v == mVideoPlayButton1) {
            ProfessionalApplication.openWifiSettings(getActivity());

        } else if (v == mVideoPlayButton2) {
            getActivity().onBackPressed();
        } else if (v == mVideoPlayIvLcAbout) {

            // Playback is stopped before the About screen opens. The current video's details are
            // packed into a VideoResponse so that screen can refer back to this video.
            stopPlaying();
            Bundle args = new Bundle();
            // This puts the value from before the assignment below, so the first tap passes an
            // empty "nextFragment".
            args.putString("nextFragment", mVideoPlayNxtFrag);
            args.putString("topicId", mRelatedTopicID);
            args.putString("topicName", mRelatedTopicName);
            VideoResponse parentScreenHandler = new VideoResponse();
            parentScreenHandler.setVideoId(mVideoPlayId);
            parentScreenHandler.setName(name);
            parentScreenHandler.setVasontDescription(mvideodsc);
            parentScreenHandler.setRelatedTopicId(mRelatedTopicID);
            parentScreenHandler.setRelatedTopicName(mRelatedTopicName);
            parentScreenHandler.setCitation(mLCitation);
            args.putSerializable("videoResponse", parentScreenHandler);
            mVideoPlayNxtFrag = "AboutHomeFragment";
            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            aboutHomeFragment.setArguments(args);
            addFragment(aboutHomeFragment, "AboutHomeFragment", "VideoPlayAbout");
            // After the first tap on About, the next icon becomes visible; it reopens the About
            // screen.
            mVideoPlayIvBmNxt.setVisibility(View.VISIBLE);

        } else if (v == mVideoPlayIvBmNxt) {
            // Acts only after About has been opened once, and passes nothing but the
            // "nextFragment" value.
            if (mVideoPlayNxtFrag.equals("AboutHomeFragment")) {
                Bundle args = new Bundle();
                args.putString("nextFragment", mVideoPlayNxtFrag);
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(args);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "videoPlayFragment");
            }
        } else if (v == mVideoPlayIvBmPrevious) {
            try {
                String str = getArguments().getString("SearchActivity");
               // Hides the video list's block layout whenever that fragment instance exists.
               if (VideoFragment.getVideoFragm() != null) {
                    VideoFragment.getVideoFragm().mVideoBlockLayout.setVisibility(View.GONE);
                }

                // When the "SearchActivity" argument is "videos" in any letter case, the host
                // activity is finished.
                if (str != null) {
                    if (str.equalsIgnoreCase("videos")) {
                        getActivity().finish();
                    }
                }
                // Like the back key, the previous icon first leaves full screen, and only
                // otherwise stops playback and goes back.
                if (fullview) {
                    toggleFullScreen();
                } else {
                    stopPlaying();
                    getActivity().onBackPressed();
                }

            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
        } else if (v == mVideoPlayIvBmFavorite) {

            // Loads the three stored favorite slot objects so a removed video can also be cleared
            // from whichever slot holds it.
            Favorite1Items fav1 = (Favorite1Items) mVideoPlayStore.getObject("Favorite1", Favorite1Items.class);
            Favorite1Items fav2 = (Favorite1Items) mVideoPlayStore.getObject("Favorite2", Favorite1Items.class);
            Favorite1Items fav3 = (Favorite1Items) mVideoPlayStore.getObject("Favorite3", Favorite1Items.class);

            mPutFavoriteListDetails();

            // Toggles the favorite by name. Adding appends the videos category, the name and the
            // video id at the same new index of the three lists.
            if (!mVideoPlayFavVideosTopicList.contains(name)) {
                mVideoPlayFavVideosCategoryList.add(getString(R.string.videos));
                mVideoPlayFavVideosTopicList.add(name);
                mVideoPlayFavVideosUrlList.add(mVideoPlayId);
                mVideoPlayIvBmFavorite.setImageResource(R.drawable.favoriteactive);
            } else if (mVideoPlayFavVideosTopicList.contains(name)) {
                int index = mVideoPlayFavVideosTopicList.indexOf(name);
                if (index != -1) {
                    // A slot whose name matches the removed favorite is set to null in storage.
                    if (fav1.getName() != null && fav1.getName().equals(mVideoPlayFavVideosTopicList.get(index))) {
                        mVideoPlayStore.putObject("Favorite1", null);
                    }
                    if (fav2.getName() != null && fav2.getName().equals(mVideoPlayFavVideosTopicList.get(index))) {
                        mVideoPlayStore.putObject("Favorite2", null);
                    }
                    if (fav3.getName() != null && fav3.getName().equals(mVideoPlayFavVideosTopicList.get(index))) {
                        mVideoPlayStore.putObject("Favorite3", null);
                    }
                    // Removes the same index from all three lists so they stay parallel.
                    mVideoPlayFavVideosCategoryList.remove(index);
                    mVideoPlayFavVideosTopicList.remove(index);
                    mVideoPlayFavVideosUrlList.remove(index);

                    if (mVideoPlayShortcutTopicList != null && !mVideoPlayShortcutTopicList.isEmpty()) {
                        int index1 = mVideoPlayShortcutTopicList.indexOf(name);
                        if (index1 != -1) {
                            // Shortcut entries before index pinnedCount count as pinned, so
                            // removing one of them lowers the count. For example, with pinnedCount
                            // 3, removing index 1 gives 2, while removing index 5 leaves it at 3.
                            int countOption = mVideoPlayStore.getInt("pinnedCount");
                            if (index1 < countOption) {
                                mVideoPlayStore.setInt("pinnedCount", countOption - 1);
                            }
                            mVideoPlayShortcutTopicList.remove(index1);
                            mVideoPlayShortcutUrlList.remove(index1);
                            mVideoPlayShortcutSectionList.remove(index1);
                            mVideoPlayShortcutChapterList.remove(index1);
                            mVideoPlayStore.putListString("medicalTopicUrl_shortcuts",mVideoPlayShortcutUrlList);
                            mVideoPlayStore.putListString("medicalTopicName_shortcuts",mVideoPlayShortcutTopicList);
                            mVideoPlayStore.putListString("medicalSectionName_shortcuts",mVideoPlayShortcutSectionList);
                            mVideoPlayStore.putListString("medicalChapterName_shortcuts",mVideoPlayShortcutChapterList);
                        }
                    }
                }
                mVideoPlayIvBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
            }
            // Saves the edited lists; the earlier call saved them unchanged.
            mPutFavoriteListDetails();
        }
    }

    /**
     * Splits each TopicLocations into its name and id, kept in two parallel lists, and binds them
     * to the list view. A null list binds empty lists.
     */
    private void setListView(List<TopicLocations> multiLocation) {
        this.multiLocation =new ArrayList<>();
        multiLocationCount=new ArrayList<>();
        mutiLocationTopic=new ArrayList<>();
        this.multiLocation =multiLocation;

        if (this.multiLocation != null){
            for (int k =0; k<this.multiLocation.size(); k++) {
                multiLocationCount.add(this.multiLocation.get(k).getTopicName());
                mutiLocationTopic.add(this.multiLocation.get(k).getTopicId());
            }
        }
        callRecyclerAdapter(multiLocationCount, mutiLocationTopic);
    }
    /**
     * The adapter receives this fragment as its DataTransfer, so it can call setvalues, plus a
     * snapshot of the current video's details.
     */
    private void callRecyclerAdapter(ArrayList<String> multiLocationCount, ArrayList<String> mutiLocationTopic) {

        VideoResponse parentScreenHandler = new VideoResponse();
        parentScreenHandler.setVideoId(mVideoPlayId);
        parentScreenHandler.setName(name);
        parentScreenHandler.setVasontDescription(mvideodsc);
        parentScreenHandler.setRelatedTopicId(mRelatedTopicID);
        parentScreenHandler.setRelatedTopicName(mRelatedTopicName);
        parentScreenHandler.setCitation(mLCitation);

        RecyclerView.Adapter locationRecyclerViewadapter = new RecyclerLocationAdapter(getActivity(), this, multiLocationCount, mutiLocationTopic,true, parentScreenHandler);

        // The list's size is declared fixed, so content changes do not trigger a relayout of the
        // RecyclerView itself.
        locationRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());

        locationRecyclerView.setLayoutManager(manager);

        locationRecyclerView.setAdapter(locationRecyclerViewadapter);
    }


    /**
     * The controller is told pausing and seeking in both directions are always allowed.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (isPlaying()) {
            return mediaPlayer.getCurrentPosition();
        }
        else {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        else {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        else {
            return false;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int i) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public boolean isFullScreen() {
        return fullview;
    }

    /**
     * Uses the description view's visibility as the current state. Entering full screen hides the
     * description, location list, toolbar and bottom bar and turns the backgrounds black; leaving
     * restores them. fullview and fullViewflag are updated here so onConfigurationChanged keeps
     * the chrome consistent.
     */
    @Override
    public void toggleFullScreen() {

        if (lowerview.getVisibility() == View.VISIBLE) {
            lowerview.setVisibility(View.GONE);
            upperdummy.setVisibility(View.VISIBLE);
            lowerdummy.setVisibility(View.VISIBLE);
            containerr.setBackgroundColor(Color.BLACK);

            fullview = true;

            locationlayout.setVisibility(View.GONE);
            mCommonBottomBar.setVisibility(View.GONE);
            toolbarView.setVisibility(View.GONE);
            home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            fullViewflag = false;

            // The container's top margin is set to 0 dp in full screen, converted to pixels using
            // the display density.
            final int margin = 0;
            float margindp = margin;
            float scale = getResources().getDisplayMetrics().density;
            int pixelsdp = (int) (margindp * scale);

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)  containerr.getLayoutParams();

            mlp.topMargin = pixelsdp ;

        } else {
            lowerview.setVisibility(View.VISIBLE);
            upperdummy.setVisibility(View.GONE);
            lowerdummy.setVisibility(View.GONE);
            containerr.setBackgroundColor(Color.WHITE);

            fullview = false;

            locationlayout.setVisibility(View.VISIBLE);
            mCommonBottomBar.setVisibility(View.VISIBLE);
            toolbarView.setVisibility(View.VISIBLE);
            home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            fullViewflag = true;
            // A 10 dp top margin is restored on exit. For example, at density 2.0 this gives 20
            // pixels, written onto the container's existing layout params object.
            final int margin = 10;
            float margindp = margin;
            float scale = getResources().getDisplayMetrics().density;
            int pixelsdp = (int) (margindp * scale);

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)  containerr.getLayoutParams();

            mlp.topMargin = pixelsdp;

        }

    }

    /**
     * Parses the bundled video.json, from the Json folder of a fixed app folder, into the video
     * list that setValues searches. Only IOException is caught here.
     */
    private void getVideojsondata() {
        try {

            File file = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            // A missing app folder pops the back stack, but this method still goes on to read the
            // file path below.
            if (!file.exists()) {
                getFragmentManager().popBackStack();

            }

            File directory = new File(file.getAbsolutePath(), "Json");

            File mypath = new File(directory.getAbsolutePath(), "video.json");

            String path = mypath.getAbsolutePath();

            String str = HomeActivity.readFile(path);
            Gson gson = new Gson();
            mVideosFraResponseList = gson.fromJson(str, new TypeToken<List<VideoResponse>>() {
            }.getType());

            VideoUtils.checkVideoExist(mVideosFraResponseList);

            // The new ArrayList is replaced at once, so the temp list and the response list end up
            // as the same object.
            mVideosFraTempMediaList = new ArrayList<>();
            mVideosFraTempMediaList = mVideosFraResponseList;

        } catch (IOException e) {
            Log.w("EXCEPTION", e);
        }
    }


    /**
     * DataTransfer callback from the location adapter: true stops and releases the player, and
     * false does nothing.
     */
    @Override
    public void setvalues(boolean value) {
        if (value == true) {
            stopPlaying();
        }
    }
}
