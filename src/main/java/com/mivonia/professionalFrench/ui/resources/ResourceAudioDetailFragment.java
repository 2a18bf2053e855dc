/*
 * Shows one audio resource: its title, an optional HTML description, and a list of related topic
 * locations read from a local audio.json. The screen also opens the audio file in an external
 * player and toggles the item in the stored resource favorites and medical-topic shortcuts.
 * Favorites live as three parallel string lists (category, name, path) in StorageUtil. The lists
 * are loaded in onCreateView and written back only from onClick. The toolbar title is captured in
 * onAttach before this screen replaces it, and onDetach restores a title chosen from the stored
 * "Home" and related navigation keys.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.analytics.AnalyticsUtils;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.TopicLocations;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceAudioDetailFragment extends BaseFragment implements View.OnClickListener {
    private TextView mResAudioDetText;
    /**
     * The strings default to empty so equalsIgnoreCase checks and string concatenation on them
     * start from a known value; the audio name and path are later replaced by the fragment
     * arguments. The parent title holds the toolbar text seen in onAttach. The next-fragment value
     * is set only by the about icon. The unfavorite category keeps the removed entry's category so
     * it can be re-added.
     */
    private String mResAudioDetParentTitle = "", mResAudioDetPath = "", mResAudioDetAudioName = "", mResAudioDetNxtFrag = "",
            mResAudioDetCategoryUnfavorite = "";
    private ImageView mResAudioDetIvRidAudio, mResAudioDetIvBmNext, mResAudioDetIvBmFavorite, mResAudioDetIvBmPrevious, mResAudioDetIvLcAbout;
    private StorageUtil mResAudioDetStore;
    /**
     * The favorite lists (category, topic, url) are parallel and always changed together at the
     * same index. The same holds for the four shortcut lists (topic, url, section, chapter).
     */
    private List<String> mResAudioDetFavResCategoryList, mResAudioDetFavResTopicList, mResAudioDetShortcutTopicList, mResAudioDetShortcutChapList, mResAudioDetFavResUrlList, mResAudioDetShortcutUrlList, mResAudioDetShortcutSecList;
    /**
     * True while the current audio sits in the in-memory favorite lists but those lists have not
     * yet been persisted; the next favorite tap then saves them instead of removing the entry.
     */
    private boolean mResAudioDetAdded = false;
    RecyclerView locationRecyclerView;
    MediaPlayer mResAudioDetMediaPlayer;
    LinearLayout mLocationLinear;
    List<TopicLocations> multiLocation;
    ArrayList<String> multiLocationCount,mutiLocationTopic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resource_audio_detail, container, false);
        try {
            // StorageUtil is obtained here, and every later store call in this method depends on
            // it; a failure is only logged.
            mResAudioDetText = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.audio);
            mResAudioDetStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        mResAudioDetPath = getArguments().getString("audioPath");
        String description = getArguments().getString("description");
        mResAudioDetAudioName = getArguments().getString("audioName");
         locationRecyclerView = view.findViewById(R.id.location_listview);
        mLocationLinear = view.findViewById(R.id.mLocationLinear);
        mResAudioDetIvRidAudio = view.findViewById(R.id.ivRidAudio);
        TextView mResAudioDetAboutAudio = view.findViewById(R.id.tvAudioDescription);
        mResAudioDetIvBmNext = view.findViewById(R.id.mIvBmbNext);
        mResAudioDetIvBmPrevious = view.findViewById(R.id.mIvBmbPrevious);
        mResAudioDetIvBmFavorite = view.findViewById(R.id.mIvBmbFavorite);
        mResAudioDetIvLcAbout = view.findViewById(R.id.mIvLcAbout);
        LinearLayout mResAudioDetLlAbout = view.findViewById(R.id.llDescription);
        TextView mResAudioDetAudioTitle = view.findViewById(R.id.Audiotitle);

        // The generic "audio" title set just above is immediately replaced by this item's name;
        // the parent title was already captured in onAttach.
        setAppBarText(mResAudioDetAudioName);
        mResAudioDetAudioTitle.setText(mResAudioDetAudioName);

        // Must run after mLocationLinear and locationRecyclerView are looked up, because it
        // toggles that panel and fills that list.
        getAudioList();
        AnalyticsUtils.getInstance().postEvents(getActivity(), "Resources_View", AnalyticsUtils.getInstance().getTitle(mResAudioDetAudioName), "Audio", "");
        mResAudioDetFavResCategoryList = mResAudioDetStore.getListString("resourceCategoryName_fav");
        mResAudioDetFavResTopicList = mResAudioDetStore.getListString("resourceTopicName_fav");
        mResAudioDetFavResUrlList = mResAudioDetStore.getListString("resourceTopicUrl_fav");
        // A new item is appended to the in-memory lists only, not saved, so one tap on the
        // favorite icon can persist it. The category is built as "<previous toolbar
        // title>/<description>", for example "Resources/Intro".
        if (mResAudioDetFavResTopicList.contains(mResAudioDetAudioName) == false) {
            mResAudioDetFavResTopicList.add(mResAudioDetAudioName);
            mResAudioDetAdded = true;
            mResAudioDetFavResUrlList.add(mResAudioDetPath);
            mResAudioDetFavResCategoryList.add(mResAudioDetParentTitle + "/" + description);
        } else {
            mResAudioDetIvBmFavorite.setImageResource(R.drawable.favoriteactive);
        }

        // Loaded so that unfavoriting can also drop the item from the shortcut lists at the
        // matching index.
        mResAudioDetShortcutTopicList = mResAudioDetStore.getListString("medicalTopicName_shortcuts");
        mResAudioDetShortcutUrlList = mResAudioDetStore.getListString("medicalTopicUrl_shortcuts");
        mResAudioDetShortcutSecList = mResAudioDetStore.getListString("medicalSectionName_shortcuts");
        mResAudioDetShortcutChapList = mResAudioDetStore.getListString("medicalChapterName_shortcuts");

        // With a null description the panel keeps its layout-defined visibility; an empty one
        // hides it; otherwise the text is rendered as HTML.
        if (description != null) {
            if (description.isEmpty() && description.equals("")) {
                mResAudioDetLlAbout.setVisibility(View.GONE);
            } else {
                mResAudioDetLlAbout.setVisibility(View.VISIBLE);
                mResAudioDetAboutAudio.setText(Html.fromHtml(description));
            }
        }

        mResAudioDetIvLcAbout.setOnClickListener(this);
        mResAudioDetIvBmFavorite.setOnClickListener(this);
        mResAudioDetIvRidAudio.setOnClickListener(this);
        mResAudioDetIvBmPrevious.setOnClickListener(this);
        mResAudioDetIvBmNext.setOnClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback only while the player exists and is playing; stop() is skipped in every
        // other case.
        if (mResAudioDetMediaPlayer != null && mResAudioDetMediaPlayer.isPlaying()) {
            mResAudioDetMediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mResAudioDetMediaPlayer != null && mResAudioDetMediaPlayer.isPlaying()) {
            mResAudioDetMediaPlayer.stop();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mResAudioDetText = activity.findViewById(R.id.toolbartext);
            mResAudioDetParentTitle = mResAudioDetText.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // A pending about-screen flag takes priority: it is cleared and the title reverts to
            // the audio name, or to the parent title if the name is null.
            if (mResAudioDetStore.getBoolean("AboutClicked")) {
                mResAudioDetIvBmNext.setVisibility(View.VISIBLE);
                mResAudioDetStore.setBoolean("AboutClicked", false);
                if (mResAudioDetAudioName != null)
                    setAppBarText(mResAudioDetAudioName);
                else
                    setAppBarText(mResAudioDetParentTitle);
            } else if ((!mResAudioDetParentTitle.equalsIgnoreCase("")) && (!mResAudioDetParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))) {
                if (mResAudioDetStore.getString("Home").equalsIgnoreCase("Videos"))
                    setAppBarText(R.string.videos);
                else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("Settings"))
                    setAppBarText(R.string.setting);
                else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("Resources"))
                    setAppBarText(R.string.resources);
                else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("News"))
                    setAppBarText(R.string.news_commentary);
                else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("Favorites"))
                    setAppBarText(R.string.favourites);
                else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("Calculator"))
                    setAppBarText(R.string.clinical_calculators);
                else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                    setAppBarText(R.string.medical_topics);
                else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("About"))
                    setAppBarText(R.string.about_the_merck_manuals);
                else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("AppsList"))
                    setAppBarText(R.string.other_languages);
                else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("FAQ"))
                    setAppBarText(R.string.faq);
                else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("SyncNow"))
                    setAppBarText(R.string.sync_now);
                else if (mResAudioDetStore.getString("ResourceClicked").equalsIgnoreCase("ResAudio")) {
                    setAppBarText(getString(R.string.audio));
                    mResAudioDetStore.setString("ResourceClicked", "Resource");
                } else
                    setAppBarText(mResAudioDetParentTitle);
            } else if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked").equalsIgnoreCase("AudioClicked")) {
                setAppBarText(getString(R.string.audio));
            } else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("Videos")) {
                setAppBarText(R.string.videos);
            } else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("Resources")) {
                setAppBarText(R.string.resources);
            } else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("News")) {
                setAppBarText(R.string.news_commentary);
            } else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("Settings")) {
                setAppBarText(R.string.setting);
            } else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("Favorites"))
                setAppBarText(R.string.favourites);
            else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("AppsList"))
                setAppBarText(R.string.other_languages);
            else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("Calculator"))
                setAppBarText(R.string.clinical_calculators);
            else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                setAppBarText(R.string.medical_topics);
            else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("About"))
                setAppBarText(R.string.about_the_merck_manuals);
            else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("FAQ"))
                setAppBarText(R.string.faq);
            else if (mResAudioDetStore.getString("Home").equalsIgnoreCase("SyncNow"))
                setAppBarText(R.string.sync_now);
            else if (mResAudioDetStore.getString("HomeFav").equalsIgnoreCase("AudioFavorite"))
                setAppBarText(R.string.resources_fav);
            else if (mResAudioDetStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites"))
                setAppBarText(R.string.favourites);
            else
                setAppBarText(getString(R.string.audio));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar view is looked up again on each resume and the title reset to the item
            // name, since other screens may have changed it while this one was covered.
            mResAudioDetText = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(mResAudioDetAudioName);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Opens the about screen and passes the current next-fragment marker as its "nextFragment"
     * argument; the three-argument addFragment of the base class does the transaction.
     */
    public void addFragment(String tag, String from) {
        AboutHomeFragment abouthomefragmtnt = new AboutHomeFragment();
        Bundle args = new Bundle();
        args.putString("nextFragment", mResAudioDetNxtFrag);
        abouthomefragmtnt.setArguments(args);
        addFragment(abouthomefragmtnt, tag, from);
    }

    @Override
    public void onClick(View v) {
        if (v == mResAudioDetIvLcAbout) {
            // The marker is set before addFragment so the argument carries "AboutHomeFragment".
            // The next button reopens the about screen only while this marker is set.
            mResAudioDetNxtFrag = "AboutHomeFragment";
            addFragment("AboutHomeFragment", "homeFragment1");
            mResAudioDetIvBmNext.setVisibility(View.VISIBLE);
        } else if (v == mResAudioDetIvBmPrevious) {
            getActivity().onBackPressed();
        } else if (v == mResAudioDetIvBmNext) {
            if (mResAudioDetNxtFrag.equals("AboutHomeFragment")) {
                addFragment("AboutHomeFragment", "resourceImageDetail");
            }
        } else if (v == mResAudioDetIvRidAudio) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            File file = new File(mResAudioDetPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkURI = FileProvider.getUriForFile(getContext(), "com.mivonia.professionalFrench.provider", file);
                intent.setDataAndType(apkURI, "audio/*");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
            }
            startActivity(intent);
        } else if (v == mResAudioDetIvBmFavorite) {
            // The three quick favorite slots are read before any change so a slot naming this
            // audio can be cleared when it is unfavorited.
            Favorite1Items items1 = (Favorite1Items) mResAudioDetStore.getObject("Favorite1", Favorite1Items.class);
            Favorite1Items items2 = (Favorite1Items) mResAudioDetStore.getObject("Favorite2", Favorite1Items.class);
            Favorite1Items items3 = (Favorite1Items) mResAudioDetStore.getObject("Favorite3", Favorite1Items.class);
            // Every tap first persists the current in-memory lists. That saves a pending add, or
            // rewrites unchanged data before the removal below.
            mResAudioDetStore.putListString("resourceCategoryName_fav", mResAudioDetFavResCategoryList);
            mResAudioDetStore.putListString("resourceTopicName_fav", mResAudioDetFavResTopicList);
            mResAudioDetStore.putListString("resourceTopicUrl_fav", mResAudioDetFavResUrlList);
            mResAudioDetIvBmFavorite.setImageResource(R.drawable.favoriteactive);
            // A pending add has just been saved above, so the tap only clears the pending state.
            // Otherwise an already-saved entry is removed.
            if (mResAudioDetAdded) {
                mResAudioDetIvBmFavorite.setImageResource(R.drawable.favoriteactive);
                mResAudioDetAdded = false;
            } else if (mResAudioDetFavResTopicList.contains(mResAudioDetAudioName)) {
                int index = mResAudioDetFavResTopicList.indexOf(mResAudioDetAudioName);
                if (index != -1) {
                    // Each slot is cleared only when its stored name equals this entry's name
                    // exactly.
                    if (items1.getName() != null && items1.getName().equals(mResAudioDetFavResTopicList.get(index))) {
                        mResAudioDetStore.putObject("Favorite1", null);
                    }
                    if (items2.getName() != null && items2.getName().equals(mResAudioDetFavResTopicList.get(index))) {
                        mResAudioDetStore.putObject("Favorite2", null);
                    }
                    if (items3.getName() != null && items3.getName().equals(mResAudioDetFavResTopicList.get(index))) {
                        mResAudioDetStore.putObject("Favorite3", null);
                    }
                    // The category is kept before removal so the same entry can be re-added if the
                    // user taps again.
                    mResAudioDetCategoryUnfavorite = mResAudioDetFavResCategoryList.get(index);
                    mResAudioDetFavResCategoryList.remove(index);
                    mResAudioDetFavResTopicList.remove(index);
                    mResAudioDetFavResUrlList.remove(index);
                    mResAudioDetStore.putListString("resourceCategoryName_fav", mResAudioDetFavResCategoryList);
                    mResAudioDetStore.putListString("resourceTopicName_fav", mResAudioDetFavResTopicList);
                    mResAudioDetStore.putListString("resourceTopicUrl_fav", mResAudioDetFavResUrlList);
                    if (mResAudioDetShortcutTopicList != null && mResAudioDetShortcutTopicList.size() != 0) {
                        int shortIndex = mResAudioDetShortcutTopicList.indexOf(mResAudioDetAudioName);
                        if (shortIndex != -1) {
                            int pinnedCount = mResAudioDetStore.getInt("pinnedCount");
                            // Pinned shortcuts occupy the first pinnedCount positions, so removing
                            // one of them shrinks the count. For example, count 3 with index 1
                            // becomes 2, while index 4 leaves it at 3.
                            if (shortIndex < pinnedCount) {
                                mResAudioDetStore.setInt("pinnedCount", pinnedCount - 1);
                            }
                            mResAudioDetShortcutTopicList.remove(shortIndex);
                            mResAudioDetShortcutUrlList.remove(shortIndex);
                            mResAudioDetShortcutSecList.remove(shortIndex);
                            mResAudioDetShortcutChapList.remove(shortIndex);
                            mResAudioDetStore.putListString("medicalTopicUrl_shortcuts", mResAudioDetShortcutUrlList);
                            mResAudioDetStore.putListString("medicalTopicName_shortcuts", mResAudioDetShortcutTopicList);
                            mResAudioDetStore.putListString("medicalSectionName_shortcuts", mResAudioDetShortcutSecList);
                            mResAudioDetStore.putListString("medicalChapterName_shortcuts", mResAudioDetShortcutChapList);
                        }
                    }
                }
                // After the removal is saved, the entry is appended back to the in-memory lists
                // only and marked pending. The icon shows inactive, and a further tap persists it
                // again.
                mResAudioDetIvBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                mResAudioDetAdded = true;
                mResAudioDetFavResTopicList.add(mResAudioDetAudioName);
                mResAudioDetFavResUrlList.add(mResAudioDetPath);
                mResAudioDetFavResCategoryList.add(mResAudioDetCategoryUnfavorite);
            }
        }
    }

    /**
     * Reads filesDir/MSDProfessionalFR/Json/audio.json, parses it with Gson into a MediaResponse
     * list, and finds the entry whose title matches the audio name ignoring case.
     */
    private void getAudioList() {
        try {
            File file = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            File jsonFile = new File(file.getAbsolutePath(), "Json");
            File JsonFile = new File(jsonFile.getAbsolutePath(), "audio.json");
            // When the data directory is missing, the screen asks to pop the back stack, but the
            // read below still runs, and any failure is caught and printed.
            if (!file.exists()) {
                getFragmentManager().popBackStack();
            }
            String jsonStr = HomeActivity.readFile(JsonFile.getAbsolutePath());
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<MediaResponse> type that
            // Gson needs at runtime.
            List<MediaResponse> objectList = gson.fromJson(jsonStr, new TypeToken<List<MediaResponse>>() {
            }.getType());
            if (objectList != null) {
                for (int i = 0; i < objectList.size(); i++) {
                    MediaResponse response = objectList.get(i);
                    // Each matching entry sets the location panel's visibility, so if several
                    // titles match, the last one decides what is shown.
                    if (mResAudioDetAudioName.equalsIgnoreCase(response.getTitle())) {

                        if ((response.getTopicLocations() != null)) {
                            mLocationLinear.setVisibility(View.VISIBLE);
                            setListView(response.getTopicLocations());
                        }
                          else {
                              mLocationLinear.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits the locations into two lists at the same index, topic names and topic ids, and hands
     * both to the adapter; a null list gives an empty adapter.
     */
    private void setListView(List<TopicLocations> topicLocations) {
        multiLocation =new ArrayList<>();
        multiLocationCount =new ArrayList<>();
        mutiLocationTopic =new ArrayList<>();
        multiLocation=topicLocations;
        if (multiLocation != null) {
            for (int i = 0; i < multiLocation.size(); i++) {
                multiLocationCount.add(multiLocation.get(i).getTopicName());
                mutiLocationTopic.add(multiLocation.get(i).getTopicId());
            }

        }

        callRecyclerAdapter(multiLocationCount,mutiLocationTopic);
    }

    private void callRecyclerAdapter(ArrayList<String> locationData, ArrayList<String> topicUrl) {

        RecyclerLocationAdapter adapter = new RecyclerLocationAdapter(getActivity(), locationData,topicUrl);
        // Fixed size is declared because list content does not resize the RecyclerView; a new
        // adapter replaces any earlier one on each call.
        locationRecyclerView.setHasFixedSize(true);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationRecyclerView.setAdapter(adapter);
    }
}
