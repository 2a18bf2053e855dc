/*
 * Shows a list of images read from a local images.json file, grouped by tag and browsable through
 * an expandable list. A spinner switches between two groupings: "by name" uses each whole tag
 * string as a group, and "by section" splits tags on "|" so one image can appear under several
 * groups. setListView rebuilds both the group titles and mChildList, and the child-click handler
 * later reads mChildList by group and child position. The fragment also keeps the toolbar title in
 * step with navigation: it saves the title on attach, sets it to the images title on create and
 * resume, and restores a title on detach from values in StorageUtil. Next, previous and about
 * buttons move between the image detail screen, the about screen and the back stack.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResourceImageFragment extends BaseFragment implements View.OnClickListener {

    private ExpandableListView mResImgListView;

    private Spinner mResImgTopSpinner;

    /**
     * Labels for the spinner's two options; cleared and refilled in initialization so a recreated
     * view doesn't collect duplicate entries.
     */
    private List<String> mResImgSpinnerVal = new ArrayList<>();
    /**
     * Parsed contents of images.json; null until parsing succeeds, and setListView does nothing
     * while it is null.
     */
    private List<MediaResponse> mResImgMediaList;
    /**
     * Maps a group position to that group's images. Keys run 0, 1, 2… in the same order as the
     * sorted group titles given to the adapter, so a position from the list view can be used
     * directly as a key.
     */
    private HashMap<Integer, List<MediaResponse>> mChildList;

    View mResImgRootView;
    private TextView mResImgTxt;
    private ImageView mResImgIvBmNext;

    private StorageUtil mStore;

    ImageView mResImgIvBmPrevious, mResImgIvLcAbout;

    /**
     * The parent title is the toolbar text captured in onAttach. The next-fragment value records
     * whether the about screen was the last one opened from here, so the next button can reopen
     * it.
     */
    private String mResImgParentTitle = "", mResImgNxtFrag = "";
    /**
     * Arguments of the last opened image detail; the next button reopens that detail while this is
     * set, and the about button clears it.
     */
    private Bundle mResImgNxtFragBundle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mResImgRootView = inflater.inflate(R.layout.resource_image_list, container,
                false);
        // Views and the spinner adapter must exist before getImageList runs, because setListView
        // reads the spinner's selected item.
        initialization();
        setonClickListener();
        getImageList();
        return mResImgRootView;
    }

    private void initialization() {
        mResImgListView = mResImgRootView.findViewById(R.id.mIrlListView);
        mResImgTopSpinner = mResImgRootView.findViewById(R.id.tvTitle);
        mResImgIvBmNext = mResImgRootView.findViewById(R.id.mIvBmbNext);
        mResImgIvBmPrevious = mResImgRootView.findViewById(R.id.mIvBmbPrevious);
        mResImgIvLcAbout = mResImgRootView.findViewById(R.id.mIvLcAbout);
        // Preference store shared with other screens; keys such as "Home" and "AboutClicked"
        // written here or elsewhere decide which title onDetach restores.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        mResImgTxt = getActivity().findViewById(R.id.toolbartext);

        mResImgSpinnerVal.clear();
        mResImgSpinnerVal.add(getString(R.string.by_section));
        mResImgSpinnerVal.add(getString(R.string.by_name));
        createSpinner(mResImgTopSpinner, mResImgSpinnerVal);
        mResImgIvLcAbout.setOnClickListener(this);
        mResImgIvBmNext.setOnClickListener(this);
        mResImgIvBmPrevious.setOnClickListener(this);
    }

    private void getImageList() {
        try {
            mResImgTxt = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.images);
            String json;
            // Path is filesDirectory/MSDProfessionalFR/Json/images.json.
            File mMSDPFolder = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            if (!mMSDPFolder.exists()) {
                // Popping the back stack doesn't stop this method; reading and parsing still run,
                // and any exception they throw is only logged.
                getFragmentManager().popBackStack();
            }
            File mJsonFolder = new File(mMSDPFolder.getAbsolutePath(), "Json");
            File mediaJsonFile = new File(mJsonFolder.getAbsolutePath(), "images.json");
            json = HomeActivity.readFile(mediaJsonFile.getAbsolutePath());
            // The TypeToken keeps the generic element type so Gson builds MediaResponse objects
            // rather than plain maps.
            mResImgMediaList = new Gson().fromJson(json, new TypeToken<List<MediaResponse>>() {
            }.getType());
            setListView();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    private void createSpinner(Spinner spinner, List<String> list) {
        try {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>
                    (getActivity(), R.layout.spinner_custom_dropdown, list);
            // The same layout serves the closed spinner and its drop-down rows.
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
            spinner.setAdapter(spinnerArrayAdapter);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so the text read here is still the previous screen's
        // title, before setAppBarText replaces it with the images title.
        super.onAttach(activity);
        try {
            mResImgTxt = activity.findViewById(R.id.toolbartext);
            mResImgParentTitle = mResImgTxt.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Restores the toolbar title when this screen leaves. If about was not just clicked,
            // the stored "Home" value chooses a known section title; a value that matches none of
            // them, such as the "HomePage" written on an image click, falls through to the final
            // else.
            if (!mStore.getBoolean("AboutClicked")) {
                // The two branches differ only in the fallback: a saved parent title that is
                // non-empty and is not the about title is restored, and otherwise the resources
                // title is used.
                if (!mResImgParentTitle.equalsIgnoreCase("") && !mResImgParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {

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
                    } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                        setAppBarText(R.string.other_languages);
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
                        setAppBarText(mResImgParentTitle);
                    }
                } else {
                    if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                        setAppBarText(R.string.videos);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                        setAppBarText(R.string.resources);
                    } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                        setAppBarText(R.string.news_commentary);
                    } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                        setAppBarText(R.string.other_languages);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                        setAppBarText(R.string.favourites);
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
            } else {
                // The about flag is used once and reset here. A parent title of "Resources" means
                // this screen was opened from resources, so the images title is kept.
                mStore.setBoolean("AboutClicked", false);
                if (mResImgParentTitle.equalsIgnoreCase(getString(R.string.resources))) {
                    setAppBarText(getString(R.string.images));
                } else {
                    setAppBarText(mResImgParentTitle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mResImgTxt = getActivity().findViewById(R.id.toolbartext);
            // Reapplies the images title on return from a detail or about screen, which may have
            // changed the shared toolbar text.
            setAppBarText(R.string.images);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Attaches the bundle as the fragment's arguments, then hands off to the three-argument
     * addFragment overload inherited from BaseFragment.
     */
    public void addFragment(Fragment mFragment, Bundle mBundle, String mBackStack, String mTag) {
        mFragment.setArguments(mBundle);
        addFragment(mFragment, mBackStack, mTag);
    }

    private void setonClickListener() {
        mResImgListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                // Group and child positions index mChildList directly, which relies on mChildList
                // matching the adapter currently shown.
                final MediaResponse mediaResponse = mChildList.get(groupPosition).get(childPosition);
                ResourceImageDetail mResImgDetail = new ResourceImageDetail();
                if (mResImgMediaList != null && mResImgMediaList.size() != 0) {
                    Bundle mResImgBundle = new Bundle();
                    // These stored values are read by other screens; "Home" set to "HomePage" also
                    // makes onDetach take its fallback title.
                    mStore.setString("HomeFav", "HomeFav");
                    mStore.setString("Home", "HomePage");
                    mResImgBundle.putSerializable("mediaResponse", mediaResponse);
                    mResImgBundle.putString("Clicked", "ImagesClicked");
                    mStore.setString("HeaderName", mediaResponse.getTitle());
                    mResImgDetail.setArguments(mResImgBundle);
                    // Saved so the next button can reopen this same image later without another
                    // list click.
                    mResImgNxtFragBundle = mResImgBundle;
                    addFragment(mResImgDetail, null, "imageResFragment");
                    mResImgIvBmNext.setVisibility(View.VISIBLE);
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });
        mResImgTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any spinner change rebuilds the groups from the already-parsed list; the JSON
                // file is not read again.
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    @SuppressLint("UseSparseArrays")
    private void setListView() {
        // The selected label is compared with the two string resources, so the spinner entries and
        // these resources must stay identical.
        String mSelectedVal = mResImgTopSpinner.getSelectedItem().toString();
        String mValue;
        int mIndex = 0;
        if (mResImgMediaList != null) {
            // By name: each distinct whole tag is one group, so "heart|Lung" is its own group and
            // is not split. Images with a null tag belong to no group, because no title equals
            // null.
            if (mSelectedVal.equals(getString(R.string.by_name))) {
                List<String> mMediaValueList = new ArrayList<>();
                mChildList = new HashMap<>();
                for (MediaResponse mResImages : mResImgMediaList) {
                    mValue = mResImages.getTag();
                    if (mValue != null && !mMediaValueList.contains(mValue)) {
                        mMediaValueList.add(mValue);
                    }
                }
                if (mMediaValueList.size() != 0) {
                    // Case-insensitive sort. Example: tags "Lung", "heart|Lung", "Heart" sort to
                    // "Heart", "heart|Lung", "Lung", and positions 0, 1, 2 become the mChildList
                    // keys.
                    Collections.sort(mMediaValueList, String.CASE_INSENSITIVE_ORDER);
                    int mIntIndex = 0;
                    String mTitle;
                    for (String mImage : mMediaValueList) {
                        List<MediaResponse> mMediaResImage = new ArrayList<>();
                        for (MediaResponse mResImage : mResImgMediaList) {
                            mTitle = mResImage.getTag();
                            if (mImage.equals(mTitle)) {
                                mMediaResImage.add(mResImage);
                            }
                        }
                        mChildList.put(mIntIndex, mMediaResImage);
                        mIntIndex += 1;
                    }
                }
                // An adapter is set even when no groups were found, which replaces any earlier
                // list with an empty one. The false flag marks the by-name mode.
                ResourceImageAdapter mResourceImageAdapter = new ResourceImageAdapter(getActivity(), mMediaValueList, mChildList, false);
                mResImgListView.setAdapter(mResourceImageAdapter);
            } else if (mSelectedVal.equals(getString(R.string.by_section))) {
                List<String> mMediaValueList = new ArrayList<>();
                mChildList = new HashMap<>();
                if (mResImgMediaList != null) {
                    for (MediaResponse mResImages : mResImgMediaList) {
                        if (mResImages.getTag() != null) {
                            if (!mResImages.getTag().isEmpty()) {
                                // By section: a tag holding "|" adds every piece as a possible
                                // group. Duplicates are checked with exact, case-sensitive
                                // equality, so "Heart" and "heart" become two separate groups.
                                if (mResImages.getTag().contains("|")) {
                                    List<String> mValues = Lists.newArrayList(Splitter.on("|").split(mResImages.getTag()));
                                    for (String mVal : mValues) {
                                        if (!mMediaValueList.contains(mVal)) {
                                            mMediaValueList.add(mVal);
                                        }
                                    }
                                } else {
                                    if (!mMediaValueList.contains(mResImages.getTag())) {
                                        mMediaValueList.add(mResImages.getTag());
                                    }
                                }
                            }
                        }
                    }
                    if (mMediaValueList.size() != 0) {
                        // Example: tags "Heart", "heart|Lung" and "Lung" give the groups "Heart",
                        // "heart", "Lung" after sorting. "Lung" then holds the second and third
                        // images, so the image tagged "heart|Lung" appears twice in the list.
                        Collections.sort(mMediaValueList, String.CASE_INSENSITIVE_ORDER);
                        String mTitle;
                        for (String mImage : mMediaValueList) {
                            List<MediaResponse> mMediaResImage = new ArrayList<>();
                            for (MediaResponse mResImage : mResImgMediaList) {
                                mTitle = mResImage.getTag();
                                // Images without a tag are skipped above, so they may be null here
                                if (mTitle != null && Lists.newArrayList(Splitter.on("|").split(mTitle)).contains(mImage)) {
                                    mMediaResImage.add(mResImage);
                                }
                            }
                            // mIndex starts at 0 at the top of the method and counts in the same
                            // order as the sorted titles, so keys line up with group positions.
                            mChildList.put(mIndex, mMediaResImage);
                            mIndex += 1;
                        }
                    }
                    // The true flag marks the by-section mode for the adapter.
                    ResourceImageAdapter mImagesAdapter = new ResourceImageAdapter(getActivity(),
                            mMediaValueList, mChildList, true);
                    mResImgListView.setAdapter(mImagesAdapter);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mResImgIvBmNext) {
            // A bundle from the last image click takes priority, and that detail is reopened. Only
            // when no bundle is held, as after the about button clears it, does next reopen the
            // about screen.
            if (mResImgNxtFragBundle != null) {
                addFragment(new ResourceImageDetail(), mResImgNxtFragBundle, "", "imageResFragment");
            } else if (mResImgNxtFrag.equals("AboutHomeFragment")) {
                Bundle mFragmentBundle = new Bundle();
                mFragmentBundle.putString("nextFragment", mResImgNxtFrag);
                addFragment(new AboutHomeFragment(), mFragmentBundle, "AboutHomeFragment", "resourceImageDetail");
            }
        } else if (v == mResImgIvBmPrevious) {
            int mCountIndex = getFragmentManager().getBackStackEntryCount();
            // Going back only happens when something is on the back stack, so next to this screen
            // the activity isn't asked to handle back.
            if (mCountIndex > 0) {
                getActivity().onBackPressed();
            }
        } else if (v == mResImgIvLcAbout) {
            // Clearing the bundle makes the next button point to about rather than the last image.
            mResImgNxtFragBundle = null;
            Bundle mFragmentBundle = new Bundle();
            // The bundle carries the value held before this click, which is empty the first time;
            // the field is updated to "AboutHomeFragment" only after the fragment is added.
            mFragmentBundle.putString("nextFragment", mResImgNxtFrag);
            addFragment(new AboutHomeFragment(), mFragmentBundle, "AboutHomeFragment", "homeFragment1");
            mResImgNxtFrag = "AboutHomeFragment";
            mResImgIvBmNext.setVisibility(View.VISIBLE);
        }
    }
}
