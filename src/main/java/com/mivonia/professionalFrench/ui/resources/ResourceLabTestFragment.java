/*
 * Shows lab tests from a JSON file on device storage in an expandable list, grouped under sorted
 * section headers, and opens a detail screen when a test is tapped. onCreateView finds the views
 * and fills the spinner, then loads and parses the file, then attaches the listeners; the list
 * build reads the spinner's selection, so this order matters. The group index of the list is the
 * key into the child map, and the tap handler uses it to find the model. The last destination is
 * kept in two fields so the Next arrow can reopen it, and the toolbar title seen on attach is used
 * on detach to put a title back.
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
import com.mivonia.professionalFrench.model.LabtestModel;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.resources.adapter.LabTestAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResourceLabTestFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Root of the inflated layout; initialization looks up every child view through it, so it must
     * be set first.
     */
    private View mlabtestRootView;
    private ExpandableListView mlabtestListView;
    private StorageUtil mStore;
    private TextView labtestTextView;
    /**
     * Parsed models from the JSON file. It stays null if parsing gives nothing, and setListView
     * then builds no adapter.
     */
    private List<LabtestModel> labtestList;
    private ImageView labtestNext, labtestPrevious;
    /**
     * Tag of the last screen reached through the About icon; the Next arrow reopens About when
     * this is "AboutHomeFragment" and no detail bundle is kept.
     */
    private String labtestNextFragment = "";
    /**
     * Arguments of the last opened detail screen. The Next arrow gives this priority over the
     * About tag, and tapping About clears it.
     */
    private Bundle labtestNextFragmentBundle = null;
    private Spinner labtestSpinner;
    private List<String> labtestSpinnerValue = new ArrayList<>();
    /**
     * Maps each header's position in the sorted header list to the tests under it. It is rebuilt
     * on every setListView call, and the child click handler indexes it by group position.
     */
    private HashMap<Integer, List<LabtestModel>> labtestChildList;
    /**
     * Toolbar title captured in onAttach, before onResume changes it, so onDetach can pick a title
     * to restore.
     */
    String parentTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The calculators layout is reused here, so the view ids below are those of that layout.
        mlabtestRootView = inflater.inflate(R.layout.fragment_calculators, container, false);
        // Must run before getlabTestList, because setListView reads the spinner selection and
        // needs the spinner adapter already set.
        initialization();
        getlabTestList();
        setOnClickListener();
        return mlabtestRootView;
    }

    private void setOnClickListener()
    {
        // A new selection rebuilds the whole list in the chosen grouping.
        labtestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Can be ignored
            }
        });

        // Child taps open the detail screen for the tapped test.
        mlabtestListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parentClickedIndex, View v, int index, int childClickedPosition, long id)
            {

                // The group position is the key used in setListView, so headers and map entries
                // stay in the same sorted order.
                LabtestModel labtestModel = labtestChildList.get(index).get(childClickedPosition);
                ResourceLabTestDetailFragment labTestWebViewFragment = new ResourceLabTestDetailFragment();
                // Nothing opens when the loaded list is null or empty.
                if (labtestList != null && labtestList.size() != 0)
                {
                    // "Home" is set to a value that none of onDetach's comparisons match, so on
                    // detach the title falls to the parentTitle or resources default.
                    mStore.setString("HomeFav", "HomeFav");
                    mStore.setString("Home", "HomePage");
                    Bundle b = new Bundle();
                    b.putSerializable("mediaResponse", labtestModel);
                    b.putString("Clicked", "LabTestClicked");
                    // The extension is dropped from the URL and topic name, e.g. "sodium.html"
                    // gives "sodium". replace removes every ".html" in the name, not only a
                    // trailing one.
                    if (labtestModel.getFileName().contains(".html"))
                    {
                        String calc = labtestModel.getFileName().replace(".html", "");
                        b.putString("calculatorUrl", calc);
                        b.putString("TopicName", calc);
                    }
                    else
                    {
                        b.putString("calculatorUrl", labtestModel.getFileName());
                        b.putString("TopicName", labtestModel.getFileName());
                    }

                    // Kept so the Next arrow can reopen this same test later without another tap.
                    labtestNextFragmentBundle = b;
                    labTestWebViewFragment.setArguments(labtestNextFragmentBundle);
                    // A failure to add the fragment is only printed; the Next arrow is still
                    // shown.
                    try
                    {
                        addFragment(labTestWebViewFragment, "CalculatorWebViewFragment", "calculator");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    labtestNext.setVisibility(View.VISIBLE);
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

    }

    /**
     * Reads labtest.json under the app files directory in MSDProfessionalFR/Json, parses it into
     * labtestList and builds the list.
     */
    private void getlabTestList()
    {
        try
        {
            labtestList = new ArrayList<>();
            File jsonDirectory = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            // When the folder is missing, the back stack is popped, but the method still builds
            // the path and tries to read the file.
            if (!jsonDirectory.exists())
            {
                getFragmentManager().popBackStack();
            }
            File jsonPath = new File(jsonDirectory.getAbsolutePath(), "Json");
            File jsonFilePath = new File(jsonPath.getAbsolutePath(), "labtest.json");
            String json = "";
            // A read failure is only logged, so json stays empty and is passed to Gson as it is.
            try
            {
                json = HomeActivity.readFile(jsonFilePath.getAbsolutePath());
            }
            catch (IOException e)
            {
                Log.w("EXCEPTION", e);
            }
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the generic List<LabtestModel> type, so Gson
            // builds LabtestModel elements and not maps.
            Type listType = new TypeToken<List<LabtestModel>>()
            {
            }.getType();
            labtestList = gson.fromJson(json, listType);
            setListView();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initialization()
    {
        mlabtestListView = mlabtestRootView.findViewById(R.id.calculators_list);
        labtestNext = mlabtestRootView.findViewById(R.id.mIvBmbNext);
        labtestPrevious = mlabtestRootView.findViewById(R.id.mIvBmbPrevious);
        // The tvTitle id refers to a Spinner in this layout; it picks the grouping mode.
        labtestSpinner = mlabtestRootView.findViewById(R.id.tvTitle);
        // Application context is used so the storage helper is not tied to this activity.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        ImageView mIvAbout = mlabtestRootView.findViewById(R.id.mIvLcAbout);
        // The toolbar text view belongs to the hosting activity, not to this fragment's layout.
        labtestTextView = getActivity().findViewById(R.id.toolbartext);

        // Spinner item order is by section first, by name second; the first entry is selected by
        // default, so the section grouping is shown first.
        labtestSpinnerValue.clear();
        labtestSpinnerValue.add(getString(R.string.by_section));
        labtestSpinnerValue.add(getString(R.string.by_name));

        createSpinner(labtestSpinner, labtestSpinnerValue);

        mIvAbout.setOnClickListener(this);
        labtestNext.setOnClickListener(this);
        labtestPrevious.setOnClickListener(this);
    }

    /**
     * The lint warning is suppressed because the child map uses Integer keys in a HashMap.
     */
    @SuppressLint("UseSparseArrays")
    private void setListView()
    {
        // getSelectedItem is read before the null check, so the spinner must already have an
        // adapter and a selection.
        String spinnerValue = labtestSpinner.getSelectedItem().toString();
        if (labtestList != null)
        {
            // Both grouping branches build the same headers and children; they differ only in the
            // last boolean passed to LabTestAdapter, false here and true for by section.
            if (spinnerValue.equals(getString(R.string.by_name)))
            {
                List<String> labtestHeader = new ArrayList<>();
                labtestChildList = new HashMap<>();
                for (LabtestModel labtestMedia : labtestList)
                {
                    if (labtestMedia.getSectionName() != null && !labtestMedia.getSectionName().isEmpty())
                    {
                        // A name such as "Blood|Urine" gives two headers, "Blood" and "Urine",
                        // each added once.
                        if (labtestMedia.getSectionName().contains("|"))
                        {
                            List<String> sections = Lists.newArrayList(Splitter.on("|").split(labtestMedia.getSectionName()));
                            for (String sec : sections)
                            {
                                // contains keeps the header list free of duplicates; the check
                                // scans the list, so its cost grows with the number of headers.
                                if (!labtestHeader.contains(sec))
                                {
                                    labtestHeader.add(sec);
                                }
                            }
                        }
                        else
                        {
                            if (!labtestHeader.contains(labtestMedia.getSectionName()))
                            {
                                labtestHeader.add(labtestMedia.getSectionName());
                            }
                        }
                    }
                }

                // When no model has a section name, the child map stays empty and the adapter gets
                // empty headers.
                if (labtestHeader.size() != 0)
                {
                    // Case-insensitive sort: "blood", "Renal", "Urine" keep that order, where a
                    // plain sort would put "Renal" and "Urine" before "blood".
                    Collections.sort(labtestHeader, String.CASE_INSENSITIVE_ORDER);
                    int headerIndex = 0;
                    for (String key : labtestHeader)
                    {
                        List<LabtestModel> listModel = new ArrayList<>();
                        for (LabtestModel labtestMedia : labtestList)
                        {
                            // Children are chosen by exact, case-sensitive equality between the
                            // header and one of the bar-separated parts of the model's section name.
                            if (labtestMedia.getSectionName() != null && Lists.newArrayList(Splitter.on("|").split(labtestMedia.getSectionName())).contains(key))
                            {
                                listModel.add(labtestMedia);
                            }
                        }
                        // The key is the header's position after sorting, e.g. headers ["Blood",
                        // "Urine"] give keys 0 and 1.
                        labtestChildList.put(headerIndex, listModel);
                        headerIndex++;
                    }
                }

                LabTestAdapter searchAdapter = new LabTestAdapter(getActivity(), labtestHeader, labtestChildList, false);
                mlabtestListView.setAdapter(searchAdapter);
            }
            else if (spinnerValue.equals(getString(R.string.by_section)))
            {
                List<String> labtestHeader = new ArrayList<>();
                labtestChildList = new HashMap<>();

                // This check repeats the outer null check and is always true here.
                if (labtestList != null)
                {
                    for (LabtestModel labtestMedia : labtestList)
                    {

                        if (labtestMedia.getSectionName() != null && !labtestMedia.getSectionName().isEmpty())
                        {
                            if (labtestMedia.getSectionName().contains("|"))
                            {
                                List<String> sections = Lists.newArrayList(Splitter.on("|").split(labtestMedia.getSectionName()));
                                for (String sec : sections)
                                {
                                    if (!labtestHeader.contains(sec))
                                    {
                                        labtestHeader.add(sec);
                                    }
                                }
                            }
                            else
                            {
                                if (!labtestHeader.contains(labtestMedia.getSectionName()))
                                {
                                    labtestHeader.add(labtestMedia.getSectionName());
                                }
                            }
                        }
                    }


                    if (labtestHeader.size() != 0)
                    {
                        Collections.sort(labtestHeader, String.CASE_INSENSITIVE_ORDER);
                        int headerIndex = 0;
                        for (String key : labtestHeader)
                        {
                            List<LabtestModel> listModel = new ArrayList<>();
                            for (LabtestModel labtestMedia : labtestList)
                            {
                                if (labtestMedia.getSectionName() != null && Lists.newArrayList(Splitter.on("|").split(labtestMedia.getSectionName())).contains(key))
                                {
                                    listModel.add(labtestMedia);
                                }
                            }
                            labtestChildList.put(headerIndex, listModel);
                            headerIndex++;
                        }
                    }

                    // The true flag is the only difference from the by-name adapter.
                    LabTestAdapter searchAdapter = new LabTestAdapter(getActivity(), labtestHeader, labtestChildList, true);
                    mlabtestListView.setAdapter(searchAdapter);
                }
            }
        }
    }

    /**
     * Uses the same custom layout for the closed spinner and its dropdown rows; a failure is only
     * printed and leaves the spinner without an adapter.
     */
    private void createSpinner(Spinner customSpinner, List<String> spinnerItems)
    {
        try
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_custom_dropdown, spinnerItems);
            adapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
            customSpinner.setAdapter(adapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Captures the toolbar title while the previous screen's text still shows, since onResume
     * replaces it with the lab test title.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity != null)
        {
            try
            {
                // Reads the activity's toolbar through getActivity; if this throws, parentTitle
                // stays null and onDetach's comparisons then throw inside its own catch.
                labtestTextView = getActivity().findViewById(R.id.toolbartext);
                parentTitle = labtestTextView.getText().toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the toolbar title for the screen being returned to, using the stored "AboutClicked"
     * flag, the stored "Home" value and parentTitle.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        try
        {
            // The flag is cleared as soon as it is read, so it affects only one detach.
            if (mStore.getBoolean("AboutClicked"))
            {
                mStore.setBoolean("AboutClicked", false);
                // When this screen was opened from Resources, the title shown is the lab test
                // title, not Resources.
                if (parentTitle.equalsIgnoreCase(getString(R.string.resources)))
                {
                    setAppBarText(getString(R.string.labtest));
                }
                else
                {
                    setAppBarText(parentTitle);
                }
            }
            else
            {
                // Uses this mapping only when a non-empty title other than About was captured on
                // attach; unknown "Home" values then fall back to that captured title.
                if (!parentTitle.equalsIgnoreCase("") && !parentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))
                {
                    // Maps the stored "Home" value, compared ignoring case, to that section's
                    // title resource. "HomePage", written on a child click, matches no case here.
                    if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                    {
                        setAppBarText(R.string.videos);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                    {
                        setAppBarText(R.string.resources);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("News"))
                    {
                        setAppBarText(R.string.news);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                    {
                        setAppBarText(R.string.setting);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                    {
                        setAppBarText(R.string.favourites);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                    {
                        setAppBarText(R.string.clinical_calculators);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                    {
                        setAppBarText(R.string.medical_topics);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("About"))
                    {
                        setAppBarText(R.string.about_the_merck_manuals);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("AppsList"))
                    {
                        setAppBarText(R.string.other_languages);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                    {
                        setAppBarText(R.string.faq);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                    {
                        setAppBarText(R.string.sync_now);
                    }
                    else
                    {
                        setAppBarText(parentTitle);
                    }
                }
                else
                {
                    // Same mapping for an empty or About title, but an unknown "Home" value falls
                    // back to the Resources title.
                    if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                    {
                        setAppBarText(R.string.videos);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                    {
                        setAppBarText(R.string.resources);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("News"))
                    {
                        setAppBarText(R.string.news);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                    {
                        setAppBarText(R.string.setting);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                    {
                        setAppBarText(R.string.favourites);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("AppsList"))
                    {
                        setAppBarText(R.string.other_languages);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                    {
                        setAppBarText(R.string.clinical_calculators);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                    {
                        setAppBarText(R.string.medical_topics);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("About"))
                    {
                        setAppBarText(R.string.about_the_merck_manuals);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                    {
                        setAppBarText(R.string.faq);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                    {
                        setAppBarText(R.string.sync_now);
                    }
                    else
                    {
                        setAppBarText(getString(R.string.resources));
                    }

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time this screen becomes visible again, e.g. after Back from the detail screen, so
     * the lab test title is set again.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            labtestTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.labtest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Handles the About icon and the Next and Previous arrows; other ids do nothing.
        switch (v.getId())
        {
            case R.id.mIvLcAbout:
            {
                Bundle bundle = new Bundle();
                // The bundle gets the tag in effect before this tap, e.g. "" on the first tap and
                // "AboutHomeFragment" after that.
                bundle.putString("nextFragment", labtestNextFragment);
                labtestNextFragment = "AboutHomeFragment";
                // Clearing the detail bundle makes Next reopen About instead of the last test.
                labtestNextFragmentBundle = null;
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "LabTestFragment");
                labtestNext.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.mIvBmbNext:
            {
                // A kept detail bundle has priority, so after tapping a test Next reopens that
                // test even if About was opened earlier.
                if (labtestNextFragmentBundle != null)
                {
                    ResourceLabTestDetailFragment calculatorWebViewFragment = new ResourceLabTestDetailFragment();
                    calculatorWebViewFragment.setArguments(labtestNextFragmentBundle);
                    try
                    {
                        addFragment(calculatorWebViewFragment, "CalculatorWebViewFragment", "calculator");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (labtestNextFragment.equals("AboutHomeFragment"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", labtestNextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment, "AboutHomeFragment", "LabTestFragment");
                }
                break;
            }
            case R.id.mIvBmbPrevious:
            {
                // Hides the soft keyboard before going back.
                ProfessionalApplication.hideInputWindow(getActivity(), labtestPrevious.getWindowToken());
                // Goes back only when an entry is on the back stack, so a tap here never reaches
                // the activity's own back handling from an empty stack.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                {
                    getActivity().onBackPressed();
                }
                break;
            }
        }
    }
}
