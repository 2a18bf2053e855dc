/*
 * Lists the videos from video.json in an expandable list grouped by tag, plays them, and downloads
 * up to ten selected ones. The spinner and the content-type popup regroup the list through
 * setListView. A long press starts an action mode whose menu resolves an MP4 source for each
 * selected video with the Brightcove Catalog and, once all are resolved, hands the URLs to
 * VideoDownloadTask, which enqueues each file with DownloadManager and polls its progress into a
 * ProgressDialog. A DOWNLOAD_COMPLETE receiver moves the external download folder into internal
 * storage, and an error-free batch rewrites videodetail.js. The selection, the download id and the
 * request ids are shared through fields.
 */
package com.mivonia.professionalFrench.ui.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.VideoResponse;
import com.mivonia.professionalFrench.services.ConnectionDetector;
import com.mivonia.professionalFrench.ui.SyncNowFragment;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.video.adapter.CustomExpandableListAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.VideoUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;

public class VideoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Folder for saved thumbnails, set by setVideoPath during onCreateView. It is static so the
     * threads started in getTarget can read it, which means a thumbnail can only be written after
     * a view has been created.
     */
    static File imagethumbnailpath;
    @SuppressLint("StaticFieldLeak")
    public static VideoFragment mVideoFragm;
    /**
     * Result of VideoUtils.getVideoAccId, read in onCreateView. It is consulted only when neither
     * an account id nor a policy key is stored, to choose between getVideoUrl and the
     * could-not-process toast.
     */
    boolean accIdFlag;
    String acc_id;
    private boolean dark;
    /**
     * Id of the most recently enqueued DownloadManager request. doInBackground overwrites it for
     * each file and polls it, and downloadReceiver compares it with the completed id, so only the
     * latest request's completion triggers the folder move.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    /**
     * Internal downloadvideos folder where finished videos end up; getVideoFileFromDirectory and
     * updateVideoListinJSFile read the same location.
     */
    private File dvideopathtest;
    /**
     * Ids collected by getVideoUrl's error callback; cleared before each single-video download
     * starts and at the end of each error callback. The action-mode handler uses its own local
     * list of the same name instead.
     */
    List<String> errorVideoList = new ArrayList<>();
    CustomExpandableListAdapter expandableListAdapter;
    String id;
    /**
     * Connectivity snapshot taken once in initialization and not reassigned anywhere else in this
     * class, so taps choose between streaming and the error page by the state at view creation.
     */
    Boolean isInternetPresent;
    ItemClickListener itemClickListener;
    private ImageView ivFilter;
    /**
     * Children per group, keyed 0..n-1 in the order of the sorted mParentList. Every setListView
     * call rebuilds it from scratch, so group and child positions held elsewhere, such as the
     * adapter's selectedIds, refer only to the current grouping.
     */
    private HashMap<Integer, List<VideoResponse>> mChildList;
    List<String> mParentList;
    View mRootView;
    private ImageView mVideoAbout;
    private ActionMode mVideoActionMode;
    private ProfessionalApplication mVideoApplication;
    public RelativeLayout mVideoBlockLayout;
    private Button mVideoButton1;
    private Button mVideoButton2;
    private VideoDownloadTask mVideoDownloadTask;
    private TextView mVideoErrText;
    private LinearLayout mVideoErrorPage;
    private RelativeLayout mVideoLLTitle;
    private ExpandableListView mVideoListView;
    private ProgressDialog mVideoLoaderDialog;
    private ImageView mVideoNext;
    private ImageView mVideoPrevious;
    private TextView mVideoTextView;
    private Toolbar mVideoToolbar;
    private Spinner mVideoTopSpinner;
    VideoResponse mVideoVideoResponse;
    /**
     * Full list parsed from video.json; it stays null when reading or parsing fails, and then
     * nothing is grouped from it.
     */
    private List<VideoResponse> mVideoVideoResponseList;
    String policy_key;
    private PopupWindow popWindow;
    private List<Long> requestIdList;
    int selectedSize;
    private TextView spinText;
    /**
     * External Videos folder that DownloadManager writes into; the receiver copies it into
     * dvideopathtest and then deletes it.
     */
    private File svideopathtest;
    private TextView tvvideosAll;
    private TextView tvvideosExam;
    private TextView tvvideosprocedure;
    private TextView tvvideosrehab;
    /**
     * List currently shown. It starts as the same object as mVideoVideoResponseList,
     * setListViewFromPopup replaces it with a filtered copy, and the spinner listener always
     * regroups from it.
     */
    private List<VideoResponse> videoResponseListtemp;
    private StorageUtil videoStore;
    private List<String> mVideoSpinnerValue = new ArrayList();
    private String mVideoParentTitle = "";
    private String mVideoNextFragment = "";
    private Bundle mVideoBundle = null;
    int expandableListSelectionType = 2;
    private String mFilterBy = "All";
    private View popupView = null;
    /**
     * Registered in onResume and unregistered in onPause, so completions are handled only while
     * the fragment is resumed. For the latest download id it copies every file from the external
     * folder into the internal one and deletes the external folder, which also moves any earlier
     * finished files, then refreshes the list so moved items redraw.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getLongExtra("extra_download_id", -1) == VideoFragment.this.downloadId && context != null) {
                    try {
                        // If the copy throws, the delete is skipped and the external files stay
                        // where they are; the list is refreshed either way.
                        FileUtils.copyDirectory(VideoFragment.this.svideopathtest, VideoFragment.this.dvideopathtest);
                        FileUtils.deleteDirectory(VideoFragment.this.svideopathtest);
                    } catch (IOException e) {
                        Log.w("EXCEPTION", e);
                    }
                    VideoUtils.checkVideoExist(VideoFragment.this.mVideoVideoResponseList);
                    VideoFragment.this.expandableListAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Strong references to pending Picasso targets. Picasso holds targets only weakly, so without
     * this list a target could be collected before its bitmap arrives; getTarget adds each one and
     * its callbacks remove it.
     */
    List<Target> targets = new ArrayList();
    private Picasso thumbnailPicasso;

    /**
     * Callback handed to the adapter in setListView. setOnClickListenerMethods assigns it in
     * onCreateView before any list is built, otherwise the adapter would receive null.
     * onChildClick gets the tapped view with its group and child positions, and onChildLongClick
     * starts selection mode.
     */
    public interface ItemClickListener {
        void onChildClick(View view, int i, int i2);

        void onChildLongClick();
    }

    /**
     * Drives the multi-select download mode started by onChildLongClick. Creating it inflates the
     * download menu and records the mode, any menu item starts the download of the current
     * selection, and destroying it clears the selection through destroyActionMode.
     */
    class ActionBarCallBack implements ActionMode.Callback {
        ActionBarCallBack() {
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            VideoFragment.this.expandableListSelectionType = 0;
            VideoFragment.this.getActivity().getMenuInflater().inflate(R.menu.video_download, menu);
            // The first title is the list's checked count; onChildLongClick replaces it right
            // afterwards with the adapter-based count through setActionModeTitle.
            mode.setTitle(String.valueOf(VideoFragment.this.mVideoListView.getCheckedItemCount()));
            VideoFragment.this.mVideoActionMode = mode;
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        /**
         * Every menu item starts the download; the item itself is not inspected. The lookups are
         * asynchronous, so this method finishes the mode, which clears selectedIds, while the
         * callbacks still hold the final lists they fill. Example: three selected videos give
         * selectedSize 3. Each onVideo adds one URL, image and response, and the third call, with
         * urlList size 3, starts VideoDownloadTask.
         */
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            try {
                // Shared by all lookup callbacks of this click. Index i of each list belongs to
                // the same video because onVideo makes the three adds together.
                final List<VideoResponse> videoRespList = new ArrayList<>();
                final List<String> urlList = new ArrayList<>();
                final List<String> imageList = new ArrayList<>();
                // Local list that hides the field of the same name; only this click's error
                // callbacks touch it.
                final List<String> errorVideoList = new ArrayList<>();
                // Target count for the batch. The no-MP4 branch lowers it, so the start condition
                // can still be met when a video has nothing to download.
                VideoFragment.this.selectedSize = VideoFragment.this.getSelectedChildCount();
                VideoFragment.this.mVideoBlockLayout.setVisibility(View.VISIBLE);
                // Keys are group positions and values are child positions as strings, as written
                // by onChildClick.
                for (Integer groupPos : VideoFragment.this.expandableListAdapter.selectedIds.keySet()) {
                    List<String> childIndexes = VideoFragment.this.expandableListAdapter.selectedIds.get(groupPos);
                    for (int i = 0; i < childIndexes.size(); i++) {
                        int childPos = Integer.parseInt(childIndexes.get(i));
                        final VideoResponse videoResp = VideoFragment.this.mChildList.get(groupPos).get(childPos);
                        VideoFragment.this.id = videoResp.getVideoId();
                        if (videoResp.isOnline()) {
                            // Without a connection the overlay is hidden, and the break leaves
                            // only this group's loop. The next group is still visited and shows
                            // the toast again for its first online video.
                            if (!VideoFragment.this.isInternetPresent.booleanValue()) {
                                if (VideoFragment.this.getActivity() != null) {
                                    Toast.makeText(VideoFragment.this.getActivity(), R.string.turnOnInternet, Toast.LENGTH_SHORT).show();
                                }
                                VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                                break;
                            }
                            // Credentials come from storage when both are present. When both are
                            // missing, the account flag decides between getVideoUrl, which
                            // downloads this one video on its own, and an error toast. When only
                            // one of the two is stored, neither branch runs and this video is not
                            // requested.
                            if (VideoFragment.this.videoStore.getString("videoAccId").equals("")
                                    && VideoFragment.this.videoStore.getString("videoPolicyKey").equals("")) {
                                if (VideoFragment.this.accIdFlag) {
                                    VideoFragment.this.mVideoVideoResponse = videoResp;
                                    VideoFragment.this.getVideoUrl(VideoFragment.this.acc_id, VideoFragment.this.policy_key, VideoFragment.this.id);
                                } else {
                                    VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                                    VideoFragment.this.mVideoErrorPage.setVisibility(View.GONE);
                                    Toast.makeText(VideoFragment.this.getActivity(), "We could not process your request now.\n Please try again later", Toast.LENGTH_LONG).show();
                                    VideoFragment.this.mVideoLoaderDialog.dismiss();
                                }
                            } else if (!VideoFragment.this.videoStore.getString("videoAccId").equals("")
                                    && !VideoFragment.this.videoStore.getString("videoPolicyKey").equals("")) {
                                VideoFragment.this.acc_id = VideoFragment.this.videoStore.getString("videoAccId");
                                VideoFragment.this.policy_key = VideoFragment.this.videoStore.getString("videoPolicyKey");
                                VideoFragment.this.mVideoBlockLayout.setVisibility(View.VISIBLE);
                                // A new Catalog is built for each video; findVideoByID reports
                                // back through onVideo or onError.
                                new Catalog(new EventEmitterImpl(), VideoFragment.this.acc_id, VideoFragment.this.policy_key).findVideoByID(videoResp.getVideoId(), new VideoListener() {
                                    public void onVideo(Video video) {
                                        // Only the MP4 source collection is used for downloading.
                                        SourceCollection sourceCollection = (SourceCollection) video.getSourceCollections().get(DeliveryType.MP4);
                                        // A video without MP4 sources is dropped from the batch by
                                        // lowering selectedSize. If the remaining count then
                                        // equals what is already resolved, the batch starts now;
                                        // with nothing resolved yet, nothing starts. Example: 2
                                        // selected, the first already resolved, the second without
                                        // MP4: selectedSize becomes 1, which equals urlList size
                                        // 1, so the download starts with one video.
                                        if (sourceCollection == null) {
                                            VideoFragment.this.selectedSize--;
                                            if (VideoFragment.this.selectedSize == urlList.size()) {
                                                VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                                                if (!urlList.isEmpty()) {
                                                    errorVideoList.clear();
                                                    VideoFragment.this.VideoDownloadTask(videoRespList, urlList, imageList);
                                                }
                                            }
                                            return;
                                        }
                                        Set<Source> sources = sourceCollection.getSources();
                                        int size = sources.size();
                                        List<Integer> videoSource = new ArrayList<>();
                                        for (int k = 0; k < size; k++) {
                                            // Collects the size property of every MP4 source so
                                            // the sorted list can be compared against each source
                                            // below.
                                            videoSource.add((Integer) ((Source) sources.toArray()[k]).getProperties().get("size"));
                                        }
                                        Collections.sort(videoSource);
                                        // Use the source with the smallest file size
                                        int i2 = 0;
                                        int j = 0;
                                        while (true) {
                                            if (j >= videoSource.size()) {
                                                break;
                                            } else if (((Source) sources.toArray()[j]).getProperties().get("size") == videoSource.get(0)) {
                                                i2 = j;
                                                break;
                                            } else {
                                                j++;
                                            }
                                        }
                                        String src = ((Source) sources.toArray()[i2]).getUrl();
                                        String sourceReplace = src;
                                        if (!src.startsWith("https")) {
                                            sourceReplace = "https" + sourceReplace.substring(4);
                                        }
                                        // The still image URL becomes the thumbnail that
                                        // downloadThumbnail saves under this video's name.
                                        String sourceReplaceImage = video.getProperties().get("stillImageUri").toString();
                                        if (!sourceReplaceImage.startsWith("https")) {
                                            sourceReplaceImage = "https" + sourceReplaceImage.substring(4);
                                        }
                                        imageList.add(sourceReplaceImage);
                                        urlList.add(sourceReplace);
                                        videoRespList.add(videoResp);
                                        // Start downloading once every selected video has been resolved
                                        if (VideoFragment.this.selectedSize == urlList.size()) {
                                            errorVideoList.clear();
                                            VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                                            VideoFragment.this.VideoDownloadTask(videoRespList, urlList, imageList);
                                        }
                                    }

                                    // When the error text contains video_id=, the text after it is
                                    // recorded; an error ending in video_id=42 yields 42. The
                                    // selected video is then looked up by id in the full list so
                                    // its name appears in the not-available toast.
                                    public void onError(String error) {
                                        VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                                        String videoId = "";
                                        if (!error.isEmpty() && error.contains("video_id=")) {
                                            videoId = error.split("video_id=")[1];
                                            errorVideoList.add(videoId);
                                        }
                                        for (int k = 0; k < VideoFragment.this.mVideoVideoResponseList.size(); k++) {
                                            if (VideoFragment.this.mVideoVideoResponseList.get(k).getVideoId().equals(videoResp.getVideoId())) {
                                                if (!error.isEmpty() && VideoFragment.this.getActivity() != null) {
                                                    errorVideoList.add(videoId);
                                                    Toast.makeText(VideoFragment.this.getActivity(), VideoFragment.this.getString(R.string.videoTxt) + " " + VideoFragment.this.mVideoVideoResponseList.get(k).getName() + " " + VideoFragment.this.getString(R.string.notAvailableInServer), Toast.LENGTH_SHORT).show();
                                                }
                                                break;
                                            }
                                        }
                                        // errorVideoList is emptied here, so no entry
                                        // outlives this callback.
                                        if (errorVideoList.size() > 0) {
                                            errorVideoList.clear();
                                        }
                                        VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                                        // The overlay is hidden so the screen is
                                        // not left blocked.
                                        Log.w("EXCEPTION", error);
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ends the mode at once; the lookups keep running and start the download from their
            // callbacks.
            mode.finish();
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Makes the system close button and mode.finish share one cleanup path.
            VideoFragment.this.destroyActionMode();
        }
    }

    /**
     * Counts the selected children across all groups. A group whose last child was deselected
     * keeps an empty list and adds 0. Example: {0:["1","3"], 2:["0"]} gives 3.
     */
    private int getSelectedChildCount() {
        int i = 0;
        for (Integer groupPos : this.expandableListAdapter.selectedIds.keySet()) {
            i += this.expandableListAdapter.selectedIds.get(groupPos).size();
        }
        return i;
    }

    /**
     * Does nothing outside action mode; otherwise the title is the count followed by the localized
     * selected word, such as 3 selected.
     */
    private void setActionModeTitle() {
        if (this.mVideoActionMode != null) {
            this.mVideoActionMode.setTitle(getSelectedChildCount() + " " + this.mVideoApplication.getString(R.string.selected));
        }
    }

    /**
     * Resolves one video and starts a one-item download. It is used when no credentials are stored
     * but the account flag is set, so each selected video gets its own call and its own
     * VideoDownloadTask.
     */
    private void getVideoUrl(String accountId, String policyKey, String videoId) {
        final VideoResponse requestedVideo = this.mVideoVideoResponse;
        this.mVideoBlockLayout.setVisibility(View.VISIBLE);
        new Catalog(new EventEmitterImpl(), accountId, policyKey).findVideoByID(videoId, new VideoListener() {
            public void onVideo(Video video) {
                List<String> downloadUrlList = new ArrayList<>();
                List<String> imageList = new ArrayList<>();
                List<VideoResponse> videoResponseList = new ArrayList<>();
                SourceCollection sourceCollection = (SourceCollection) video.getSourceCollections().get(DeliveryType.MP4);
                Set<Source> sources = sourceCollection.getSources();
                int size = sources.size();
                List<Integer> videoSource = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    videoSource.add((Integer) ((Source) sources.toArray()[i]).getProperties().get("size"));
                }
                Collections.sort(videoSource);
                // Use the source with the smallest file size
                int i2 = 0;
                int j = 0;
                while (true) {
                    if (j >= videoSource.size()) {
                        break;
                    } else if (((Source) sources.toArray()[j]).getProperties().get("size") == videoSource.get(0)) {
                        i2 = j;
                        break;
                    } else {
                        j++;
                    }
                }
                String src = ((Source) sources.toArray()[i2]).getUrl();
                String sourceReplace = src;
                if (!src.startsWith("https")) {
                    sourceReplace = "https" + sourceReplace.substring(4);
                }
                downloadUrlList.add(sourceReplace);
                String sourceReplaceImage = video.getProperties().get("stillImageUri").toString();
                if (!sourceReplaceImage.startsWith("https")) {
                    sourceReplaceImage = "https" + sourceReplaceImage.substring(4);
                }
                imageList.add(sourceReplaceImage);
                // This pairs the resolved URL and image with the mVideoVideoResponse entry
                // captured when the lookup started, not with a lookup by videoId.
                videoResponseList.add(requestedVideo);
                VideoFragment.this.errorVideoList.clear();
                VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                VideoFragment.this.VideoDownloadTask(videoResponseList, downloadUrlList, imageList);
            }

            public void onError(String error) {
                VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                String videoId = "";
                if (!error.isEmpty() && error.contains("video_id=")) {
                    videoId = error.split("video_id=")[1];
                    VideoFragment.this.errorVideoList.add(videoId);
                }
                for (int i = 0; i < VideoFragment.this.mVideoVideoResponseList.size(); i++) {
                    if (VideoFragment.this.mVideoVideoResponseList.get(i).getVideoId().equals(VideoFragment.this.mVideoVideoResponse.getVideoId())) {
                        if (!error.isEmpty() && VideoFragment.this.getActivity() != null) {
                            VideoFragment.this.errorVideoList.add(videoId);
                            Toast.makeText(VideoFragment.this.getActivity(), VideoFragment.this.getString(R.string.videoTxt) + " " + VideoFragment.this.mVideoVideoResponseList.get(i).getName() + " " + VideoFragment.this.getString(R.string.notAvailableInServer), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                if (VideoFragment.this.errorVideoList.size() > 0) {
                    VideoFragment.this.errorVideoList.clear();
                }
                VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                Log.w("EXCEPTION", error);
            }
        });
    }

    /**
     * Plays an already downloaded video from internal storage. The name is stripped with the same
     * pattern DownloadData uses, so it matches the file the receiver moved here. Example: "Knee
     * exam: part 2" becomes "Knee exam part 2", giving downloadvideos/Knee exam part 2.mp4.
     */
    private void getVideoFileFromDirectory(VideoResponse videoResponse) {
        File contents = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
        if (!contents.exists()) {
            contents.mkdirs();
        }
        String videoName = videoResponse.getName();
        try {
            videoName = videoName.replaceAll("[^\\w\\s]", "");
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
            this.mVideoBlockLayout.setVisibility(View.GONE);
        }
        inflateVideoPlayFragment(getActivity(), videoResponse, contents.getAbsolutePath() + "/" + videoName + ".mp4", "", "");
    }

    /**
     * Rebuilds the groups and a new adapter from the given list according to the spinner. By name
     * groups by the whole tag string; by section splits tags on "|", so one video can sit in
     * several groups. Example: tags "Exam|Rehab" and "exam" give the groups Exam|Rehab and exam by
     * name, and Exam, exam, Rehab by section. Groups sort case-insensitively, and children keep
     * input order. A null list leaves the old adapter in place.
     */
    @SuppressLint("UseSparseArrays")
    private void setListView(List<VideoResponse> mVideoVideoResponseList2) {
        int count = 0;
        // Needs a selected spinner item; initialization fills both entries before this can run.
        String selectedItem = this.mVideoTopSpinner.getSelectedItem().toString();
        if (mVideoVideoResponseList2 != null) {
            if (selectedItem.equals(getString(R.string.by_name))) {
                this.mParentList = new ArrayList();
                this.mChildList = new HashMap();
                for (VideoResponse videoRes : mVideoVideoResponseList2) {
                    String parentTitle = videoRes.getTags();
                    // Videos without tags join no group, so this mode does not show them.
                    if (parentTitle != null && !this.mParentList.contains(parentTitle)) {
                        this.mParentList.add(parentTitle);
                    }
                }
                if (this.mParentList.size() != 0) {
                    Collections.sort(this.mParentList, String.CASE_INSENSITIVE_ORDER);
                    for (String title : this.mParentList) {
                        List<VideoResponse> videoList = new ArrayList<>();
                        for (VideoResponse videoRes2 : mVideoVideoResponseList2) {
                            if (title.equals(videoRes2.getTags())) {
                                videoList.add(videoRes2);
                            }
                        }
                        // The key equals the group's index in the sorted mParentList, which is how
                        // the adapter and onChildClick address mChildList.
                        this.mChildList.put(Integer.valueOf(count), videoList);
                        count++;
                    }
                }
                // Passes false here and true in the by-section branch, together with the overlay
                // layout and the shared click listener.
                this.expandableListAdapter = new CustomExpandableListAdapter(getActivity(), this.mParentList, this.mChildList, this, false, this.mVideoBlockLayout, this.itemClickListener);
                this.mVideoListView.setAdapter(this.expandableListAdapter);
            } else if (selectedItem.equals(getString(R.string.by_section))) {
                this.mParentList = new ArrayList();
                this.mChildList = new HashMap();
                if (mVideoVideoResponseList2 != null) {
                    for (VideoResponse videoRes3 : mVideoVideoResponseList2) {
                        if (videoRes3.getTags() != null && !videoRes3.getTags().isEmpty()) {
                            if (videoRes3.getTags().contains("|")) {
                                for (String title2 : Lists.newArrayList(Splitter.on("|").split(videoRes3.getTags()))) {
                                    if (!this.mParentList.contains(title2)) {
                                        this.mParentList.add(title2);
                                    }
                                }
                            } else if (!this.mParentList.contains(videoRes3.getTags())) {
                                this.mParentList.add(videoRes3.getTags());
                            }
                        }
                    }
                    if (this.mParentList.size() != 0) {
                        Collections.sort(this.mParentList, String.CASE_INSENSITIVE_ORDER);
                        for (String title3 : this.mParentList) {
                            List<VideoResponse> videoList2 = new ArrayList<>();
                            for (VideoResponse videoRes4 : mVideoVideoResponseList2) {
                                // Children are matched against each "|"-separated part of their tags.
                                if (videoRes4.getTags() != null && Lists.newArrayList(Splitter.on("|").split(videoRes4.getTags())).contains(title3)) {
                                    videoList2.add(videoRes4);
                                }
                            }
                            this.mChildList.put(Integer.valueOf(count), videoList2);
                            count++;
                        }
                    }
                    this.expandableListAdapter = new CustomExpandableListAdapter(getActivity(), this.mParentList, this.mChildList, this, true, this.mVideoBlockLayout, this.itemClickListener);
                    this.mVideoListView.setAdapter(this.expandableListAdapter);
                }
            }
        }
    }

    public void VideoDownloadTask(List<VideoResponse> videoResponse2, List<String> downloadUrl, List<String> imgUrl) {
        if (isVideoRequestPermission()) {
            List<String> mDownloadUrl = convertToHttpsUrls(downloadUrl);
            this.mVideoDownloadTask = new VideoDownloadTask(videoResponse2, imgUrl);
            this.mVideoDownloadTask.execute(mDownloadUrl);
        }
    }

    /**
     * Non-cancelable one-button dialog used for the completion, failure and limit messages; it
     * needs an attached activity.
     */
    private void showAlert(String msg) {
        new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Downloads a batch one file at a time on the AsyncTask worker thread. The constructor runs on
     * the calling thread and starts the thumbnail loads, onPreExecute shows the dialog,
     * doInBackground enqueues and polls each file, and onPostExecute restores the screen and
     * reports the result.
     */
    @SuppressLint("StaticFieldLeak")
    public class VideoDownloadTask extends AsyncTask<List<String>, Integer, Void> {
        /**
         * Receives true for every failure; an empty list after the run means every file finished.
         */
        List<Boolean> errorsList = new ArrayList();
        List<String> imageList = new ArrayList();
        List<VideoResponse> videoResponse;

        VideoDownloadTask(List<VideoResponse> videoResponse2, List<String> imageList2) {
            this.videoResponse = videoResponse2;
            // A new list for each batch, so the dialog's cancel button removes only this batch's
            // requests.
            VideoFragment.this.requestIdList = new ArrayList();
            this.imageList = imageList2;
            VideoFragment.this.downloadThumbnail(videoResponse2, this.imageList);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            VideoFragment.this.mVideoLoaderDialog.setMessage("");
            VideoFragment.this.mVideoLoaderDialog.show();
            // A null format hides the count text beside the bar; the maximum is 100 and the
            // published values are percentages.
            VideoFragment.this.mVideoLoaderDialog.setProgressNumberFormat(null);
        }

        /**
         * Handles params[0] in order. For each URL, with the network up, it enqueues through
         * DownloadData, records the id and polls until the request succeeds or fails. No network
         * at the start of an item, or any exception, records an error and ends the whole batch.
         * Losing the network while polling records an error and moves on to the next item, whose
         * own network check then runs.
         */
        protected final Void doInBackground(List<String>... params) {
            int i = 0;
            while (i < params[0].size() && !isCancelled()) {
                try {
                    if (VideoFragment.this.mVideoApplication.isNetworkAvailable()) {
                        VideoFragment.this.downloadId = DownloadData(this.videoResponse.get(i), Uri.parse(String.valueOf(new URL(params[0].get(i)))));
                        VideoFragment.this.requestIdList.add(Long.valueOf(VideoFragment.this.downloadId));
                        // Poll the download manager until this download has finished
                        int downloading = 1;
                        while (downloading != 0 && !isCancelled()) {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(VideoFragment.this.downloadId);
                            Cursor cursor = VideoFragment.this.downloadManager.query(query);
                            try {
                                // These are the DownloadManager column names for the local URI,
                                // the bytes so far, the total size and the status.
                                cursor.moveToFirst();
                                String fileName = cursor.getString(cursor.getColumnIndex("local_uri"));
                                int bytes_downloaded = cursor.getInt(cursor.getColumnIndex("bytes_so_far"));
                                int bytes_total = cursor.getInt(cursor.getColumnIndex("total_size"));
                                if (isCancelled()) {
                                    break;
                                }
                                if (!VideoFragment.this.mVideoApplication.isNetworkAvailable()) {
                                    this.errorsList.add(true);
                                    break;
                                }
                                // A successful or failed download ends polling for this file.
                                if (cursor.getInt(cursor.getColumnIndex("status")) == DownloadManager.STATUS_SUCCESSFUL) {
                                    downloading = 0;
                                } else if (cursor.getInt(cursor.getColumnIndex("status")) == DownloadManager.STATUS_FAILED) {
                                    this.errorsList.add(true);
                                    downloading = 0;
                                    new File(fileName).delete();
                                }
                                // Percentage for the dialog: 250 of 1000 bytes gives 250*100/1000
                                // = 25. Multiplying as long keeps the product from overflowing int
                                // on files larger than about 21 MB.
                                publishProgress(new Integer[]{Integer.valueOf((int) ((((long) bytes_downloaded) * 100) / ((long) bytes_total)))});
                            } finally {
                                cursor.close();
                            }
                        }
                        // Next URL; continue skips the break that ends the batch on errors.
                        i++;
                        continue;
                    }
                    this.errorsList.add(true);
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                    this.errorsList.add(true);
                }
                break;
            }
            return null;
        }

        protected void onProgressUpdate(Integer... values) {
            VideoFragment.this.mVideoLoaderDialog.setProgress(values[0].intValue());
        }

        /**
         * Runs on the UI thread after doInBackground returns. AsyncTask does not call it after
         * cancel, so a cancelled batch is cleaned up by the dialog's cancel handler instead. A
         * batch without errors shows the completion alert and rewrites videodetail.js; otherwise a
         * toast says whether the network is missing or to try later.
         */
        protected void onPostExecute(Void result) {
            VideoFragment.this.mVideoLoaderDialog.setProgress(0);
            VideoFragment.this.mVideoLoaderDialog.dismiss();
            VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
            VideoFragment.this.mVideoLLTitle.setVisibility(View.VISIBLE);
            VideoFragment.this.mVideoToolbar.setVisibility(View.VISIBLE);
            VideoFragment.this.expandableListAdapter.notifyDataSetChanged();
            if (this.errorsList.isEmpty()) {
                VideoFragment.this.showAlert(VideoFragment.this.mVideoApplication.getString(R.string.downloadComplete));
                // Rewrites the JS list from the mp4 files in downloadvideos at this moment, which
                // includes only files the receiver has already moved.
                VideoFragment.this.updateVideoListinJSFile();
            } else if (!this.errorsList.contains(true)) {
                VideoFragment.this.showAlert(VideoFragment.this.mVideoApplication.getString(R.string.downloadComplete));
            } else if (!VideoFragment.this.mVideoApplication.isNetworkAvailable()) {
                Toast.makeText(VideoFragment.this.getActivity(), R.string.turnOnInternet, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(VideoFragment.this.getActivity(), R.string.tryAfterSometime, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Queues one file with DownloadManager into the external Videos folder. It is named after
         * the video with punctuation stripped, so "Knee exam: part 2" becomes "Knee exam part
         * 2.mp4", the name getVideoFileFromDirectory looks for after the move. Returns the request
         * id, or 0 if the folder is still missing. It runs on the worker thread, so the dialog
         * text is posted to the UI thread.
         */
        private long DownloadData(VideoResponse videoResponse2, Uri url) {
            long downloadReference = 0;
            File directory = new File(ProfessionalApplication.getExternalFileDirectory(), "MSDProfessionalFR");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File videoFolder = new File(directory.getAbsolutePath(), "Videos");
            if (!videoFolder.exists()) {
                videoFolder.mkdirs();
            }
            if (videoFolder.getAbsoluteFile().exists()) {
                String videoName = videoResponse2.getName();
                try {
                    videoName = videoName.replaceAll("[^\\w\\s]", "");
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
                Uri destination = Uri.fromFile(new File(videoFolder.getAbsolutePath() + "/" + videoName + ".mp4"));
                // getActivity is read on the worker thread. Once the fragment detaches it returns
                // null, and the resulting exception is caught in doInBackground as an error that
                // ends the batch.
                VideoFragment.this.downloadManager = (DownloadManager) VideoFragment.this.getActivity().getSystemService("download");
                DownloadManager.Request request = new DownloadManager.Request(url);
                request.setTitle(videoResponse2.getName());
                request.setDestinationUri(destination);
                downloadReference = VideoFragment.this.downloadManager.enqueue(request);
                VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        VideoFragment.this.mVideoLoaderDialog.setMessage(videoResponse2.getName());
                    }
                });
            }
            return downloadReference;
        }
    }

    /**
     * Returns whatever initialization last stored, which can be null before any view is created.
     */
    public static VideoFragment getVideoFragm() {
        return mVideoFragm;
    }

    public static void setVideoFragm(VideoFragment fragment) {
        mVideoFragm = fragment;
    }

    /**
     * The order matters. initialization sets mVideoApplication and the views that
     * setProgressDialog and the listeners use, and getVideoList fills videoResponseListtemp before
     * the spinner's first selection callback builds the list. setVideoPath runs before any
     * thumbnail can be saved, and setPopUp runs before the filter icon can be tapped.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_video, container, false);
        initialization();
        this.accIdFlag = VideoUtils.getVideoAccId(getActivity());
        setProgressDialog();
        setOnClickListenerMethods();
        getVideoList();
        setVideoPath();
        setPopUp();
        return this.mRootView;
    }

    /**
     * Creates the internal video and thumbnail folders if needed; the external source folder is
     * only referenced here, and DownloadData creates it.
     */
    private void setVideoPath() {
        this.dvideopathtest = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
        imagethumbnailpath = new File(ProfessionalApplication.getFilesDirectory(), "imagethumbnails");
        if (!this.dvideopathtest.exists()) {
            this.dvideopathtest.mkdirs();
        }
        if (!imagethumbnailpath.exists()) {
            imagethumbnailpath.mkdirs();
        }
        this.svideopathtest = new File(new File(ProfessionalApplication.getExternalFileDirectory(), "MSDProfessionalFR").getAbsolutePath(), "Videos");
    }

    /**
     * Parses Json/video.json under the app files folder into mVideoVideoResponseList and shows
     * that same list object. A missing base folder pops the back stack, but execution continues. A
     * read or parse failure is logged and leaves the full list null and the shown list empty, so
     * an empty adapter is built.
     */
    private void getVideoList() {
        this.videoResponseListtemp = new ArrayList();
        try {
            File baseDir = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            if (!baseDir.exists()) {
                getFragmentManager().popBackStack();
            }
            File videoFile = new File(baseDir.getAbsolutePath(), "Json");
            this.mVideoVideoResponseList = (List) new Gson().fromJson(HomeActivity.readFile(new File(videoFile.getAbsolutePath(), "video.json").getAbsolutePath()), new TypeToken<List<VideoResponse>>() {
            }.getType());
            VideoUtils.checkVideoExist(this.mVideoVideoResponseList);
            this.videoResponseListtemp = this.mVideoVideoResponseList;
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Horizontal 0..100 bar that back presses and outside taps cannot dismiss, so its neutral
     * button is the only way to cancel a batch. Cancel stops the task, removes each queued request
     * from DownloadManager, restores the toolbar and title bar, and reports failure.
     */
    private void setProgressDialog() {
        this.mVideoLoaderDialog = new ProgressDialog(getActivity());
        this.mVideoLoaderDialog.setIndeterminate(false);
        this.mVideoLoaderDialog.setMax(100);
        this.mVideoLoaderDialog.setProgressStyle(1);
        this.mVideoLoaderDialog.setCancelable(false);
        this.mVideoLoaderDialog.setTitle(this.mVideoApplication.getString(R.string.downloadingVideo));
        this.mVideoLoaderDialog.setButton(-3, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (VideoFragment.this.mVideoDownloadTask != null && VideoFragment.this.mVideoDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    VideoFragment.this.mVideoDownloadTask.cancel(true);
                    VideoFragment.this.mVideoLoaderDialog.setProgress(0);
                    VideoFragment.this.mVideoLoaderDialog.dismiss();
                    // If no request has been queued yet the list is empty, so downloadManager,
                    // which only DownloadData assigns, is not touched.
                    if (!VideoFragment.this.requestIdList.isEmpty()) {
                        for (Long longValue : VideoFragment.this.requestIdList) {
                            VideoFragment.this.downloadManager.remove(longValue.longValue());
                        }
                    }
                    VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                    VideoFragment.this.mVideoLLTitle.setVisibility(View.VISIBLE);
                    VideoFragment.this.mVideoToolbar.setVisibility(View.VISIBLE);
                    VideoFragment.this.expandableListAdapter.notifyDataSetChanged();
                    VideoFragment.this.showAlert(VideoFragment.this.mVideoApplication.getString(R.string.downloadFailed));
                }
            }
        });
    }

    /**
     * Binds the views, gets the storage helper and the connectivity state, stores this fragment as
     * the static instance, and fills the spinner with by section first, so by section is the
     * default grouping.
     */
    private void initialization() {
        this.videoStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        this.isInternetPresent = new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet();
        this.mVideoApplication = (ProfessionalApplication) getActivity().getApplication();
        this.mVideoListView = (ExpandableListView) this.mRootView.findViewById(R.id.mIVlListView);
        this.mVideoErrorPage = (LinearLayout) this.mRootView.findViewById(R.id.mErrorPage);
        this.mVideoLLTitle = (RelativeLayout) this.mRootView.findViewById(R.id.LLTitle);
        this.mVideoButton1 = (Button) this.mRootView.findViewById(R.id.button1);
        this.mVideoButton2 = (Button) this.mRootView.findViewById(R.id.button2);
        this.mVideoErrText = (TextView) this.mRootView.findViewById(R.id.errtextview2);
        this.mVideoTopSpinner = (Spinner) this.mRootView.findViewById(R.id.tvTitle);
        this.mVideoTextView = (TextView) getActivity().findViewById(R.id.toolbartext);
        this.ivFilter = (ImageView) this.mRootView.findViewById(R.id.ivNlFilter);
        setAppBarText(R.string.videos);
        this.mVideoNext = (ImageView) this.mRootView.findViewById(R.id.mIvBmbNext);
        this.mVideoPrevious = (ImageView) this.mRootView.findViewById(R.id.mIvBmbPrevious);
        this.mVideoAbout = (ImageView) this.mRootView.findViewById(R.id.mIvLcAbout);
        this.mVideoBlockLayout = (RelativeLayout) this.mRootView.findViewById(R.id.pBarLayout);
        this.mVideoBlockLayout.setVisibility(View.GONE);
        setVideoFragm(this);
        this.mVideoToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        this.mVideoNext.setOnClickListener(this);
        this.mVideoPrevious.setOnClickListener(this);
        this.mVideoAbout.setOnClickListener(this);
        this.mVideoButton1.setOnClickListener(this);
        this.mVideoButton2.setOnClickListener(this);
        this.mVideoSpinnerValue.clear();
        this.mVideoSpinnerValue.add(getString(R.string.by_section));
        this.mVideoSpinnerValue.add(getString(R.string.by_name));
        createSpinner(this.mVideoTopSpinner, this.mVideoSpinnerValue);
        this.ivFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With the UpdateLater flag set, the filter popup is replaced by a prompt to sync
                // first.
                if (VideoFragment.this.videoStore.getBoolean("UpdateLater")) {
                    VideoFragment.this.callVideoFilterAlert();
                } else {
                    VideoFragment.this.popWindow.showAsDropDown(VideoFragment.this.ivFilter);
                }
            }
        });
    }

    /**
     * Sync now stores FromVideos and adds SyncNowFragment over the container with a back-stack
     * entry, so back returns here. The value 17 is Gravity.CENTER for the message text.
     */
    private void callVideoFilterAlert() {
        androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder1.setCancelable(false);
        builder1.setMessage(R.string.video_filter_content);
        final androidx.appcompat.app.AlertDialog.Builder builder = builder1;
        builder.setPositiveButton(R.string.sync_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                VideoFragment.this.videoStore.setBoolean("FromVideos", true);
                VideoFragment.this.getFragmentManager().beginTransaction().add(R.id.container_fragment, new SyncNowFragment(), "SyncNow").addToBackStack("resourceFragment").commit();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setGravity(17);
        }
    }

    private void setOnClickListenerMethods() {
        // Every spinner change regroups the currently shown list, so an active content-type filter
        // stays applied.
        this.mVideoTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VideoFragment.this.setListView(VideoFragment.this.videoResponseListtemp);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.mVideoListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning false lets the list expand or collapse the group itself.
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        this.itemClickListener = new ItemClickListener() {
            // In action mode a tap toggles the selection of online videos only; the others get the
            // already-downloaded toast. A new selection is accepted only while fewer than 10 are
            // selected, so at most 10 can be chosen and an eleventh tap shows the limit alert.
            // When the count drops to 0 the mode ends. Outside action mode the tap plays the
            // video, or shows the error page for an online video without a connection.
            public void onChildClick(View view, int groupPos, int childPos) {
                View view2 = view;
                if (VideoFragment.this.mVideoActionMode != null) {
                    if (((VideoResponse) ((List) VideoFragment.this.mChildList.get(Integer.valueOf(groupPos))).get(childPos)).isOnline()) {
                        if (VideoFragment.this.expandableListAdapter.selectedIds.containsKey(Integer.valueOf(groupPos)) && VideoFragment.this.expandableListAdapter.selectedIds.get(Integer.valueOf(groupPos)).contains(String.valueOf(childPos))) {
                            view2.setBackgroundColor(VideoFragment.this.getActivity().getResources().getColor(R.color.colorVideoItemUnSelectBackground));
                            VideoFragment.this.expandableListAdapter.selectedIds.get(Integer.valueOf(groupPos)).remove(String.valueOf(childPos));
                        } else if (VideoFragment.this.getSelectedChildCount() < 10) {
                            view2.setBackgroundColor(VideoFragment.this.getActivity().getResources().getColor(R.color.colorVideoItemSelectBackground));
                            if (VideoFragment.this.expandableListAdapter.selectedIds.containsKey(Integer.valueOf(groupPos))) {
                                VideoFragment.this.expandableListAdapter.selectedIds.get(Integer.valueOf(groupPos)).add(String.valueOf(childPos));
                            } else {
                                List<String> childIndexes = new ArrayList<>();
                                if (VideoFragment.this.expandableListAdapter.selectedIds.get(Integer.valueOf(groupPos)) != null) {
                                    childIndexes = VideoFragment.this.expandableListAdapter.selectedIds.get(Integer.valueOf(groupPos));
                                }
                                childIndexes.add(String.valueOf(childPos));
                                VideoFragment.this.expandableListAdapter.selectedIds.put(Integer.valueOf(groupPos), childIndexes);
                            }
                        } else {
                            VideoFragment.this.showAlert(VideoFragment.this.mVideoApplication.getString(R.string.exceedTheLimit));
                        }
                    } else {
                        Toast.makeText(VideoFragment.this.getActivity(), R.string.alreadyDownloaded, Toast.LENGTH_LONG).show();
                    }
                    if (VideoFragment.this.getSelectedChildCount() == 0) {
                        VideoFragment.this.destroyActionMode();
                    }
                } else {
                    VideoFragment.this.expandableListAdapter.showView();
                    VideoResponse videoResponse2 = (VideoResponse) ((List) VideoFragment.this.mChildList.get(Integer.valueOf(groupPos))).get(childPos);
                    if (VideoFragment.this.isInternetPresent.booleanValue()) {
                        if (videoResponse2.isOnline()) {
                            VideoFragment videoFragment = VideoFragment.this;
                            // Online videos get an empty path, while getVideoFileFromDirectory
                            // passes the local file path instead.
                            videoFragment.inflateVideoPlayFragment(videoFragment.getActivity(), videoResponse2, "", "", "");
                        } else {
                            VideoFragment.this.getVideoFileFromDirectory(videoResponse2);
                        }
                    } else if (videoResponse2.isOnline()) {
                        VideoFragment.this.mVideoBlockLayout.setVisibility(View.GONE);
                        VideoFragment.this.mVideoErrorPage.setVisibility(View.VISIBLE);
                        VideoFragment.this.mVideoErrorPage.bringToFront();
                        VideoFragment.this.mVideoErrText.setText(R.string.not_connected);
                        VideoFragment.this.mVideoNext.setVisibility(View.GONE);
                    } else {
                        VideoFragment.this.getVideoFileFromDirectory(videoResponse2);
                    }
                }
                // Keeps the action-mode title in step with the selection; it does nothing when no
                // mode is active.
                VideoFragment.this.setActionModeTitle();
            }

            // Starts selection mode only when the adapter marks the press as a long press, and
            // hides the title bar and toolbar; destroyActionMode and onPostExecute show them
            // again.
            public void onChildLongClick() {
                if (VideoFragment.this.expandableListAdapter.videoAdapterIsLongPress) {
                    VideoFragment.this.mVideoActionMode = VideoFragment.this.getActivity().startActionMode(new ActionBarCallBack());
                    VideoFragment.this.mVideoLLTitle.setVisibility(View.GONE);
                    VideoFragment.this.mVideoToolbar.setVisibility(View.GONE);
                    VideoFragment.this.setActionModeTitle();
                }
            }
        };
    }

    /**
     * Opens VideoPlayFragment with the video, path, URL and topic in a bundle kept in
     * mVideoBundle, so the Next arrow can reopen it. Home is set to HomePage first; none of the
     * names onDetach tests match it, so the title restored later comes from the saved parent title
     * or the checks after it. Nothing opens when the full list is null or empty.
     */
    private void inflateVideoPlayFragment(Activity activity, VideoResponse videoResponse, String path, String mVideoURL, String topicvideos) {
        try {
            VideoPlayFragment videoPlay = new VideoPlayFragment();
            this.videoStore.setString("HomeFav", "HomeFav");
            this.videoStore.setString("Home", "HomePage");
            if (this.mVideoVideoResponseList != null && !this.mVideoVideoResponseList.isEmpty()) {
                this.mVideoBundle = new Bundle();
                this.mVideoBundle.putSerializable("videoResponse", videoResponse);
                this.mVideoBundle.putString("path", path);
                this.mVideoBundle.putString("mVideoURL", mVideoURL);
                this.mVideoBundle.putString("topicvideos", topicvideos);
                videoPlay.setArguments(this.mVideoBundle);
                addFragment(videoPlay, null, "videoResponse");
                this.mVideoNext.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Uses the same custom layout for the closed spinner and its drop-down rows.
     */
    private void createSpinner(Spinner spinner, List<String> valuesList) {
        try {
            ArrayAdapter<String> run3Adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_custom_dropdown, valuesList);
            run3Adapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
            spinner.setDropDownWidth(950);
            spinner.setAdapter(run3Adapter);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Remembers the toolbar title shown before this screen so onDetach can put it back.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.mVideoTextView = (TextView) activity.findViewById(R.id.toolbartext);
            this.mVideoParentTitle = this.mVideoTextView.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Restores the toolbar title from the stored Home value. When the remembered title is
     * non-empty and is not the about title, an unknown Home value falls back to the remembered
     * title. Otherwise it falls back to resources when ResourceClicked is ResVideo, and to videos
     * in all other cases. Example: after playing a video Home is HomePage, so with a non-empty
     * remembered title no name matches and that title returns.
     */
    public void onDetach() {
        super.onDetach();
        if (this.mVideoBlockLayout != null) {
            this.mVideoBlockLayout.setVisibility(View.GONE);
        }
        try {
            if (!this.mVideoParentTitle.equalsIgnoreCase("") && !this.mVideoParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (this.videoStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (this.videoStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (this.videoStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (this.videoStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (this.videoStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (this.videoStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (this.videoStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (this.videoStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (this.videoStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (this.videoStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (this.videoStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(this.mVideoParentTitle);
                }
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("Videos")) {
                setAppBarText(R.string.videos);
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("Resources")) {
                setAppBarText(R.string.resources);
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("News")) {
                setAppBarText(R.string.news_commentary);
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("Favorites")) {
                setAppBarText(R.string.favourites);
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("Calculator")) {
                setAppBarText(R.string.clinical_calculators);
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("Settings")) {
                setAppBarText(R.string.setting);
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                setAppBarText(R.string.medical_topics);
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("About")) {
                setAppBarText(R.string.about_the_merck_manuals);
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("FAQ")) {
                setAppBarText(R.string.faq);
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                setAppBarText(R.string.sync_now);
            } else if (this.videoStore.getString("Home").equalsIgnoreCase("AppsList")) {
                setAppBarText(R.string.other_languages);
            } else if (this.videoStore.getString("ResourceClicked").equalsIgnoreCase("ResVideo")) {
                setAppBarText(R.string.resources);
            } else {
                setAppBarText(getString(R.string.videos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with the registration in onResume, so a download that finishes while the fragment is
     * paused is not moved by this receiver. Unregistering a receiver that is not registered throws
     * IllegalArgumentException, which the catch absorbs; onDestroy makes the same call after
     * onPause has already run.
     */
    public void onPause() {
        super.onPause();
        try {
            if (this.downloadReceiver != null) {
                getActivity().unregisterReceiver(this.downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
        // Registered on every resume to match the unregister in onPause.
        getActivity().registerReceiver(this.downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        if (this.mVideoBlockLayout != null) {
            this.mVideoBlockLayout.setVisibility(View.GONE);
        }
        try {
            this.mVideoTextView = (TextView) getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.videos);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Cancels a running batch and closes its dialog, unregisters the receiver again, with the
     * catch absorbing the error after onPause, and shuts down the thumbnail Picasso instance,
     * which stops pending thumbnail loads.
     */
    public void onDestroy() {
        if (!(this.mVideoDownloadTask == null || this.mVideoDownloadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            this.mVideoDownloadTask.cancel(true);
            if (this.mVideoLoaderDialog != null) {
                this.mVideoLoaderDialog.dismiss();
            }
        }
        try {
            if (this.downloadReceiver != null) {
                getActivity().unregisterReceiver(this.downloadReceiver);
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        if (this.thumbnailPicasso != null) {
            this.thumbnailPicasso.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Previous ends any selection mode and goes back. Next reopens the last played video from
     * mVideoBundle, or About if that was opened last. About records that choice and clears the
     * bundle, so Next then leads to About. button1 opens the Wi-Fi settings, and button2 closes
     * the offline error page.
     */
    public void onClick(View v) {
        if (v == this.mVideoPrevious) {
            if (this.mVideoActionMode != null) {
                this.mVideoActionMode.finish();
            }
            getActivity().onBackPressed();
        } else if (v == this.mVideoNext) {
            if (this.mVideoBundle != null) {
                VideoPlayFragment videoPlay = new VideoPlayFragment();
                videoPlay.setArguments(this.mVideoBundle);
                addFragment(videoPlay, null, "videoResponse");
            } else if (this.mVideoNextFragment.equals("AboutHomeFragment")) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", this.mVideoNextFragment);
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "videoFragment");
            }
        } else if (v == this.mVideoAbout) {
            Bundle bundle2 = new Bundle();
            bundle2.putString("nextFragment", this.mVideoNextFragment);
            this.mVideoNextFragment = "AboutHomeFragment";
            this.mVideoBundle = null;
            AboutHomeFragment aboutHomeFragment2 = new AboutHomeFragment();
            aboutHomeFragment2.setArguments(bundle2);
            addFragment(aboutHomeFragment2, "AboutHomeFragment", "homeFragment1");
            this.mVideoNext.setVisibility(View.VISIBLE);
            this.mVideoBlockLayout.setVisibility(View.GONE);
        } else if (v == this.mVideoButton1) {
            ProfessionalApplication.openWifiSettings(getActivity());
        } else if (v == this.mVideoButton2) {
            this.mVideoErrorPage.setVisibility(View.GONE);
        }
    }

    /**
     * Shared exit from selection mode. It nulls the mode so later taps play instead of select,
     * shows the bars again and gives the adapter an empty selection map. It needs an adapter, so
     * it can only work after setListView has built one.
     */
    public void destroyActionMode() {
        if (this.mVideoActionMode != null) {
            this.mVideoActionMode.finish();
        }
        this.mVideoActionMode = null;
        this.expandableListAdapter.showView();
        this.mVideoLLTitle.setVisibility(View.VISIBLE);
        this.mVideoToolbar.setVisibility(View.VISIBLE);
        this.expandableListAdapter.selectedIds = new HashMap<>();
        this.expandableListAdapter.notifyDataSetChanged();
    }

    /**
     * images and videoResponses must be index-aligned, because each thumbnail is saved under the
     * name of the video at the same index. A dedicated Picasso instance is built once so that
     * load failures are printed.
     */
    private void downloadThumbnail(final List<VideoResponse> videoResponses, List<String> images) {
        final String str = "Exception";
        try {
            for (int i = 0; i < images.size(); i++) {
                final String imageName = videoResponses.get(i).getName();
                if (this.thumbnailPicasso == null) {
                    Picasso.Builder builder = new Picasso.Builder(getActivity().getApplicationContext());
                    builder.listener(new Picasso.Listener() {
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                            exception.printStackTrace();
                        }
                    });
                    this.thumbnailPicasso = builder.build();
                    this.thumbnailPicasso.setLoggingEnabled(true);
                }
                // Each load gets its own target named after the video at index i. A response list
                // shorter than the image list throws an IndexOutOfBoundsException, which the catch
                // logs, and the remaining loads are not started.
                this.thumbnailPicasso.load(images.get(i)).into(getTarget(imageName));
            }
        } catch (Exception e) {
            Log.w(str, e);
        }
    }

    /**
     * Builds a Picasso target that writes the loaded bitmap on a new thread to
     * imagethumbnails/<name with slashes removed>.jpg, replacing any existing file; a name "a/b"
     * gives ab.jpg. The target removes itself from targets on load or on failure so it can be
     * collected.
     */
    private Target getTarget(final String fileName) {
        Target target = new Target() {
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Save the thumbnail on a background thread
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String url1 = fileName.replaceAll("/", "");
                            String filepath = VideoFragment.imagethumbnailpath.getAbsolutePath() + "/" + url1 + ".jpg";
                            File file = new File(filepath);
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            FileOutputStream fileout = new FileOutputStream(file);
                            try {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 60, baos);
                                fileout.write(baos.toByteArray());
                            } finally {
                                fileout.close();
                            }
                        } catch (IOException e) {
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                    }
                }).start();
                // Removal happens as soon as the write thread starts; the thread keeps its own
                // reference to the bitmap.
                targets.remove(this);
            }

            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
            }

            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        return target;
    }

    /**
     * Lists downloadvideos and writes the base names of its .mp4 files to videodetail.js. Example:
     * A.mp4, B.mp4 and notes.txt give ["A","B"], since the last 4 characters are cut from each mp4
     * name. An empty folder deletes videodetail.js instead, and a folder with files but no mp4
     * leaves it unchanged.
     */
    public void updateVideoListinJSFile() {
        File file = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
        if (!file.exists()) {
            file.mkdirs();
        }
        File dirFiles = new File(file.getAbsolutePath() + "/");
        if (!dirFiles.exists()) {
            dirFiles.mkdir();
        }
        File[] files = dirFiles.listFiles();
        ArrayList<String> videoName = new ArrayList<>();
        if (files != null) {
            if (files.length != 0) {
                String names = " ";
                for (File f : files) {
                    if (f.getName().endsWith(".mp4")) {
                        names = f.getName().toString();
                        videoName.add(names.substring(0, names.length() - 4));
                    }
                }
                if (!(videoName.size() == 0)) {
                    jsFilecreation(videoName);
                }
            } else {
                File non = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                if (!non.exists()) {
                    non.mkdirs();
                }
                File nonchad = new File(non.getAbsolutePath(), "customscript");
                new File(nonchad.getAbsolutePath(), "videodetail.js").delete();
            }
        }
    }

    /**
     * Writes "var downloadedVideos = " followed by the JSON array of names, creating the file
     * first when it is missing; ["A","B"] gives var downloadedVideos = ["A","B"]. FileWriter
     * without append truncates, so both branches replace the previous list. Only the top folder is
     * created here; when customscript is missing, createNewFile throws, the IOException is printed
     * and nothing is written.
     */
    private void jsFilecreation(ArrayList<String> videoName) {
        File file = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
        if (!file.exists()) {
            file.mkdirs();
        }
        File data = new File(file.getAbsolutePath(), "customscript");
        File jsFile = new File(data.getAbsolutePath(), "videodetail.js");
        BufferedWriter bw = null;
        if (!jsFile.exists()) {
            try {
                jsFile.createNewFile();
                bw = new BufferedWriter(new FileWriter(jsFile));
                JSONArray array = new JSONArray(videoName);
                bw.write("var downloadedVideos = ");
                bw.write(array.toString());
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        } else {
            try {
                BufferedWriter bw2 = new BufferedWriter(new FileWriter(jsFile));
                try {
                    JSONArray array2 = new JSONArray(videoName);
                    bw2.write("var downloadedVideos = ");
                    bw2.write(array2.toString());
                    if (bw2 != null) {
                        try {
                            bw2.close();
                        } catch (IOException e5) {
                            e5.printStackTrace();
                        }
                    }
                } catch (IOException e6) {
                    bw = bw2;
                    e6.printStackTrace();
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e7) {
                            e7.printStackTrace();
                        }
                    }
                } catch (Throwable th2) {
                    bw = bw2;
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e8) {
                            e8.printStackTrace();
                        }
                    }
                    throw th2;
                }
            } catch (IOException e9) {
                e9.printStackTrace();
            }
        }
    }

    /**
     * Returns null for null input; otherwise a new list of the same size and order, with each
     * entry passed through convertToHttpsUrl.
     */
    private static List<String> convertToHttpsUrls(List<String> urls) {
        if (urls == null) {
            return null;
        }
        List<String> httpsUrls = new ArrayList<>();
        for (String url : urls) {
            httpsUrls.add(convertToHttpsUrl(url));
        }
        return httpsUrls;
    }

    private static String convertToHttpsUrl(String videoUrl) {
        if (videoUrl == null) {
            return null;
        }
        return videoUrl.replace("http://", "https://");
    }

    /**
     * Builds the filter popup once. Each of the four options ticks itself, clears the other ticks,
     * closes the popup and refilters. All passes the full list straight to setListView, while
     * Exam, Procedure and Rehab go through setListViewFromPopup. -2 is WRAP_CONTENT, and a
     * background is set along with outside-touchable so a touch outside closes the popup. If
     * inflation fails, the exception is printed and the lookups below throw on the null view.
     */
    @SuppressLint({"InflateParams"})
    private void setPopUp() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
            if (layoutInflater != null) {
                popupView = layoutInflater.inflate(R.layout.videos_filter, null, false);
            }
            popWindow = new PopupWindow(popupView, -2, -2, true);
            popWindow.setOutsideTouchable(true);
            popWindow.setFocusable(true);
            popWindow.setBackgroundDrawable(new BitmapDrawable());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.tvvideosAll = (TextView) popupView.findViewById(R.id.tvvideosAll);
        this.tvvideosExam = (TextView) popupView.findViewById(R.id.tvvideosExam);
        this.tvvideosprocedure = (TextView) popupView.findViewById(R.id.tvvideosprocedure);
        this.tvvideosrehab = (TextView) popupView.findViewById(R.id.tvvideosrehab);
        // The option text colour follows the stored dark_mode flag.
        this.dark = StorageUtil.getInstance(getActivity()).getBoolean("dark_mode");
        if (this.dark) {
            this.tvvideosAll.setTextColor(getResources().getColor(R.color.white));
            this.tvvideosExam.setTextColor(getResources().getColor(R.color.white));
            this.tvvideosprocedure.setTextColor(getResources().getColor(R.color.white));
            this.tvvideosrehab.setTextColor(getResources().getColor(R.color.white));
        } else {
            this.tvvideosAll.setTextColor(getResources().getColor(R.color.black));
            this.tvvideosExam.setTextColor(getResources().getColor(R.color.black));
            this.tvvideosprocedure.setTextColor(getResources().getColor(R.color.black));
            this.tvvideosrehab.setTextColor(getResources().getColor(R.color.black));
        }
        this.tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
        this.tvvideosAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoFragment.this.tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                VideoFragment.this.tvvideosExam.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.tvvideosprocedure.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.tvvideosrehab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.popWindow.dismiss();
                VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        VideoFragment.this.mFilterBy = VideoFragment.this.tvvideosAll.getText().toString();
                        VideoFragment.this.setListView(VideoFragment.this.mVideoVideoResponseList);
                    }
                });
            }
        });
        this.tvvideosExam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoFragment.this.tvvideosExam.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                VideoFragment.this.tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.tvvideosprocedure.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.tvvideosrehab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.popWindow.dismiss();
                VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        VideoFragment.this.mFilterBy = VideoFragment.this.tvvideosExam.getText().toString();
                        VideoFragment.this.setListViewFromPopup("Exam");
                    }
                });
            }
        });
        this.tvvideosprocedure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoFragment.this.tvvideosprocedure.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                VideoFragment.this.tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.tvvideosExam.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.tvvideosrehab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.popWindow.dismiss();
                VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        VideoFragment.this.mFilterBy = VideoFragment.this.tvvideosprocedure.getText().toString();
                        VideoFragment.this.setListViewFromPopup("Procedure");
                        VideoFragment.this.tvvideosprocedure.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                        VideoFragment.this.tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        VideoFragment.this.tvvideosExam.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        VideoFragment.this.tvvideosrehab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                });
            }
        });
        this.tvvideosrehab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoFragment.this.tvvideosrehab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                VideoFragment.this.tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.tvvideosExam.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.tvvideosprocedure.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                VideoFragment.this.popWindow.dismiss();
                VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        VideoFragment.this.mFilterBy = VideoFragment.this.tvvideosrehab.getText().toString();
                        VideoFragment.this.setListViewFromPopup("Rehab");
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the shown list from the full list, keeping videos whose content type equals option
     * ignoring case, so Exam keeps both exam and EXAM, then regroups. The filtered list replaces
     * videoResponseListtemp, so later spinner changes keep the filter. A null content type throws;
     * the exception is printed and the list stays partly filled without regrouping.
     */
    public void setListViewFromPopup(String option) {
        try {
            this.videoResponseListtemp = new ArrayList();
            if (this.mVideoVideoResponseList != null) {
                for (int i = 0; i < this.mVideoVideoResponseList.size(); i++) {
                    VideoResponse videoResponse = (VideoResponse) this.mVideoVideoResponseList.get(i);
                    if (videoResponse.getContentType().equalsIgnoreCase(option)) {
                        this.videoResponseListtemp.add(videoResponse);
                    }
                }
                setListView(this.videoResponseListtemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isVideoRequestPermission() {
        return true;
    }
}
