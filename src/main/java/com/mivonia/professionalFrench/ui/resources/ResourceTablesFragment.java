/*
 * Shows a list of tables, read from a JSON file in app storage, in an expandable list grouped
 * under section headers, and opens a detail fragment for a tapped entry. A spinner picks how
 * entries are grouped. onCreateView inflates the layout, initialization wires the views and fills
 * the spinner, getTableList parses the JSON and builds the list, and setOnClickListener attaches
 * the handlers; every spinner selection rebuilds the list through setListView.
 * mResTabNxtFragBundle and mResTabNxtFrag remember the last detail or about screen for the forward
 * button. onAttach captures the toolbar title shown before this fragment, and onDetach restores a
 * title from it and from StorageUtil keys.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResourceTablesFragment extends BaseFragment implements View.OnClickListener {
    private ExpandableListView mResTabListView;
    /**
     * Entries parsed from tables.json; null until getTableList succeeds, and setListView builds
     * nothing while it is null.
     */
    private List<MediaResponse> mResTabMediaList;
    /**
     * Child rows keyed by group index 0..n-1 in sorted header order; replaced on every setListView
     * call and read by the child click handler through groupPosition.
     */
    private HashMap<Integer, List<MediaResponse>> mResTabChildList;
    private Spinner mResTabTopSpinner;
    /**
     * Spinner entries, filled in initialization; the section choice is added first, so it is
     * position 0 and the default selection.
     */
    private List<String> mResTabSpinnerVal = new ArrayList<>();
    private TextView mResTabTxt;
    private ImageView mResTabIvBmNext, mResTabIvBmPrevious, mResTabIvLcAbout;
    /**
     * Toolbar text captured in onAttach before this fragment changes it; onDetach uses it to pick
     * the title to restore.
     */
    private String mResTabParentTitle = "";
    /**
     * Empty until the about icon is clicked, then "AboutHomeFragment"; the forward button falls
     * back to it when no detail bundle is stored.
     */
    private String mResTabNxtFrag = "";
    private StorageUtil mStore;
    /**
     * Arguments of the last opened detail; while non-null the forward button reopens that detail.
     * As a field it outlives the view, so initialization shows the forward icon again when the
     * view is recreated.
     */
    private Bundle mResTabNxtFragBundle = null;
    View mResTabRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The calls below run in this order because initialization must find the views and give
        // the spinner its adapter before getTableList calls setListView, which reads the spinner's
        // selection, and before listeners are attached to those views.
        mResTabRootView = inflater.inflate(R.layout.resource_table_list,
                container, false);

        initialization();
        getTableList();
        setOnClickListener();
        return mResTabRootView;
    }

    private void setOnClickListener() {
        mResTabListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                String selectedSpinnerValue = mResTabTopSpinner.getSelectedItem()
                        .toString();
                // Group clicks open a detail only in the by-name grouping; in the section grouping
                // the click only expands or collapses the group.
                if (selectedSpinnerValue.equals(getString(R.string.by_name))) {
                    // The entry is the first child of the group in mResTabChildList.
                    MediaResponse mobj = mResTabChildList.get(groupPosition).get(0);
                    ResourceTableDetail fragment = new ResourceTableDetail();
                    if (!mResTabMediaList.isEmpty()) {
                        Bundle bnd = new Bundle();
                        bnd.putSerializable("mediaResponse", mobj);
                        fragment.setArguments(bnd);
                        // Keeping the bundle lets the forward button reopen this same detail after
                        // the user goes back.
                        mResTabNxtFragBundle = bnd;
                        inflateTableFragment(fragment);
                    }
                    mResTabIvBmNext.setVisibility(View.VISIBLE);
                }
                // Returning false keeps the list's default expand and collapse handling.
                return false;
            }
        });

        mResTabListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Rows are looked up by group index, matching the keys setListView assigned in
                // sorted header order.
                MediaResponse mobj = mResTabChildList.get(groupPosition).get(
                        childPosition);
                ResourceTableDetail fragment = new ResourceTableDetail();
                if (mResTabMediaList != null && !mResTabMediaList.isEmpty()) {
                    Bundle bnd = new Bundle();
                    mStore.setString("HomeFav", "HomeFav");
                    // "HomePage" matches none of the names onDetach compares "Home" against, so
                    // after a child click onDetach falls through to its default titles.
                    mStore.setString("Home", "HomePage");
                    bnd.putSerializable("mediaResponse", mobj);
                    fragment.setArguments(bnd);
                    mResTabNxtFragBundle = bnd;
                    inflateTableFragment(fragment);
                }
                mResTabIvBmNext.setVisibility(View.VISIBLE);
                return false;
            }
        });

        mResTabTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }

            public void onItemSelected(AdapterView<?> parent,
                                       final View view, int pos, long id) {
                // Every selection rebuilds the groups and installs a new adapter.
                setListView();
            }
        });
    }

    private void getTableList() {
        try {
            // The JSON is read from <files dir>/MSDProfessionalFR/Json/tables.json.
            File mediaFolder = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            if (!mediaFolder.exists()) {
                // Popping the back stack does not end this method; it still goes on to read the
                // file.
                getFragmentManager().popBackStack();
            }
            File jsonFolder = new File(mediaFolder.getAbsolutePath(), "Json");
            File jsonFile = new File(jsonFolder.getAbsolutePath(), "tables.json");
            String jsonResponse = HomeActivity.readFile(jsonFile.getAbsolutePath());
            // The anonymous TypeToken subclass keeps the generic type List<MediaResponse>, so Gson
            // builds MediaResponse objects rather than plain maps.
            Type listType = new TypeToken<List<MediaResponse>>() {
            }.getType();
            mResTabMediaList = new Gson().fromJson(jsonResponse, listType);

            setListView();
        } catch (Exception e) {
            // Any failure is only logged; if it happens before setListView the list view gets no
            // adapter and stays empty.
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Initializing the variable
     */
    private void initialization() {
        // One try covers every step, so a failure part way through leaves the later views unset
        // and their listeners unattached.
        try {
            mResTabListView = (ExpandableListView) mResTabRootView.findViewById(R.id.ElRtlTables);

            mResTabIvBmNext = (ImageView) mResTabRootView.findViewById(R.id.mIvBmbNext);
            mResTabIvBmPrevious = (ImageView) mResTabRootView.findViewById(R.id.mIvBmbPrevious);
            mResTabIvLcAbout = (ImageView) mResTabRootView.findViewById(R.id.mIvLcAbout);
            // The toolbar text view belongs to the activity's layout, not to this fragment's view.
            mResTabTxt = (TextView) getActivity().findViewById(R.id.toolbartext);
            mResTabTopSpinner = (Spinner) mResTabRootView.findViewById(R.id.tvTitle);
            mStore = StorageUtil
                    .getInstance(getActivity().getApplicationContext());

            mResTabSpinnerVal.clear();
            mResTabSpinnerVal.add(getString(R.string.by_section));
            mResTabSpinnerVal.add(getString(R.string.by_name));

            createSpinner(mResTabTopSpinner, mResTabSpinnerVal);

            setAppBarText(R.string.tables);

            if (mResTabNxtFragBundle != null) {
                mResTabIvBmNext.setVisibility(View.VISIBLE);
            }

            mResTabIvLcAbout.setOnClickListener(this);
            mResTabIvBmNext.setOnClickListener(this);
            mResTabIvBmPrevious.setOnClickListener(this);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

    }

    /**
     * Uses the tag "tableResFragment", the same tag the forward button uses for a reopened detail;
     * failures are only logged.
     */
    private void inflateTableFragment(ResourceTableDetail resourceTableDetail) {

        try {
            addFragment(resourceTableDetail, null, "tableResFragment");
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * The lint suppression covers the Integer-keyed HashMap, for which lint suggests a
     * SparseArray.
     */
    @SuppressLint("UseSparseArrays")
    private void setListView() {
        List<String> listDataHeader;
        // getSelectedItem depends on the adapter that createSpinner set during initialization.
        String selectedSpinnerValue = mResTabTopSpinner.getSelectedItem().toString();
        if (mResTabMediaList != null) {
            // By-name grouping: each distinct section name becomes one header. For example,
            // entries with sections "b", "A", "b" give headers ["A", "b"] and children 0 -> [the
            // "A" entry], 1 -> [both "b" entries, in file order].
            if (selectedSpinnerValue.equals(getString(R.string.by_name))) {
                listDataHeader = new ArrayList<>();
                mResTabChildList = new HashMap<>();
                for (MediaResponse tempObj : mResTabMediaList) {
                    String sectionName = tempObj.getSectionName();
                    // contains keeps each name once; first-seen order is then replaced by the
                    // sort.
                    if (sectionName != null && !listDataHeader.contains(sectionName)) {
                        listDataHeader.add(sectionName);
                    }
                }
                if (listDataHeader.size() != 0) {
                    // The sort ignores case, but the child matching below uses exact equals, so
                    // case only changes header order.
                    Collections.sort(listDataHeader,
                            String.CASE_INSENSITIVE_ORDER);
                    // i numbers the groups in sorted order, which is the index the adapter and the
                    // click handlers use.
                    int i = 0;
                    for (String secName : listDataHeader) {
                        List<MediaResponse> newList = new ArrayList<>();
                        for (MediaResponse obj : mResTabMediaList) {
                            if (secName.equals(obj.getSectionName())) {
                                newList.add(obj);
                            }
                        }
                        mResTabChildList.put(i++, newList);
                    }
                }
                ResourceImageAdapter expAdapter = new ResourceImageAdapter(
                        getActivity(), listDataHeader, mResTabChildList,false);
                mResTabListView.setAdapter(expAdapter);

            } else if (selectedSpinnerValue.equals(getString(R.string.by_section))) {
                listDataHeader = new ArrayList<>();
                mResTabChildList = new HashMap<>();
                if (mResTabMediaList != null) {
                    for (MediaResponse tempObj : mResTabMediaList) {
                        if (tempObj.getSectionName() != null
                                && !tempObj.getSectionName().isEmpty()) {
                            if (tempObj.getSectionName().contains("|")) {
                                // Guava's Splitter.on takes "|" as a literal separator, unlike
                                // String.split, which would read it as a regex alternation.
                                for (String sectionText : Lists.newArrayList(Splitter
                                        .on("|").split(tempObj.getSectionName()))) {
                                    if (!listDataHeader.contains(sectionText)) {
                                        listDataHeader.add(sectionText);
                                    }
                                }
                            } else {
                                if (!listDataHeader.contains(tempObj.getSectionName())) {
                                    listDataHeader.add(tempObj.getSectionName());
                                }
                            }
                        }
                    }

                    if (listDataHeader.size() != 0) {
                        Collections.sort(listDataHeader,
                                String.CASE_INSENSITIVE_ORDER);
                        int i =0;
                        for (String secName : listDataHeader) {
                            List<MediaResponse> newList = new ArrayList<>();
                            for (MediaResponse obj : mResTabMediaList) {
                                // Children are matched against each bar-separated part of the
                                // section name with exact equals.
                                if (obj.getSectionName() != null && Lists.newArrayList(Splitter
                                        .on("|").split(obj.getSectionName())).contains(secName)) {
                                    newList.add(obj);
                                }
                            }
                            mResTabChildList.put(i++,
                                    newList);
                        }
                    }
                    ResourceImageAdapter expAdapter = new ResourceImageAdapter(
                            getActivity(), listDataHeader, mResTabChildList,true);
                    mResTabListView.setAdapter(expAdapter);
                }
            }
        }
    }

    /**
     * The same layout is used for the closed spinner and its drop-down rows; a failure is only
     * logged and leaves the spinner without an adapter.
     */
    private void createSpinner(Spinner sp, List<String> listData) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_custom_dropdown, listData);
            dataAdapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
            sp.setAdapter(dataAdapter);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mResTabTxt = (TextView) activity.findViewById(R.id.toolbartext);
            // If the toolbar is missing the failure is logged and the parent title stays "".
            mResTabParentTitle = mResTabTxt.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            if (mStore.getBoolean("AboutClicked")) {
                mResTabIvBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);

                if (mResTabParentTitle
                        .equalsIgnoreCase(getString(R.string.resources))) {
                    setAppBarText(getString(R.string.tables));
                } else {
                    setAppBarText(mResTabParentTitle);
                }
            } else {
                if (!mResTabParentTitle.equalsIgnoreCase("")
                        && !mResTabParentTitle
                        .equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                    // Example: after a child click "Home" holds "HomePage", no branch matches, and
                    // a parent title of "Videos" is restored unchanged.
                    if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                        setAppBarText(R.string.videos);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                        setAppBarText(R.string.resources);
                    } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                        setAppBarText(R.string.news_commentary);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                        setAppBarText(R.string.favourites);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                        setAppBarText(R.string.setting);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                        setAppBarText(R.string.clinical_calculators);
                    } else if (mStore.getString("Home")
                            .equalsIgnoreCase("MedicalTopics")) {
                        setAppBarText(R.string.medical_topics);
                    } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                        setAppBarText(R.string.other_languages);
                    } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                        setAppBarText(R.string.about_the_merck_manuals);
                    } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                        setAppBarText(R.string.faq);
                    } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                        setAppBarText(R.string.sync_now);
                    } else {
                        setAppBarText(mResTabParentTitle);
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
                    } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                        setAppBarText(R.string.setting);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                        setAppBarText(R.string.clinical_calculators);
                    } else if (mStore.getString("Home")
                            .equalsIgnoreCase("MedicalTopics")) {
                        setAppBarText(R.string.medical_topics);
                    } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                        setAppBarText(R.string.other_languages);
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
            // On failure the stack trace is printed and the title is left as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The toolbar is looked up again and set to the tables title each time this fragment
            // returns to the front, for example after going back from a detail or the about
            // screen.
            mResTabTxt = (TextView) getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.tables);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mResTabIvLcAbout) {
            // Clearing the detail bundle makes the forward button lead to the about screen instead
            // of the last detail.
            mResTabNxtFragBundle = null;
            Bundle extras = new Bundle();
            // The extras get the value from before the assignment below, so the first click passes
            // "" and later clicks pass "AboutHomeFragment".
            extras.putString("nextFragment", mResTabNxtFrag);
            mResTabNxtFrag = "AboutHomeFragment";
            AboutHomeFragment detailFragment = new AboutHomeFragment();
            detailFragment.setArguments(extras);
            addFragment(detailFragment, "AboutHomeFragment", "homeFragment1");
            mResTabIvBmNext.setVisibility(View.VISIBLE);
        } else if (v == mResTabIvBmNext) {
            // A stored detail bundle takes priority over the about screen.
            if (mResTabNxtFragBundle != null) {
                ResourceTableDetail fragment = new ResourceTableDetail();
                // The same Bundle object becomes the arguments of each reopened detail.
                fragment.setArguments(mResTabNxtFragBundle);
                try {
                    addFragment(fragment, null, "tableResFragment");
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            } else if (mResTabNxtFrag.equals("AboutHomeFragment")) {
                Bundle extras = new Bundle();
                extras.putString("nextFragment", mResTabNxtFrag);

                AboutHomeFragment detailFragment = new AboutHomeFragment();
                detailFragment.setArguments(extras);
                // This path adds the about screen with the tag "resourceImageDetail", while the
                // about icon uses "homeFragment1".
                addFragment(detailFragment, "AboutHomeFragment", "resourceImageDetail");
            }
        } else if (v == mResTabIvBmPrevious) {
            // The previous button uses the activity's own back handling.
            getActivity().onBackPressed();
        }
    }
}
