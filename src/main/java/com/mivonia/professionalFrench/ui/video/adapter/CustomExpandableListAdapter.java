/*
 * Feeds an ExpandableListView of video groups, where each group title maps to a list of
 * VideoResponse rows and each row can download or delete its video. Group and child views are
 * bound from the title list and the detail map, both keyed by group position. A row's download
 * control either starts a Brightcove catalog lookup or asks to delete the local files. The lookup
 * runs through callVideoKeyApi, getVideoUrl and the async onVideo callback, which hands the chosen
 * URLs to the fragment. Long-press selection state lives in selectedIds and
 * videoAdapterIsLongPress, which the fragment toggles through hideView and showView.
 */
package com.mivonia.professionalFrench.ui.video.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.model.VideoResponse;
import com.mivonia.professionalFrench.services.ConnectionDetector;
import com.mivonia.professionalFrench.ui.video.VideoFragment;
import com.mivonia.professionalFrench.utils.AccessibilityUtils;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/***************************
 * Custom Expandable list adapter
 ******************************/
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private Context videoAdapterContext;
    private List<String> videoAdapterExpandableListTitle;
    /**
     * Children per group, keyed by the group's position; every position from 0 to getGroupCount()
     * - 1 must be a key, or getChild and getChildrenCount throw.
     */
    private HashMap<Integer, List<VideoResponse>> videoAdapterExpandableListDetail;
    /**
     * Row whose download control was last clicked; the async catalog callback and the delete
     * dialog read it later, so it always refers to the most recent click.
     */
    private VideoResponse videoAdapterVideoResp;
    private StorageUtil videoAdapterStore;
    /**
     * True while long-press selection mode is on; it disables every download control at the next
     * bind and blocks further long-press selections.
     */
    public boolean videoAdapterIsLongPress = false;
    /**
     * When true, groups are collapsible sections with expand and collapse icons; when false, every
     * group is forced open and drawn without an icon.
     */
    private boolean videoAdapterIsSection = false;
    /**
     * Selected children per group, held as child positions in string form, so child 2 of group 1
     * is stored as key 1 with "2" in its list.
     */
    public HashMap<Integer, List<String>> selectedIds;
    private VideoFragment videoAdapterVideoFragment;
    /**
     * Blocking overlay shown while a video URL is being fetched.
     */
    private RelativeLayout videoAdapterBlockLayout;
    /**
     * Video id passed to findVideoByID, copied from the clicked row just before the lookup starts.
     */
    private String videoAdapterVideoid;
    /**
     * Lets group 0 request accessibility focus only on its first bind.
     */
    private boolean isFirstTimeAccessibility = true;
    /**
     * Holds the raw uiMode here, but getGroupView overwrites it with only the night-mode bits.
     */
    private int lastUiMode;
    private VideoFragment.ItemClickListener itemClickListener;

    /**
     * Constructor
     *
     * @param videoContext
     * @param videoExpandableListTitle
     * @param videoExpandableListDetail
     * @param videoFragment
     */
    public CustomExpandableListAdapter(Context videoContext,
                                       List<String> videoExpandableListTitle,
                                       HashMap<Integer, List<VideoResponse>> videoExpandableListDetail,
                                       VideoFragment videoFragment, boolean isSection,
                                       RelativeLayout progressBar, VideoFragment.ItemClickListener itemClickListener) {
        this.videoAdapterContext = videoContext;
        selectedIds = new HashMap<>();
        this.videoAdapterExpandableListTitle = videoExpandableListTitle;
        this.videoAdapterExpandableListDetail = videoExpandableListDetail;
        videoAdapterStore = StorageUtil.getInstance(videoAdapterContext.getApplicationContext());
        this.videoAdapterVideoFragment = videoFragment;
        this.videoAdapterIsSection = isSection;
        this.videoAdapterBlockLayout = progressBar;
        this.itemClickListener = itemClickListener;
        lastUiMode = videoAdapterContext.getResources()
                .getConfiguration().uiMode;

    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Two lookups: the group's list from the map, then the child at that index.
        return this.videoAdapterExpandableListDetail.get(listPosition)
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Unique only within a group, since two groups share the same child positions;
        // hasStableIds returns false to match.
        return expandedListPosition;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getChildView(final int listPosition, final int expandedListPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        final VideoResponse videoResponse = (VideoResponse) getChild(listPosition, expandedListPosition);

        // Row views are recycled, so every branch below must reset the icon, background and
        // enabled state, or a reused row keeps the old item's look.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) videoAdapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (layoutInflater != null) {
                convertView = layoutInflater.inflate(R.layout.video_item_row, null);
            }
        }

        // Both text views are read by id, so the row layout must contain mTvVideoName and
        // mIvDownload.
        if (convertView != null) {
            // To set Title of the item.
            TextView videoNameTv = (TextView) convertView
                    .findViewById(R.id.mTvVideoName);
            // To set Download Drawable on the item row.
            TextView mIvDownload = (TextView) convertView.findViewById(R.id.mIvDownload);
            videoNameTv.setText(Html.fromHtml(videoResponse.getName()));
            // An item that is not online has already been downloaded, so it gets the delete icon;
            // online items get the download icon.
            if (!videoResponse.isOnline()) {
                mIvDownload.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.delete, 0);
            } else {
                mIvDownload.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.download_black, 0);
            }

            // Selection is looked up by group and child position, not by video, so a selection
            // follows the position when the data changes.
            if (selectedIds.containsKey(listPosition)
                    && selectedIds.get(listPosition).contains(
                    String.valueOf(expandedListPosition))) {
                convertView.setBackgroundColor(videoAdapterContext
                        .getResources().getColor(
                                R.color.colorVideoItemSelectBackground));
            } else {
                convertView.setBackgroundColor(videoAdapterContext
                        .getResources().getColor(
                                R.color.colorVideoItemUnSelectBackground));
            }

            // The tag carries the bound item to the click handler, so the click acts on the row as
            // it was last bound.
            mIvDownload.setTag(videoResponse);

            // Rows bound during long-press mode cannot download; rows already drawn keep their
            // state until they are bound again.
            if (videoAdapterIsLongPress) {
                mIvDownload.setEnabled(false);
            } else {
                mIvDownload.setEnabled(true);
            }

            mIvDownload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Connectivity is checked only for the download path; deleting local files
                    // needs no network.
                    Boolean isInternetAvailable = new ConnectionDetector(
                            videoAdapterContext.getApplicationContext())
                            .isConnectingToInternet();
                    videoAdapterVideoResp = (VideoResponse) view.getTag();
                    // Online means not yet downloaded: with a connection the id is stored and the
                    // URL lookup begins, otherwise the user is asked to turn the internet on.
                    if (videoAdapterVideoResp.isOnline()) {
                        if (isInternetAvailable) {
                            videoAdapterVideoid = videoAdapterVideoResp.getVideoId();
                            callVideoKeyApi();
                        } else {
                            Toast.makeText(videoAdapterContext,
                                    R.string.turnOnInternet, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Downloaded item: a dialog that cannot be cancelled asks for confirmation
                        // before the files are removed.
                        new AlertDialog.Builder(videoAdapterContext)
                                .setCancelable(false)
                                .setMessage(videoAdapterContext.getString(R.string.wouldYouLikeToDelete))
                                .setPositiveButton(videoAdapterContext.getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                try {
                                                    // Video files live in the downloadvideos folder
                                                    // under the app files directory, which is created if
                                                    // absent so the paths below resolve.
                                                    File videoDownloadFile = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                                                    if (!videoDownloadFile.exists()) {
                                                        videoDownloadFile.mkdirs();
                                                    }
                                                    String videoName = null;
                                                    try {
                                                        // Strips every character that is neither a word
                                                        // character nor whitespace, so a name "Cours: Partie
                                                        // 1" maps to "Cours Partie 1.mp4".
                                                        videoName = videoAdapterVideoResp.getName().replaceAll("[^\\w\\s]", "");
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }

                                                    // Must match the name the download step uses, or the
                                                    // file is not found and nothing is deleted.
                                                    String videoPath = videoDownloadFile.getAbsolutePath() + "/" + videoName + ".mp4";

                                                    File deleteVideoFile = new File(videoPath);
                                                    if (deleteVideoFile.exists()) {
                                                        deleteVideoFile.delete();
                                                        Toast.makeText(videoAdapterContext,
                                                                R.string.videoDeleted,
                                                                Toast.LENGTH_LONG).show();
                                                        // The item goes back to online, the fragment
                                                        // persists the list and notifyDataSetChanged redraws
                                                        // the row with the download icon; all of this
                                                        // happens only when the video file existed.
                                                        videoAdapterVideoResp.setIsOnline(true);
                                                        videoAdapterVideoFragment.updateVideoListinJSFile();
                                                        notifyDataSetChanged();
                                                    }
                                                    // The thumbnail is removed on its own whether or not
                                                    // a video file was found.
                                                    File imageFile = new File(ProfessionalApplication.getFilesDirectory(), "imagethumbnails");
                                                    if (!imageFile.exists()) {
                                                        imageFile.mkdirs();
                                                    }

                                                    String imageName = null;
                                                    try {
                                                        // Unlike the video file, the thumbnail name keeps
                                                        // the raw title, so "Cours: Partie 1" maps to
                                                        // "Cours: Partie 1.jpg".
                                                        imageName = videoAdapterVideoResp.getName();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    String imagePath = imageFile.getAbsolutePath() + "/" + imageName + ".jpg";
                                                    File deleteImageFile = new File(imagePath);
                                                    if (deleteImageFile.exists()) {
                                                        deleteImageFile.delete();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                .setNegativeButton(videoAdapterContext.getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();
                    }
                }
            });
        }
        // Long press starts selection mode; it is set on every bind because the captured positions
        // change when a view is recycled.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only items not yet downloaded can be selected; downloaded ones show a toast
                // instead.
                if (videoResponse.isOnline()) {
                    // Only the first long press in a mode selects anything, so exactly one child
                    // is added until showView resets the flag.
                    if (!videoAdapterIsLongPress) {
                        v.setBackgroundColor(videoAdapterContext.getResources().getColor(R.color.colorVideoItemSelectBackground));
                        // Appends to the group's existing list or creates one, so several groups
                        // can hold selections at once.
                        if (selectedIds.containsKey(listPosition)) {
                            List<String> idsList = selectedIds.get(listPosition);
                            idsList.add(String.valueOf(expandedListPosition));
                        } else {
                            List<String> idsList = new ArrayList<>();
                            if (selectedIds.get(listPosition) != null) {
                                idsList = selectedIds.get(listPosition);
                            }
                            idsList.add(String.valueOf(expandedListPosition));

                            selectedIds.put(listPosition, idsList);
                        }
                        // Sets the mode before notifying the listener, so any rebind the listener
                        // triggers already sees download controls as disabled.
                        videoAdapterIsLongPress = true;
                        itemClickListener.onChildLongClick();
                    }
                } else {
                    Toast.makeText(videoAdapterContext, R.string.alreadyDownloaded, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        // Plain clicks are forwarded with both positions; the listener decides what a click means.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onChildClick(v, listPosition, expandedListPosition);
            }
        });

        // The first child of a group asks for accessibility focus on every bind, not only the
        // first one.
        if (expandedListPosition == 0) {
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Throws if the map has no entry for this group position.
        return this.videoAdapterExpandableListDetail.get(listPosition).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return videoAdapterExpandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return videoAdapterExpandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) videoAdapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                convertView = layoutInflater.inflate(R.layout.list_group, null);
            }
        }
        if (convertView != null) {
            TextView listTitleTextView = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            LinearLayout linearHeader = (LinearLayout) convertView.findViewById(R.id.linear_header);
            listTitleTextView.setText(listTitle);
            int titleCount = getChildrenCount(listPosition);
            // Keeps only the night bits of uiMode so they can be compared with the UI_MODE_NIGHT
            // constants.
            lastUiMode = videoAdapterContext.getResources()
                    .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (lastUiMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    break;
                // In night mode only non-section headers get the bottom bar colour; a recycled
                // header keeps whatever background it already had.
                case Configuration.UI_MODE_NIGHT_YES:
                    if (!videoAdapterIsSection) {
                        linearHeader.setBackgroundColor(videoAdapterContext.getResources().getColor(R.color.bottomBarColor));
                    }
            }
            // Sections show the expanded style only when open and not empty, so an expanded group
            // with zero children still looks collapsed.
            if (videoAdapterIsSection) {
                if (isExpanded && titleCount > 0) {
                    listTitleTextView.setTextColor(videoAdapterContext.getResources().getColor(R.color.colorVideoItemSelectText));
                    /*Used to display Expand icon when the Sections is
                     * expanded and Collapse icon when the Sections is
                     * collapsed
                     */
                    listTitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
                    AccessibilityUtils.setAccessibilityExpandOrCollapse(listTitleTextView, listTitle, true);
                } else {
                    listTitleTextView.setTextColor(videoAdapterContext.getResources().getColor(R.color.colorVideoItemUnSelectText));
                    listTitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
                    AccessibilityUtils.setAccessibilityExpandOrCollapse(listTitleTextView, listTitle, false);

                }
            } else {
                ((ExpandableListView) parent).expandGroup(listPosition);
                // In non-section mode the group was just forced open, so no expand or collapse
                // icon is drawn.
                listTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // Group 0 takes accessibility focus once per adapter instance; later binds skip it.
        if (isFirstTimeAccessibility) {
            if (listPosition == 0) {
                isFirstTimeAccessibility = false;
                AccessibilityUtils.performAccessibility(convertView);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    public void hideView() {
        // Enters long-press mode without touching selectedIds; the effect shows at the next bind.
        videoAdapterIsLongPress = true;
    }

    public void showView() {
        // Leaves long-press mode but keeps selectedIds, so any clearing of selections has to
        // happen separately.
        videoAdapterIsLongPress = false;
    }

    /**
     * To call for the video custom policy key
     */
    private void callVideoKeyApi() {
        // The overlay stays visible until onError or a missing MP4 source hides it; the success
        // path passes control to VideoDownloadTask without hiding it here.
        videoAdapterBlockLayout.setVisibility(View.VISIBLE);
        getVideoUrl(videoAdapterStore.getString("videoAccId"),
                videoAdapterStore.getString("videoPolicyKey"));

    }

    /**
     * To call the brightcove api to get the video url.
     *
     * @param account
     * @param policyKey
     */
    private void getVideoUrl(String account, final String policyKey) {
        // The account id and policy key come from StorageUtil under videoAccId and videoPolicyKey,
        // so they must be stored before a download starts.
        Catalog catalog = new Catalog(new EventEmitterImpl(), account, policyKey);

        catalog.findVideoByID(videoAdapterVideoid, new VideoListener() {

            @Override
            public void onVideo(Video video) {
                String url, fullUrl;
                List<String> imageUrls = new ArrayList<>();
                List<String> urls = new ArrayList<>();
                // Only MP4 sources are considered; a video without them hides the overlay and
                // returns silently.
                SourceCollection collection = video.getSourceCollections().get(DeliveryType.MP4);
                if (collection == null) {
                    videoAdapterBlockLayout.setVisibility(View.GONE);
                    return;
                }
                Set sources = collection.getSources();
                /* int size to store the length of the object returned. */
                int size = sources.size();

                // Collects each source's size property; this needs every source to carry an
                // Integer size.
                List<Integer> list = new ArrayList<Integer>();
                for (int i = 0; i < size; i++) {
                    list.add((Integer) ((Source) sources.toArray()[i]).getProperties().get("size"));
                }
                // After sorting ascending, list.get(0) is the smallest size.
                Collections.sort(list);
                int index = 0;

                // Pick the source with the smallest size
                for (int i = 0; i < list.size(); i++) {
                    // Finds the first source whose size equals the minimum, in the same toArray
                    // order as the first loop; sizes 900, 300, 600 sort to 300, 600, 900 and
                    // select index 1.
                    if (list.get(0) == (Integer) ((Source) sources.toArray()[i]).getProperties().get("size")) {
                        index = i;
                        break;
                    }
                }

                url = ((Source) sources.toArray()[index]).getUrl();
                if (!url.startsWith("https")) {
                    fullUrl = "https" + url.substring(4);
                } else {
                    fullUrl = url;
                }

                // Still image URI from the video properties, upgraded to https the same way as the
                // video URL.
                String strImageUrl = video.getProperties().get("stillImageUri").toString();
                String fullImageUrl;
                if (!strImageUrl.startsWith("https")) {
                    fullImageUrl = "https" + strImageUrl.substring(4);
                } else {
                    fullImageUrl = strImageUrl;
                }

                // Single-element lists keep the fragment's batch signature; the item, its URL and
                // its image line up by index.
                urls.add(fullUrl);
                imageUrls.add(fullImageUrl);
                List<VideoResponse> videoResponses = new ArrayList<>();
                videoResponses.add(videoAdapterVideoResp);

                // The item passed is whatever was clicked last, since it is read from the shared
                // field when the callback runs.
                videoAdapterVideoFragment.VideoDownloadTask(videoResponses, urls, imageUrls);
            }

            @Override
            public void onError(String errors) {
                try {
                    // Hides the overlay first so the list is usable again whatever the error.
                    videoAdapterBlockLayout.setVisibility(View.GONE);
                    if (errors.contains("No data")) {
                        Context context = videoAdapterContext;
                    }
                    // For errors naming missing or invalid credentials, both stored values are
                    // cleared and a fresh pair is asked of the videokey API for the next tap.
                    if (errors.contains("missing") || errors.contains("invalid")) {
                        videoAdapterStore.setString("videoAccId", "");
                        videoAdapterStore.setString("videoPolicyKey", "");
                        VideoUtils.getVideoAccId(videoAdapterContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
