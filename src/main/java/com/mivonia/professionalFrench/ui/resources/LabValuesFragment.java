/*
 * Loads the lab values topic list from a JSON file in the app's files directory and shows it in a
 * list. Tapping a topic opens a detail fragment and remembers its arguments, so the Next arrow can
 * reopen it. The About icon opens an About fragment, and Previous defers to the activity's back
 * handling. Across the lifecycle, onAttach captures the toolbar title that was showing, onResume
 * sets this screen's title, and onDetach restores a title chosen from that captured text and from
 * values in StorageUtil that other screens write.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.resources.adapter.LabValuesAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.util.List;

public class LabValuesFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mLabValIvBmPrevious, mLabValIvBmNext, mLabValIvLcAbout;
    private List<ChapterTopics> mLabValChapterTopicsList;
    /**
     * mLabValParentTitle holds the toolbar text captured in onAttach, before this screen replaces
     * it. mLabValNxtFrag names the last non-detail screen opened from here, for use by the Next
     * arrow.
     */
    private String mLabValParentTitle = "", mLabValNxtFrag = "";
    private StorageUtil mStore;
    /**
     * Holds the arguments of the last opened detail, or null; the Next arrow replays it. It is a
     * field of the fragment, not of the view, so it survives when the view is rebuilt after
     * returning from the back stack.
     */
    private Bundle mLabValNxtFragBundle = null;
    private TextView mLabValTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lab_values, container, false);
        ListView listView = (ListView) view.findViewById(R.id.mInvlListView);
        mLabValIvBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
        mLabValIvBmPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        mLabValIvLcAbout = (ImageView) view.findViewById(R.id.mIvLcAbout);
        // The title view belongs to the activity, not this fragment's layout, so it is looked up
        // on the activity.
        mLabValTxt = (TextView) getActivity().findViewById(R.id.toolbartext);
        setAppBarText(R.string.labvalues);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        try {
            // The expected path is the files directory, then MSDProfessionalFR, then Json, then
            // labvalues.json. When the base folder is missing, a back-stack pop is requested, but
            // the rest of this block still runs.
            File file = new File(ProfessionalApplication.getFilesDirectory(),
                    "MSDProfessionalFR");
            if (!file.exists()) {
                getFragmentManager().popBackStack();
            }
            File file1 = new File(file.getAbsolutePath(), "Json");
            File file2 = new File(file1.getAbsolutePath(), "labvalues.json");
            String jsonString = HomeActivity.readFile(file2.getAbsolutePath());
            // Gson needs the TypeToken to keep the generic element type; a plain List class would
            // yield maps instead of ChapterTopics. Any failure while reading or parsing is logged,
            // and the list is left without an adapter.
            mLabValChapterTopicsList = new Gson().fromJson(jsonString, new TypeToken<List<ChapterTopics>>() {
            }.getType());
            LabValuesAdapter normalLabValuesAdapter = new LabValuesAdapter(getActivity(), mLabValChapterTopicsList);
            listView.setAdapter(normalLabValuesAdapter);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View v, int position, long id) {
                ChapterTopics chapterTopics = mLabValChapterTopicsList.get(position);
                LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                // Before opening the detail, records a "Home" value of "HomePage". onDetach
                // compares the same key against its known values, none of which is "HomePage", so
                // it falls through to its default branches.
                if (!mLabValChapterTopicsList.isEmpty()) {
                    Bundle bundle = new Bundle();
                    mStore.setString("HomeFav", "HomeFav");
                    mStore.setString("Home", "HomePage");
                    bundle.putString("Clicked", "NormalLabValuesClicked");
                    bundle.putSerializable("labValuesResponse", chapterTopics);
                    labValuesDetailFragment.setArguments(bundle);
                    // Saves the bundle so Next can reopen this detail, and Next is shown even if
                    // opening the detail failed.
                    mLabValNxtFragBundle = bundle;
                    try {
                        addFragment(labValuesDetailFragment, null, "labValuesFragment");
                    } catch (Exception e) {
                        Log.w("EXCEPTION", e);
                    }
                }
                mLabValIvBmNext.setVisibility(View.VISIBLE);
            }
        });
        // Reached when the view is rebuilt while a detail bundle is still remembered, such as
        // after returning from the back stack, so the Next arrow reappears without a new tap.
        if (mLabValNxtFragBundle != null) {
            mLabValIvBmNext.setVisibility(View.VISIBLE);
        }
        mLabValIvLcAbout.setOnClickListener(this);
        mLabValIvBmNext.setOnClickListener(this);
        mLabValIvBmPrevious.setOnClickListener(this);
        return view;
    }

    /**
     * onAttach() is called when a fragment is first attached to its activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Reads the toolbar before this fragment sets its own title, so the previous screen's
            // title can be restored on detach. If the view is not found, the exception is logged
            // and the parent title stays empty.
            mLabValTxt = (TextView) activity.findViewById(R.id.toolbartext);
            mLabValParentTitle = mLabValTxt.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * called if fragment is no longer in use.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // A set AboutClicked flag means About was opened from here. The flag is cleared, Next
            // is shown, and the title is restored; the resources title is swapped for the lab
            // values title.
            if (mStore.getBoolean("AboutClicked")) {
                mLabValIvBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (mLabValParentTitle.equalsIgnoreCase(getString(R.string.resources))) {
                    setAppBarText(getString(R.string.labvalues));
                } else {
                    setAppBarText(mLabValParentTitle);
                }
            } else if (!(mLabValParentTitle.equalsIgnoreCase("") || mLabValParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))) {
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
                    setAppBarText(mLabValParentTitle);
                }
            } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs again each time the screen returns to the front, so the lab values title
            // replaces whatever a covering fragment left in the toolbar.
            mLabValTxt = (TextView) getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.labvalues);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Called when a view has been clicked.
     */
    @Override
    public void onClick(View v) {
        if (v == mLabValIvLcAbout) {
            // Forgets the detail bundle so that Next now targets About instead of a topic.
            mLabValNxtFragBundle = null;
            Bundle bundle = new Bundle();
            // The bundle receives the previous target before it is overwritten. The first About
            // tap passes an empty string, and later taps pass "AboutHomeFragment".
            bundle.putString("nextFragment", mLabValNxtFrag);
            mLabValNxtFrag = "AboutHomeFragment";
            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            aboutHomeFragment.setArguments(bundle);
            addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
            mLabValIvBmNext.setVisibility(View.VISIBLE);
        } else if (v == mLabValIvBmNext) {
            // A remembered detail bundle takes priority. About is reopened only when no detail is
            // remembered and About was the last target; otherwise Next does nothing.
            if (mLabValNxtFragBundle != null) {
                LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                labValuesDetailFragment.setArguments(mLabValNxtFragBundle);
                try {
                    addFragment(labValuesDetailFragment, null, "labValuesFragment");
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            } else if (mLabValNxtFrag.equals("AboutHomeFragment")) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", mLabValNxtFrag);
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "resourceImageDetail");
            }
        } else if (v == mLabValIvBmPrevious) {
            // Going back is left to the activity, so whatever back handling it has also applies to
            // this arrow.
            getActivity().onBackPressed();
        }
    }
}
