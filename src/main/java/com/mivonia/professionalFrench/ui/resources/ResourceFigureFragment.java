/*
 * Shows a screen of figures read from a figures.json file under the app's files directory, grouped
 * in an expandable list either by section or by name according to a spinner. onCreateView wires
 * the views, parses the JSON into mResFigMediaList and calls setListView, which rebuilds
 * figChildList and the adapter every time the spinner selection changes. A child click opens
 * ResourceImageDetail and keeps its arguments, so the Next button can reopen the same detail
 * later. onAttach saves the toolbar title that was showing before this screen. onDetach uses that
 * title and the "Home" and "AboutClicked" values in StorageUtil to choose what the toolbar shows
 * after this screen.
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
import android.widget.SpinnerAdapter;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the figures grouped by section or by name.
 */

public class ResourceFigureFragment extends BaseFragment implements View.OnClickListener {

    private ExpandableListView mResFigListView;
    private List<String> mResFigSpinnerVal = new ArrayList<>();
    /**
     * Maps each group position to that group's figures; keys run 0, 1, 2… in the same order as the
     * header list handed to the adapter, so the child click handler can look children up by
     * groupPosition.
     */
    private HashMap<Integer, List<MediaResponse>> figChildList;
    private TextView mResFigTxt;
    private ImageView mResFigIvLcAbout, mResFigIvBmNext, mResFigIvBmPrevious;
    View mRootView;
    /**
     * Set to "AboutHomeFragment" after the About icon is clicked; the Next button reads it only
     * when no detail bundle is saved.
     */
    private String mResFigNxtFrag = "";
    /**
     * Toolbar text captured in onAttach, before this fragment replaces it with the figures title.
     */
    private String mResFigParentTitle = "";
    /**
     * Arguments of the last opened figure detail; Next reopens the detail with it, and clicking
     * About clears it.
     */
    private Bundle mResFigNxtFragBundle = null;
    private List<MediaResponse> mResFigMediaList;
    private StorageUtil mStore;
    private Spinner mResFigTopSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.resource_figure_list, container, false);
        // The spinner gets its adapter in initialization and its listener in setOnClickListener,
        // both before getFiguresList calls setListView, which reads the spinner's selected item.
        initialization();
        setOnClickListener();
        getFiguresList();
        return mRootView;
    }

    //Init all views
    private void initialization() {
        mResFigListView = (ExpandableListView) mRootView.findViewById(R.id.mIflListView);
        mResFigTopSpinner = (Spinner) mRootView.findViewById(R.id.tvTitle);
        mResFigIvBmNext = (ImageView) mRootView.findViewById(R.id.mIvBmbNext);
        mResFigIvBmPrevious = (ImageView) mRootView.findViewById(R.id.mIvBmbPrevious);
        mResFigIvLcAbout = (ImageView) mRootView.findViewById(R.id.mIvLcAbout);
        // The toolbar text view belongs to the host activity's layout, not this fragment's
        // inflated view.
        mResFigTxt = getActivity().findViewById(R.id.toolbartext);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        mResFigIvLcAbout.setOnClickListener(this);
        mResFigIvBmNext.setOnClickListener(this);
        mResFigIvBmPrevious.setOnClickListener(this);
        // "By section" is added first, so it sits at position 0 and is the spinner's selection on
        // first display.
        mResFigSpinnerVal.clear();
        mResFigSpinnerVal.add(getString(R.string.by_section));
        mResFigSpinnerVal.add(getString(R.string.by_name));
        createSpinner(mResFigTopSpinner, mResFigSpinnerVal);

    }

    //Get full list of figures
    private void getFiguresList() {
        try {
            mResFigTxt = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.figures);
            File mainDir = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            String jsonFilePath;
            // When the data folder is missing, the back stack is popped but execution goes on;
            // reading the file then fails or gives nothing, the exception is logged, and
            // mResFigMediaList stays null, so setListView builds no list.
            if (!mainDir.exists()) {

                getFragmentManager().popBackStack();
            }
            File jsonPath = new File(mainDir.getAbsolutePath(), "Json");
            File resourcesjsonPath = new File(jsonPath.getAbsolutePath(), "figures.json");
            jsonFilePath = resourcesjsonPath.getAbsolutePath();
            String json = HomeActivity.readFile(jsonFilePath);
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic type, so Gson builds a List of
            // MediaResponse rather than a list of generic maps.
            Type type = new TypeToken<List<MediaResponse>>() {
            }.getType();
            mResFigMediaList = gson.fromJson(json, type);
            setListView();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    //Listener
    private void setOnClickListener() {
        mResFigListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // groupPosition is a key of figChildList because setListView fills it with the
                // same counter it uses to order the headers.
                MediaResponse mediaResponse = figChildList.get(groupPosition).get(childPosition);
                ResourceImageDetail resourceImageDetail = new ResourceImageDetail();
                if (mResFigMediaList != null && mResFigMediaList.size() != 0) {
                    Bundle args = new Bundle();
                    // These StorageUtil values are read by other screens; "Home" set to "HomePage"
                    // matches none of the names checked in onDetach, so that method then uses its
                    // fallback title.
                    mStore.setString("HomeFav", "HomeFav");
                    mStore.setString("Home", "HomePage");
                    args.putSerializable("mediaResponse", mediaResponse);
                    args.putString("Clicked", "FiguresClicked");
                    mStore.setString("HeaderName", mediaResponse.getTitle());
                    resourceImageDetail.setArguments(args);
                    // Kept so the Next button can open the same figure again without another list
                    // click.
                    mResFigNxtFragBundle = args;
                    addFragment(resourceImageDetail, null, "imageResFragment");
                    mResFigIvBmNext.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the click for the list to handle as well.
                return false;
            }
        });
        mResFigTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds groups and adapter from the already-parsed list; the JSON file is not
                // read again.
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //Spinner custom drop down items create
    private void createSpinner(Spinner spinner, List<String> values) {
        try {
            Object adapter;
            // The same layout serves both the closed spinner and its drop-down rows.
            adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_custom_dropdown, values);
            ((ArrayAdapter) adapter).setDropDownViewResource(R.layout.spinner_custom_dropdown);
            spinner.setAdapter((SpinnerAdapter) adapter);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    //Image Listview
    @SuppressLint("UseSparseArrays")
    private void setListView() {
        int counter = 0;
        // The selected text is compared with the string resources below, so the spinner values
        // must stay the by_section and by_name strings added in initialization.
        String selectedItem = mResFigTopSpinner.getSelectedItem().toString();
        List<String> tagList = new ArrayList<>();
        if (mResFigMediaList != null) {
            if (selectedItem.equals(getString(R.string.by_name))) {
                tagList = new ArrayList<>();
                figChildList = new HashMap<>();
                // Collects each distinct tag once, keeping the order of first appearance until the
                // sort below.
                for (MediaResponse Obj : mResFigMediaList) {
                    String mskpersonaltags = Obj.getTag();
                    if (mskpersonaltags != null && !tagList.contains(mskpersonaltags)) {
                        tagList.add(mskpersonaltags);
                    }
                }
                if (tagList.size() != 0) {
                    // Sorting ignores case, so tags "b", "A", "b" give headers ["A", "b"] and then
                    // groups {0: [the item tagged A], 1: [both items tagged b]}.
                    Collections.sort(tagList, String.CASE_INSENSITIVE_ORDER);

                    for (String tag : tagList) {
                        List<MediaResponse> childList = new ArrayList<>();
                        for (MediaResponse obj : mResFigMediaList) {
                            // Matching uses exact, case-sensitive equality of the whole tag.
                            if (tag.equals(obj.getTag())) {
                                childList.add(obj);
                            }
                        }
                        figChildList.put(counter, childList);
                        counter++;
                    }
                }
                // The last argument is false for the by-name layout and true for the by-section
                // layout below.
                ResourceImageAdapter resMedicalexpandableListAdapter = new ResourceImageAdapter(getActivity(), tagList, figChildList, false);
                mResFigListView.setAdapter(resMedicalexpandableListAdapter);
            } else if (selectedItem.equals(getString(R.string.by_section))) {
                List<String> boardlistTitle = new ArrayList<>();
                figChildList = new HashMap<>();
                if (mResFigMediaList != null) {

                    for (MediaResponse med : mResFigMediaList) {

                        // Items with a null or empty tag add no header here.
                        if (med.getTag() != null && !med.getTag().isEmpty()) {
                            // A tag holding "|" lists several sections; for example "Heart|Lung"
                            // adds the two headers "Heart" and "Lung", each only once.
                            if (med.getTag().contains("|")) {
                                Iterable<String> groupList = Lists.newArrayList(Splitter.on("|").split(med.getTag()));
                                for (String group : groupList) {
                                    if (!boardlistTitle.contains(group))
                                        boardlistTitle.add(group);
                                }

                            } else {
                                if (!boardlistTitle.contains(med.getTag()))
                                    boardlistTitle.add(med.getTag());
                            }
                        }
                    }
                    if (boardlistTitle.size() != 0) {
                        Collections.sort(boardlistTitle, String.CASE_INSENSITIVE_ORDER);

                        for (String description : boardlistTitle) {
                            List<MediaResponse> childList = new ArrayList<>();
                            for (MediaResponse med : mResFigMediaList) {
                                // A figure joins the group of each part split out of its tag above.
                                if (med.getTag() != null && Lists.newArrayList(Splitter.on("|").split(med.getTag())).contains(description)) {
                                    childList.add(med);
                                }
                            }
                            figChildList.put(counter, childList);
                            counter++;
                        }
                    }
                    ResourceImageAdapter resMedicalexpandableListAdapter = new ResourceImageAdapter(getActivity(), boardlistTitle, figChildList, true);
                    mResFigListView.setAdapter(resMedicalexpandableListAdapter);
                }

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Read in onAttach, before onResume sets the figures title, so the earlier title can
            // be restored in onDetach.
            mResFigTxt = activity.findViewById(R.id.toolbartext);
            mResFigParentTitle = mResFigTxt.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The About branch clears the flag and, when the saved title is the resources title,
            // shows the figures title instead of it.
            if (mStore.getBoolean("AboutClicked")) {

                mStore.setBoolean("AboutClicked", false);
                if (!mResFigParentTitle.equalsIgnoreCase(getString(R.string.resources)))
                    setAppBarText(mResFigParentTitle);
                else
                    setAppBarText(getString(R.string.figures));
            } else if (!mResFigParentTitle.equalsIgnoreCase("")
                    && !mResFigParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                    setAppBarText(R.string.videos);
                else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                    setAppBarText(R.string.resources);
                else if (mStore.getString("Home").equalsIgnoreCase("News"))
                    setAppBarText(R.string.news_commentary);
                else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                    setAppBarText(R.string.setting);
                else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                    setAppBarText(R.string.favourites);
                else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                    setAppBarText(R.string.clinical_calculators);
                else if (mStore.getString("Home").equalsIgnoreCase("AppsList"))
                    setAppBarText(R.string.other_languages);
                else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                    setAppBarText(R.string.medical_topics);
                else if (mStore.getString("Home").equalsIgnoreCase("About"))
                    setAppBarText(R.string.about_the_merck_manuals);
                else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                    setAppBarText(R.string.faq);
                else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                    setAppBarText(R.string.sync_now);
                else
                    setAppBarText(mResFigParentTitle);
            } else {
                // Same mapping as above, but the fallback is the resources title, since the saved
                // title here is empty or the about title.
                if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                    setAppBarText(R.string.videos);
                else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                    setAppBarText(R.string.resources);
                else if (mStore.getString("Home").equalsIgnoreCase("News"))
                    setAppBarText(R.string.news_commentary);
                else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                    setAppBarText(R.string.favourites);
                else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                    setAppBarText(R.string.clinical_calculators);
                else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                    setAppBarText(R.string.medical_topics);
                else if (mStore.getString("Home").equalsIgnoreCase("AppsList"))
                    setAppBarText(R.string.other_languages);
                else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                    setAppBarText(R.string.setting);
                else if (mStore.getString("Home").equalsIgnoreCase("About"))
                    setAppBarText(R.string.about_the_merck_manuals);
                else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                    setAppBarText(R.string.faq);
                else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                    setAppBarText(R.string.sync_now);
                else
                    setAppBarText(getString(R.string.resources));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mResFigTxt = getActivity().findViewById(R.id.toolbartext);
            // Sets the figures title each time the fragment resumes, since other fragments may
            // have changed the toolbar text meanwhile.
            setAppBarText(R.string.figures);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    //Add next fragment with tag and bundle
    public void addFragment(Fragment fragment, Bundle bundle,
                            String parentFragmentTag, String currentFragmentTag) {
        fragment.setArguments(bundle);
        addFragment(fragment, parentFragmentTag, currentFragmentTag);
    }

    //Onclick for images
    @Override
    public void onClick(View view) {
        if (view == mResFigIvBmNext) {
            // A saved detail bundle wins over the About path; clicking About sets the bundle to
            // null, so Next then opens About.
            if (mResFigNxtFragBundle != null) {
                addFragment(new ResourceImageDetail(), mResFigNxtFragBundle, "", "imageResFragment");
            } else {

                if (mResFigNxtFrag.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", mResFigNxtFrag);
                    addFragment(new AboutHomeFragment(), bundle, "AboutHomeFragment", "resourceCaseStudiesFragment");
                }
            }
        } else if (view == mResFigIvBmPrevious) {
            // The back-stack check keeps Previous from acting when nothing sits on this fragment's
            // manager stack.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().onBackPressed();
            }
        } else if (view == mResFigIvLcAbout) {
            mResFigNxtFragBundle = null;
            Bundle bundle = new Bundle();
            // The bundle carries the value from before this click: empty the first time,
            // "AboutHomeFragment" on later clicks.
            bundle.putString("nextFragment", mResFigNxtFrag);
            addFragment(new AboutHomeFragment(), bundle, "AboutHomeFragment", "homeFragment1");
            mResFigNxtFrag = "AboutHomeFragment";
            // Next is shown so the user can return to the About screen after coming back from it.
            mResFigIvBmNext.setVisibility(View.VISIBLE);
        }
    }
}
