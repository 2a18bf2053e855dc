/*
 * Shows a list of 3D models, read from a JSON file in the app's files folder, as an expandable
 * list grouped by tag titles, and opens a detail screen when a model is tapped. onCreateView wires
 * the views and spinner first, then parses the file into res3DModelMediaList, and only then
 * installs listeners. setListView rebuilds the groups each time the spinner selection changes. The
 * toolbar title seen at attach time is kept in res3DModelParentTitle and used on detach, together
 * with the "Home" and "AboutClicked" values in StorageUtil, to put back a title. The "Home" value
 * is also written by the child-click handler.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.mivonia.professionalFrench.model.ThreeDModel;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.resources.adapter.ThreeDModelAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the About, Previous and Next image buttons, and dispatches on the
 * view id in onClick.
 */
public class Resource3DModelFragment extends BaseFragment implements
        View.OnClickListener {
    private View res3DModelRootView;
    private ExpandableListView res3DModelListView;
    private ImageView res3DModelNext;
    private TextView res3DModelTextView;
    private Spinner res3DModelTopSpinner;
    /**
     * Parsed JSON content; it stays null when the file is missing or parsing throws, and
     * setListView then does nothing.
     */
    private List<ThreeDModel> res3DModelMediaList;
    /**
     * Maps each group position (0, 1, 2 … in sorted title order) to the models shown under that
     * group; the child-click handler looks up models by that position.
     */
    private HashMap<Integer, List<ThreeDModel>> res3DModelChildList;
    private List<String> res3DModelSpinnerValue = new ArrayList<>();
    /**
     * Toolbar text captured in onAttach; it stays "" if that capture throws.
     */
    private String res3DModelParentTitle = "";
    /**
     * Holds either "" or "AboutHomeFragment"; the Next button reopens About only in the second
     * case.
     */
    private String res3DModelNextFragment = "";
    /**
     * Arguments of the last detail screen opened from a child click; the Next button reuses them,
     * and opening About clears them.
     */
    private Bundle res3DModelNextBundle = null;
    private StorageUtil mStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        res3DModelRootView = inflater.inflate(R.layout.resource_quiz_list,
                container, false);
        // Must run before getImageList, because setListView reads the spinner's selected item,
        // which exists only after createSpinner has set the adapter.
        initialization();
        getImageList();
        setOnClickListener();
        return res3DModelRootView;
    }

    /**
     * Method to get list of 3D Models from json file
     */
    private void getImageList() {
        try {
            // The model JSON is expected at <files dir>/MSDProfessionalFR/Json/threedmodels.json.
            File folder = new File(ProfessionalApplication.getFilesDirectory(),
                    "MSDProfessionalFR");
            // Popping the back stack does not end this method; the exists check below then fails,
            // because the file cannot be inside a missing folder, so no list is built.
            if (!folder.exists()) {
                getFragmentManager().popBackStack();
            }
            String destPath = new File(folder.getAbsolutePath(), "Json")
                    .getAbsolutePath();
            File file = new File(destPath, "threedmodels.json");
            if (file.exists()) {
                String json = HomeActivity.readFile(new File(destPath,
                        "threedmodels.json").getAbsolutePath());
                Gson gson = new Gson();
                Type listType = new TypeToken<List<ThreeDModel>>() {
                }.getType();
                // Gson needs the TypeToken to keep the generic List<ThreeDModel> type; a plain
                // List.class would not say what the elements are.
                res3DModelMediaList = gson.fromJson(json, listType);
                setListView();
            }
        } catch (Exception e) {
            // Any read or parse failure is only logged, so the screen stays with an empty list
            // rather than crashing.
            e.printStackTrace();
        }
    }

    /**
     * Method to initialize variables
     */
    private void initialization() {
        // StorageUtil holds the shared key/value flags ("Home", "AboutClicked", "HeaderName") that
        // this screen and others read and write.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        res3DModelListView = (ExpandableListView) res3DModelRootView
                .findViewById(R.id.mIRqlListView);
        res3DModelNext = (ImageView) res3DModelRootView
                .findViewById(R.id.mIvBmbNext);
        ImageView res3DModelPrevious = (ImageView) res3DModelRootView
                .findViewById(R.id.mIvBmbPrevious);
        ImageView res3DModelAbout = (ImageView) res3DModelRootView
                .findViewById(R.id.mIvLcAbout);
        res3DModelTopSpinner = (Spinner) res3DModelRootView
                .findViewById(R.id.tvTitle);
        // Looked up on the activity, not on this fragment's view, because the toolbar belongs to
        // the hosting activity.
        res3DModelTextView = getActivity().findViewById(R.id.toolbartext);
        ProfessionalApplication application = (ProfessionalApplication) getActivity()
                .getApplication();
        res3DModelAbout.setOnClickListener(this);
        res3DModelPrevious.setOnClickListener(this);
        res3DModelNext.setOnClickListener(this);
        // The spinner's first entry is "by section", so the first setListView call, made from
        // getImageList, builds the by-section grouping.
        res3DModelSpinnerValue.clear();
        res3DModelSpinnerValue.add(getString(R.string.by_section));
        res3DModelSpinnerValue.add(getString(R.string.by_name));
        createSpinner(res3DModelTopSpinner, res3DModelSpinnerValue);
    }

    private void sendScreenImageName() {
    }

    /**
     * Method to set onClick Listener
     */
    private void setOnClickListener() {
        // Every new spinner selection rebuilds the groups and sets a fresh adapter on the list.
        res3DModelTopSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        setListView();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
        // Fields outlive a recreated view on the same fragment instance, so a bundle kept from an
        // earlier child click shows the Next arrow again.
        if (res3DModelNextBundle != null) {
            res3DModelNext.setVisibility(View.VISIBLE);
        }

        res3DModelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // groupPosition is a key of res3DModelChildList because setListView numbered the
                // groups 0..n-1 in the same sorted order it passed to the adapter.
                ThreeDModel response = res3DModelChildList.get(groupPosition)
                        .get(childPosition);
                Resource3DModelDetail fragment = new Resource3DModelDetail();
                try {
                    // The detail screen opens only when a media list with at least one entry was
                    // parsed.
                    if ((res3DModelMediaList != null)
                            && (res3DModelMediaList.size() != 0)) {
                        Bundle bundle = new Bundle();
                        // Writing "HomePage" under "Home" matches none of the names tested in
                        // onDetach, so after this click onDetach falls back to the resources title
                        // or the parent title.
                        mStore.setString("HomeFav", "HomeFav".trim());
                        mStore.setString("Home", "HomePage".trim());
                        bundle.putSerializable("3DModelResponse", response);
                        bundle.putString("Clicked", "3DModelClicked");
                        mStore.setString("HeaderName", response.getTitle());
                        fragment.setArguments(bundle);
                        // Kept so that Next can later open the model detail again with the same
                        // arguments.
                        res3DModelNextBundle = bundle;
                        res3DModelNextFragment = "";
                        addFragment(fragment, null, "3DModelResFragment");
                        res3DModelNext.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Method to create the spinner
     */
    private void createSpinner(Spinner spinner, List<String> spinnerValue) {
        try {
            // The same custom layout serves both the closed spinner and its dropdown rows.
            ArrayAdapter<String> taxes = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_custom_dropdown, spinnerValue);
            taxes.setDropDownViewResource(R.layout.spinner_custom_dropdown);
            spinner.setAdapter(taxes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to open wifi settings
     */
    public void openWifiSettings() {
        // From Android 10 (API 29) the inline Wi-Fi settings panel is shown; older versions launch
        // the system Wi-Fi settings activity directly by its component name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
            panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            res3DModelRootView.getContext().startActivity(panelIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // for wifi setting page
            ComponentName cn = new ComponentName("com.android.settings",
                    "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Runs before onCreateView, so the toolbar text read here is the title of the screen
            // this one was opened from; a missing toolbar view throws and leaves the parent title
            // "".
            res3DModelTextView = getActivity().findViewById(R.id.toolbartext);
            res3DModelParentTitle = res3DModelTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // "AboutClicked" marks that About was opened; it is reset here so that the next detach
            // takes the other branches.
            if (mStore.getBoolean("AboutClicked")) {
                res3DModelNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (res3DModelParentTitle
                        .equalsIgnoreCase(getString(R.string.resources))) {
                    setAppBarText(getString(R.string.Res3DModel));
                } else {
                    setAppBarText(res3DModelParentTitle);
                }
            } else if ((res3DModelParentTitle.equalsIgnoreCase(""))
                    || (res3DModelParentTitle
                    .equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))) {
                // With no usable parent title, the title is chosen from the "Home" value; for
                // example "News" sets the news string, and any unlisted value, such as "HomePage",
                // sets the resources string.
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase(
                        "Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase(
                        "MedicalTopics")) {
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
            } else {
                // Same lookup as above, except that an unlisted "Home" value restores the captured
                // parent title instead of the resources string.
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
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
                    setAppBarText(res3DModelParentTitle);
                }
            }
        } catch (Exception e) {
            // Also catches the case where mStore is still null because onCreateView never ran.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Looked up again because the activity's toolbar view may have changed while this
            // fragment was paused.
            res3DModelTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.Res3DModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to set list view
     */
    @SuppressLint("UseSparseArrays")
    private void setListView() {
        // getSelectedItem returns null if the spinner has no adapter or items, so this needs
        // createSpinner to have run.
        String spinnerValue = res3DModelTopSpinner.getSelectedItem().toString();
        if (res3DModelMediaList != null) {
            // The two branches build identical groups and differ only in the final boolean passed
            // to ThreeDModelAdapter: false for by-name and true for by-section.
            if (spinnerValue.equals(getString(R.string.by_name))) {
                List<String> categoryList = new ArrayList<>();
                res3DModelChildList = new HashMap<Integer, List<ThreeDModel>>();
                for (ThreeDModel category : res3DModelMediaList) {
                    if (category.getTags() != null
                            && !category.getTags().isEmpty()) {
                        // Tags are split on "|" and each distinct part becomes a group title; for
                        // example "Bone|Skin" adds "Bone" and "Skin" unless they are already
                        // present, and the duplicate check is case-sensitive.
                        if (category.getTags().contains("|")) {
                            Iterable<String> tags = Splitter.on("|").split(
                                    category.getTags());
                            List<String> stringList = Lists.newArrayList(tags);
                            for (String title : stringList) {
                                if (!categoryList.contains(title)) {
                                    categoryList.add(title);
                                }
                            }
                        } else {
                            if (!categoryList.contains(category.getTags())) {
                                categoryList.add(category.getTags());
                            }
                        }
                    }
                }
                if (categoryList.size() != 0) {
                    // Sorting ignores case, so "bone" and "Bone" stay as two separate groups but
                    // sit next to each other.
                    Collections.sort(categoryList, String.CASE_INSENSITIVE_ORDER);
                    int count = 0;
                    for (String catTemp : categoryList) {
                        List<ThreeDModel> temp = new ArrayList<>();
                        for (ThreeDModel category : res3DModelMediaList) {
                            // A model joins the group of each title named in its "|"-separated
                            // tags: "Bone|Skin" joins both "Bone" and "Skin".
                            if (category.getTags() != null
                                    && Lists.newArrayList(Splitter.on("|").split(category.getTags())).contains(catTemp)) {
                                temp.add(category);
                            }
                        }
                        // count tracks the title's index in the sorted list, so the map key and
                        // the adapter's group position agree.
                        res3DModelChildList.put(count, temp);
                        count += 1;
                    }
                }
                // When no model has tags, both collections are empty and the list shows no groups.
                ThreeDModelAdapter adapter = new ThreeDModelAdapter(
                        getActivity(), categoryList, res3DModelChildList, false);
                res3DModelListView.setAdapter(adapter);
            } else if (spinnerValue.equals(getString(R.string.by_section))) {
                List<String> categoryList = new ArrayList<>();
                res3DModelChildList = new HashMap<Integer, List<ThreeDModel>>();
                // The by-section branch builds its groups exactly as the by-name branch does.
                if (res3DModelMediaList != null) {
                    for (ThreeDModel category : res3DModelMediaList) {
                        if (category.getTags() != null
                                && !category.getTags().isEmpty()) {
                            if (category.getTags().contains("|")) {
                                Iterable<String> tags = Splitter.on("|").split(
                                        category.getTags());
                                List<String> stringList = Lists
                                        .newArrayList(tags);
                                for (String title : stringList) {
                                    if (!categoryList.contains(title)) {
                                        categoryList.add(title);
                                    }
                                }
                            } else {
                                if (!categoryList.contains(category.getTags())) {
                                    categoryList.add(category.getTags());
                                }
                            }
                        }
                    }

                    if (categoryList.size() != 0) {
                        Collections.sort(categoryList,
                                String.CASE_INSENSITIVE_ORDER);
                        int count = 0;
                        for (String catTemp : categoryList) {
                            List<ThreeDModel> temp = new ArrayList<>();
                            for (ThreeDModel category : res3DModelMediaList) {
                                if (category.getTags() != null
                                        && Lists.newArrayList(Splitter.on("|").split(category.getTags())).contains(catTemp)) {
                                    temp.add(category);
                                }
                            }
                            res3DModelChildList.put(count, temp);
                            count += 1;
                        }
                    }
                    // The true flag is the only difference from the by-name adapter.
                    ThreeDModelAdapter adapter = new ThreeDModelAdapter(
                            getActivity(), categoryList, res3DModelChildList,
                            true);
                    res3DModelListView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mIvLcAbout) {
            Bundle bundles = new Bundle();
            // The bundle records the previous next-fragment value before it is overwritten below,
            // so About receives where the user came from.
            bundles.putString("nextFragment", res3DModelNextFragment);
            res3DModelNextFragment = "AboutHomeFragment";
            // Clearing the kept bundle lets Next prefer About over the last model detail.
            res3DModelNextBundle = null;
            AboutHomeFragment fragment = new AboutHomeFragment();
            fragment.setArguments(bundles);
            addFragment(fragment, "AboutHomeFragment", "homeFragment1");
            res3DModelNext.setVisibility(View.VISIBLE);
        } else if (id == R.id.mIvBmbNext) {
            // Next repeats whichever screen came last: About if it was opened, otherwise the model
            // detail built from the last child-click arguments; when neither applies, it does
            // nothing.
            if (res3DModelNextFragment.equals("AboutHomeFragment")) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", res3DModelNextFragment);
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "AboutHomeFragment",
                        "resourceImageDetail");
            } else if (res3DModelNextBundle != null) {
                Resource3DModelDetail fragment = new Resource3DModelDetail();
                fragment.setArguments(res3DModelNextBundle);
                addFragment(fragment, null, "3DModelResFragment");
            }
        } else if (id == R.id.mIvBmbPrevious) {
            // Delegates to the activity's back handling, which pops this fragment like the system
            // Back key would.
            getActivity().onBackPressed();
        }
    }
}
