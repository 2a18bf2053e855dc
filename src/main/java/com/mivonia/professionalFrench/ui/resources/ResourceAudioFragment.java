/*
 * Lists the audio resources from a downloaded audio.json in an expandable list grouped by tag, and
 * opens a detail screen for a chosen mp3. onCreateView looks up the views and fills the spinner,
 * then parses the JSON into mResAudioMediaList, marks entries whose mp3 is already stored, and
 * builds the groups in setListView. The spinner runs setListView again whenever its choice
 * changes. A child click copies the stored mp3 into a Temp folder under the external files
 * directory and pushes a detail fragment, keeping its bundle so the next button can reopen it. The
 * toolbar title is saved in onAttach, set to the audio title in onResume, and chosen again in
 * onDetach from the "Home" value kept in StorageUtil.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.resources.adapter.ResourceImageAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class ResourceAudioFragment extends BaseFragment implements View.OnClickListener {

    View mResAudioRootView;
    private ExpandableListView mResAudioListView;
    private TextView mResAudioTextView;
    private Spinner mResAudioTopSpinner;
    private ImageView mResAudioIvBmNxt, mResAudioIvBmPrevious, mResAudioIvLcAbout;
    MediaPlayer mediaPlayer;
    private StorageUtil mStore;
    private List<MediaResponse> mResAudioMediaList;
    /**
     * Toolbar title read in onAttach, before this screen changes it; onDetach compares it with the
     * resources and about titles to decide which title to restore.
     */
    private String mResAudioParentTitle = "";
    /**
     * Set to "AboutHomeFragment" once the about button has been used and otherwise empty; the next
     * button uses it to reopen About when no audio detail is pending.
     */
    private String mResAudioNxtFrag = "";
    private List<String> mResAudioSpinnerValue = new ArrayList<>();
    /**
     * Children of each group, keyed by group index 0..n-1 in the same sorted order as the headers
     * given to the adapter, so a child click's group position maps straight back to its list;
     * rebuilt on every setListView call.
     */
    private HashMap<Integer, List<MediaResponse>> mChildList;
    /**
     * Arguments of the last opened audio detail; while non-null the next button reopens that
     * detail, and the about button sets it back to null.
     */
    private Bundle mResAudioNxtFragBundle = null;

    public ResourceAudioFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initialization must run before getAudioList, because setListView reads
        // the spinner selection and the list view that initialization looks up and fills;
        // listeners are attached last.
        mResAudioRootView = inflater.inflate(R.layout.resource_audio_list, container, false);
        initialization();
        getAudioList();
        setOnClickListener();
        return mResAudioRootView;
    }

    private void initialization() {
        mResAudioListView = mResAudioRootView.findViewById(R.id.mIalListView);
        mResAudioTopSpinner = mResAudioRootView.findViewById(R.id.tvTitle);
        // The toolbar title view belongs to the activity layout, so it is looked up there rather
        // than in this fragment's root view.
        mResAudioTextView = getActivity().findViewById(R.id.toolbartext);
        mResAudioIvBmNxt = mResAudioRootView.findViewById(R.id.mIvBmbNext);
        mResAudioIvBmPrevious = mResAudioRootView.findViewById(R.id.mIvBmbPrevious);
        mResAudioIvLcAbout = mResAudioRootView.findViewById(R.id.mIvLcAbout);

        setAppBarText(R.string.audio);

        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        mResAudioIvLcAbout.setOnClickListener(this);
        mResAudioIvBmNxt.setOnClickListener(this);
        mResAudioIvBmPrevious.setOnClickListener(this);

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);

        // Clearing first keeps a recreated view from showing the two choices twice; index 0 is "by
        // section", which is the spinner's first selection and so the first grouping shown.
        mResAudioSpinnerValue.clear();
        mResAudioSpinnerValue.add(getString(R.string.by_section));
        mResAudioSpinnerValue.add(getString(R.string.by_name));
        createSpinner(mResAudioTopSpinner, mResAudioSpinnerValue);
    }

    private void getAudioList() {
        try {
            // The JSON is read from <files dir>/MSDProfessionalFR/Json/audio.json; if the
            // MSDProfessionalFR folder is missing the back stack is popped to leave this screen.
            File dir = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            if (!dir.exists()) {
                getFragmentManager().popBackStack();
            }

            dir = new File(dir.getAbsolutePath(), "Json");
            String json = HomeActivity.readFile(new File(dir.getAbsolutePath(), "audio.json").getAbsolutePath());
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<MediaResponse> type at
            // runtime, so Gson builds MediaResponse objects instead of plain maps.
            Type type = new TypeToken<List<MediaResponse>>() {
            }.getType();
            mResAudioMediaList = gson.fromJson(json, type);
            // Audio Exist or not
            checkAudioExist(mResAudioMediaList);
            setListView();
        } catch (Exception e) {
            // Any failure while reading, parsing or building the list is only logged, leaving the
            // list view without a new adapter.
            Log.w("EXCEPTION", e);
        }
    }

    // Use To check Audio file Exist or not
    private void checkAudioExist(List<MediaResponse> audIoList) {
        // Get the list store audio
        ArrayList<String> dir = getFileNames(ProfessionalApplication.getFilesDirectory().toString());
        // Each entry whose title plus ".mp3" equals the name of an .mp3 file in the top level of
        // the files directory gets isOnline set to false; for example title "Heart Sounds" matches
        // "Heart Sounds.mp3". Unmatched entries keep their parsed value, and a null list is
        // skipped.
        if (audIoList != null) {
            for (int i = 0; i < audIoList.size(); i++) {
                if (dir.contains(audIoList.get(i).getTitle() + ".mp3")) {
                    audIoList.get(i).setIsOnline(false);
                }
            }
        }
    }

    private void setOnClickListener() {
        mResAudioListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1, int grpPos, int childPos, long arg4) {
                // The group position indexes mChildList directly because groups were stored under
                // 0..n-1 in header order.
                MediaResponse mediaResponse = mChildList.get(grpPos).get(childPos);
                try {
                    // Only an extension of exactly "mp3" is played; anything else shows the
                    // unable-to-play dialog. A null extension throws and reaches the catch below.
                    if (mediaResponse.getExtension().equals("mp3")) {
                        File dir = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        String audioURLpath = mediaResponse.getUrl();
                        // The file name starts at the tilde, which is kept: a url
                        // "media/x~intro.mp3" gives "~intro.mp3". With no "~", indexOf returns -1,
                        // substring throws, and the catch shows the file-not-found toast.
                        String audioName = audioURLpath.substring(audioURLpath.indexOf("~"), audioURLpath.length());

                        String path = dir.getAbsolutePath() + "/" + audioName;
                        File sourcedir = new File(path);
                        // The copy goes to <external files dir>/Temp/<audioName>; requireNonNull
                        // turns a missing external directory into an exception handled by the
                        // catch below.
                        String mAudiosPath = Objects.requireNonNull(mResAudioRootView.getContext().getExternalFilesDir(null)).getAbsolutePath();

                        String destDir = mAudiosPath + "/Temp/" + audioName;
                        // isrequestPermission returns true, so this branch runs on every mp3
                        // click.
                        if (isrequestPermission()) {
                            // Copying comes before the bundle is built, so a missing source file
                            // throws before any detail fragment is added and the user sees the
                            // file-not-found toast instead.
                            FileUtils.copyFile(sourcedir, new File(destDir));
                            Bundle bundle = new Bundle();
                            bundle.putString("audioName", mediaResponse.getTitle());
                            bundle.putString("audioPath", destDir);
                            bundle.putString("description", mediaResponse.getDescription());
                            bundle.putString("Clicked", "AudioClicked");

                            // "Home" becomes "HomePage", which matches none of onDetach's
                            // branches, so onDetach then falls back to a title-based choice.
                            mStore.setString("HomeFav", "HomeFav");
                            mStore.setString("Home", "HomePage");

                            ResourceAudioDetailFragment fragment = new ResourceAudioDetailFragment();
                            mResAudioNxtFragBundle = bundle;
                            fragment.setArguments(bundle);
                            addFragment(fragment, null, "Audio");
                            // Showing the next button lets the user reopen this same detail later
                            // through mResAudioNxtFragBundle.
                            mResAudioIvBmNxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AlertDialog.Builder alertDalog = new AlertDialog.Builder(getActivity());
                        // Setting Dialog Title
                        alertDalog.setTitle(R.string.unableToPlay);
                        // Setting OK Button
                        alertDalog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Showing Alert Message
                        alertDalog.create().show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every failure in the click path ends here: the stack trace is printed and a
                    // file-not-found toast is shown.
                    Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
                }
                // Returning false means this listener does not mark the child click as handled.
                return false;
            }
        });

        mResAudioTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Each new spinner choice rebuilds the headers and groups and replaces the
                // adapter.
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    // Set ListView of Resource Audio
    @SuppressLint("UseSparseArrays")
    private void setListView() {
        // Tag is header and title is child
        String selectedItem = mResAudioTopSpinner.getSelectedItem().toString();
        if (mResAudioMediaList != null) {
            // The two branches build the same headers and groups and differ only in the flag
            // passed to ResourceImageAdapter: false for by name, true for by section.
            if (selectedItem.equals(getString(R.string.by_name))) {
                List<String> audioHeader = new ArrayList<>();
                int i = 0;
                mChildList = new HashMap<>();
                for (MediaResponse audioList : mResAudioMediaList) {
                    // Every distinct piece of a "|"-separated tag becomes a header in first-seen
                    // order, compared with exact case; null or empty tags add no header.
                    if (audioList.getTag() != null && !audioList.getTag().isEmpty()) {
                        if (audioList.getTag().contains("|")) {
                            Iterable<String> itr = Lists.newArrayList(Splitter.on("|").split(audioList.getTag()));
                            for (String str : itr) {
                                if (!audioHeader.contains(str)) {
                                    audioHeader.add(str);
                                }
                            }
                        } else {
                            if (!audioHeader.contains(audioList.getTag())) {
                                audioHeader.add(audioList.getTag());
                            }
                        }
                    }
                }

                if (audioHeader.size() != 0) {
                    // Sorting ignores case, but "Renal" and "renal" stay two separate headers,
                    // kept in first-seen order because Collections.sort is stable.
                    Collections.sort(audioHeader, String.CASE_INSENSITIVE_ORDER);
                    for (String str : audioHeader) {
                        List<MediaResponse> audioByTag = new ArrayList<>();
                        for (MediaResponse audioList1 : mResAudioMediaList) {
                            // An entry joins the group of each section named in its "|"-separated tag.
                            if (audioList1.getTag() != null && Lists.newArrayList(Splitter.on("|").split(audioList1.getTag())).contains(str)) {
                                audioByTag.add(audioList1);
                            }
                        }
                        // Example: tags "Cardio|Renal" and "Cardio" give headers Cardio, Renal;
                        // group 0 holds both entries and group 1 only the first, so one entry can
                        // appear under several headers.
                        mChildList.put(i, audioByTag);
                        i++;
                    }
                }
                // With no tags at all the adapter receives an empty header list and an empty map.
                ResourceImageAdapter adapter = new ResourceImageAdapter(getActivity(), audioHeader, mChildList, false);
                mResAudioListView.setAdapter(adapter);
            } else if (selectedItem.equals(getString(R.string.by_section))) {
                List<String> audioHeader = new ArrayList<>();
                int i = 0;
                mChildList = new HashMap<>();
                if (mResAudioMediaList != null) {

                    for (MediaResponse audioList : mResAudioMediaList) {
                        if (audioList.getTag() != null && !audioList.getTag().isEmpty()) {
                            if (audioList.getTag().contains("|")) {
                                Iterable<String> itr = Lists.newArrayList(Splitter.on("|").split(audioList.getTag()));
                                for (String str : itr) {
                                    if (!audioHeader.contains(str)) {
                                        audioHeader.add(str);
                                    }
                                }
                            } else {
                                if (!audioHeader.contains(audioList.getTag())) {
                                    audioHeader.add(audioList.getTag());
                                }
                            }
                        }
                    }

                    if (audioHeader.size() != 0) {
                        Collections.sort(audioHeader, String.CASE_INSENSITIVE_ORDER);
                        for (String str : audioHeader) {
                            List<MediaResponse> audioByTag = new ArrayList<>();
                            for (MediaResponse audioList1 : mResAudioMediaList) {
                                if (audioList1.getTag() != null && Lists.newArrayList(Splitter.on("|").split(audioList1.getTag())).contains(str)) {
                                    audioByTag.add(audioList1);
                                }
                            }
                            mChildList.put(i, audioByTag);
                            i++;
                        }
                    }
                    // The same grouping as the by-name branch, passed to the adapter with the flag
                    // set to true.
                    ResourceImageAdapter adapter = new ResourceImageAdapter(getActivity(), audioHeader, mChildList, true);
                    mResAudioListView.setAdapter(adapter);
                }
            }
        }

    }

    // used to create spinner data
    private void createSpinner(Spinner spinner, List<String> stringValue) {
        try {
            // One layout serves both the closed spinner and its dropdown rows; if this fails the
            // error is only logged and the spinner keeps no adapter.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_custom_dropdown, stringValue);
            adapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Creates the folder if it is missing, then collects the names of its direct children ending
     * in ".mp3", without descending into subfolders. Returns null when the folder exists and is
     * empty, an empty list when listFiles returns null, and otherwise the matching names, which
     * may also be an empty list.
     */
    public ArrayList<String> getFileNames(String fileName) {
        File foldername = new File(fileName);
        foldername.mkdirs();
        File[] filelist = foldername.listFiles();
        ArrayList<String> storeNames = new ArrayList<>();
        if (filelist != null) {
            if (filelist.length == 0) {
                return null;
            } else {
                for (int i = 0; i < filelist.length; i++) {
                    if (filelist[i].getName().endsWith(".mp3")) {
                        storeNames.add(filelist[i].getName());
                    }
                }
            }
        }
        return storeNames;
    }

    private boolean isrequestPermission() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop is called only while playback is running; a null or idle player is left alone.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same guard as onPause, repeated for the case where the fragment is destroyed without
        // pausing first.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // onAttach runs before onCreateView and onResume, so the toolbar still shows the
            // previous screen's title here; saving it lets onDetach restore it. A failure is only
            // logged and leaves the saved title empty.
            mResAudioTextView = activity.findViewById(R.id.toolbartext);
            mResAudioParentTitle = mResAudioTextView.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // When the "AboutClicked" flag is set, the next button is shown again, the flag is
            // cleared, and the title becomes the audio title if the parent was the resources
            // screen, or the saved parent title otherwise.
            if (mStore.getBoolean("AboutClicked")) {
                mResAudioIvBmNxt.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (mResAudioParentTitle.equalsIgnoreCase(getString(R.string.resources))) {
                    setAppBarText(getString(R.string.audio));
                } else {
                    setAppBarText(mResAudioParentTitle);
                }
            } else {
                // Both chains below map the same eleven "Home" values, matched ignoring case, to
                // titles and differ only in their fallback: the saved parent title when it is
                // non-empty and not the about title, and the resources title otherwise. For
                // example, after a child click "Home" is "HomePage", so a parent titled
                // "Resources" gets "Resources" back through the fallback.
                if (!mResAudioParentTitle.equalsIgnoreCase("") && !mResAudioParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                    if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                        setAppBarText(R.string.videos);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                        setAppBarText(R.string.resources);
                    } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                        setAppBarText(R.string.news_commentary);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                        setAppBarText(R.string.setting);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                        setAppBarText(R.string.favourites);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                        setAppBarText(R.string.clinical_calculators);
                    } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                        setAppBarText(R.string.medical_topics);
                    } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                        setAppBarText(R.string.about_the_merck_manuals);
                    } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                        setAppBarText(R.string.other_languages);
                    } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                        setAppBarText(R.string.faq);
                    } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                        setAppBarText(R.string.sync_now);
                    } else {
                        setAppBarText(mResAudioParentTitle);
                    }
                } else {

                    if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                        setAppBarText(R.string.videos);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                        setAppBarText(R.string.resources);
                    } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                        setAppBarText(R.string.news_commentary);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                        setAppBarText(R.string.favourites);
                    } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                        setAppBarText(R.string.other_languages);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                        setAppBarText(R.string.setting);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                        setAppBarText(R.string.clinical_calculators);
                    } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                        setAppBarText(R.string.medical_topics);
                    } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                        setAppBarText(R.string.about_the_merck_manuals);
                    } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                        setAppBarText(R.string.faq);
                    } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                        setAppBarText(R.string.sync_now);
                    } else {
                        setAppBarText(getString(R.string.resources));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while choosing the title is printed and the toolbar keeps whatever it
            // showed.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar view is looked up again from the current activity, then the audio title
            // replaces whatever title an overlaid fragment left.
            mResAudioTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.audio);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mResAudioIvLcAbout) {
            // Clearing the pending detail makes the next button lead to About rather than back to
            // an audio detail.
            mResAudioNxtFragBundle = null;
            Bundle bundle = new Bundle();
            // The bundle takes the value from before this click: the first tap sends an empty
            // string, later taps send "AboutHomeFragment".
            bundle.putString("nextFragment", mResAudioNxtFrag);
            AboutHomeFragment fragment = new AboutHomeFragment();
            mResAudioNxtFrag = "AboutHomeFragment";
            fragment.setArguments(bundle);
            addFragment(fragment, "AboutHomeFragment", "homeFragment1");
            mResAudioIvBmNxt.setVisibility(View.VISIBLE);
        } else if (v == mResAudioIvBmNxt) {
            // The next button prefers the last audio detail; without one it reopens About only if
            // About was the last target, and otherwise does nothing.
            if (mResAudioNxtFragBundle != null) {

                ResourceAudioDetailFragment fragment = new ResourceAudioDetailFragment();
                fragment.setArguments(mResAudioNxtFragBundle);
                addFragment(fragment, null, "imageResFragment");

            } else {
                if (mResAudioNxtFrag.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", mResAudioNxtFrag);
                    AboutHomeFragment fragment = new AboutHomeFragment();
                    fragment.setArguments(bundle);
                    addFragment(fragment, "AboutHomeFragment", "resourceImageDetail");

                }
            }
        } else if (v == mResAudioIvBmPrevious) {
            // Back is triggered only when the back stack has entries, so at the root this button
            // does nothing.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().onBackPressed();
            }
        }
    }
}
