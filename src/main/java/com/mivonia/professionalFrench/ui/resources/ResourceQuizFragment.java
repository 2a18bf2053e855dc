/*
 * Fetches a list of quiz media items from a REST endpoint, groups them by their pipe-separated
 * tags into an expandable list, and opens a question screen when an item is tapped. onCreateView
 * binds the views and fills the spinner, starts the request, then wires the listeners. The
 * Retrofit callback stores the body in mResQuizFragMediaList and calls setListView, which the
 * spinner's selection listener also calls. Group headings and child lists stay in step through
 * mChildList, keyed by each heading's index in the sorted list. The next arrow reopens the last
 * question or about screen from shared fields, and the toolbar title is set on resume and restored
 * on detach.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.resources.adapter.ResourceImageAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick handles the previous, about and next image buttons, chosen by view id.
 */
public class ResourceQuizFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Hidden until a quiz or the about screen has been opened from here, so the user can go
     * forward again after coming back.
     */
    private ImageView mResQuizFragBmNext;
    private ExpandableListView mResQuizFragListView;
    /**
     * Maps a heading's position in the sorted heading list to the quizzes under it; rebuilt by
     * each setListView call and read by the child-click listener with the same positions the
     * adapter receives.
     */
    private HashMap<Integer, List<MediaResponse>> mChildList;
    /**
     * In the offline case button1 opens Wi-Fi settings; after a failed request it is hidden.
     * button2 hides the error page and pops the back stack.
     */
    private Button button1, button2;
    private TextView errtextview2;
    private LinearLayout mErrorPage;
    /**
     * Shown in initializtion and hidden once the request answers or fails, or when the user leaves
     * the offline error page.
     */
    private RelativeLayout rBarLayout;
    View mRootView;
    private TextView resQuizTextView;
    /**
     * Toolbar text captured in onAttach, before this screen sets its own title, and used in
     * onDetach to restore it; stays empty if reading it failed.
     */
    private String resQuizParentTitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the returned root is attached by the fragment manager.
        mRootView = inflater.inflate(R.layout.resource_quiz_list, container, false);
        // Order matters: initializtion sets application, mStore and the spinner adapter that
        // getQuizList and the listeners rely on. If the spinner reports a selection before data
        // arrives, setListView finds the list null and does nothing.
        initializtion();
        getQuizList();
        setOnClickListener();
        return mRootView;
    }

    private void initializtion() {
        mResQuizFragListView = (ExpandableListView) mRootView.findViewById(R.id.mIRqlListView);
        rBarLayout = (RelativeLayout) mRootView.findViewById(R.id.pBarLayout);
        mResQuizFragBmNext = (ImageView) mRootView.findViewById(R.id.mIvBmbNext);
        ImageView mResQuizFragBmPrevious = (ImageView) mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView mResQuizFragBmAbout = (ImageView) mRootView.findViewById(R.id.mIvLcAbout);
        button1 = (Button) mRootView.findViewById(R.id.button1);
        button2 = (Button) mRootView.findViewById(R.id.button2);
        // Must be set here, since the child-click listener writes to it and onDetach reads it.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        mResQuizFragTopSpinner = (Spinner) mRootView.findViewById(R.id.tvTitle);
        // The toolbar title view belongs to the host activity's layout, not to this fragment's
        // view.
        resQuizTextView = (TextView) getActivity().findViewById(R.id.toolbartext);
        errtextview2 = (TextView) mRootView.findViewById(R.id.errtextview2);
        mErrorPage = (LinearLayout) mRootView.findViewById(R.id.mErrorPage);
        application = (ProfessionalApplication) getActivity().getApplication();
        rBarLayout.setVisibility(View.VISIBLE);
        mResQuizFragBmAbout.setOnClickListener(this);
        mResQuizFragBmPrevious.setOnClickListener(this);
        mResQuizFragBmNext.setOnClickListener(this);
        // Cleared first because the field outlives the view; when the view is recreated from the
        // back stack the two choices would otherwise be added again.
        mResQuizFragSpinnerValue.clear();
        // The spinner holds exactly these two strings, and setListView picks its branch by
        // comparing the selected text with them.
        mResQuizFragSpinnerValue.add(getString(R.string.by_section));
        mResQuizFragSpinnerValue.add(getString(R.string.by_name));
        createSpinner(mResQuizFragTopSpinner, mResQuizFragSpinnerValue);
        sendScreenImageName();

    }

    private void sendScreenImageName() {
    }

    /**
     * Backing list for the spinner adapter, which is given this same list.
     */
    private List<String> mResQuizFragSpinnerValue = new ArrayList<>();

    /**
     * Without a network no request is made; the error page appears at once with a Wi-Fi settings
     * button and a back button.
     */
    private void getQuizList() {
        if (application.isNetworkAvailable()) {
            // enqueue runs the request in the background, and on Android Retrofit delivers
            // onResponse or onFailure on the main thread, so the callbacks may touch views
            // directly.
            new RetrofitRestClient().urlInfoRetrofit("https://api.publisher.example/").getResourceResponse("manuals/v1/media", "professional", "fr", "us", "quiz", "18000101T000000")
                    .enqueue(new Callback<List<MediaResponse>>() {
                        @Override
                        public void onResponse(Call<List<MediaResponse>> call, Response<List<MediaResponse>> response) {
                            // The answer can come after the screen was left; it is then dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            // body() is null for a non-success response; mResQuizFragMediaList
                            // then becomes null and setListView sets no adapter, leaving the list
                            // empty.
                            List<MediaResponse> mResQuizFragData = response.body();
                            if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                                rBarLayout.setVisibility(View.GONE);
                            }

                            // Kept in a field so a spinner change can regroup the same data
                            // without another request.
                            mResQuizFragMediaList = mResQuizFragData;
                            setListView();
                        }

                        @Override
                        public void onFailure(Call<List<MediaResponse>> call, Throwable t) {
                            if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                                rBarLayout.setVisibility(View.GONE);
                            }
                            // Request failure: the error page offers only the back button, since
                            // button1 is hidden here.
                            mErrorPage.setVisibility(View.VISIBLE);
                            errtextview2.setText(R.string.weCantProcessRequest);
                            button1.setVisibility(View.GONE);
                            // Pops this screen when the back stack has an entry, then hides the
                            // error page.
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                                        getFragmentManager().popBackStack();
                                    }
                                    mErrorPage.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
        } else {
            mErrorPage.setVisibility(View.VISIBLE);
            // bringToFront raises the error page above its sibling views so it covers the list and
            // the progress bar.
            mErrorPage.bringToFront();
            errtextview2.setText(R.string.not_connected);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfessionalApplication.openWifiSettings(getActivity());

                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No request was started, so the progress bar is still showing and is hidden
                    // together with the error page before leaving.
                    if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                        rBarLayout.setVisibility(View.GONE);
                    }
                    mErrorPage.setVisibility(View.GONE);
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    }
                }
            });

        }
    }

    private StorageUtil mStore;

    ProfessionalApplication application;

    /**
     * Item view and drop-down share one custom layout; any exception while building the adapter is
     * logged and the spinner is left without one.
     */
    private void createSpinner(Spinner spinner, List<String> spinnerValue) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_custom_dropdown, spinnerValue);
            dataAdapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
            spinner.setAdapter(dataAdapter);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    Spinner mResQuizFragTopSpinner;
    /**
     * Arguments of the last opened question screen, reused by the next arrow to open it again;
     * cleared when the about screen is opened.
     */
    private Bundle mResQuizFragNextBundle = null;

    private void setOnClickListener() {
        mResQuizFragTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The bundle outlives the view, so a quiz opened before the view was recreated makes the
        // next arrow visible again at once.
        if (null != mResQuizFragNextBundle) {
            mResQuizFragBmNext.setVisibility(View.VISIBLE);
        }
        mResQuizFragListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition,
                                        long id) {
                // Lookup by group and child position works because setListView keys mChildList by
                // the same sorted heading index it hands to the adapter.
                MediaResponse mQuizResponseModel = mChildList.get(groupPosition).get(childPosition);
                // A question screen opens only once data has loaded; the item travels as a
                // Serializable argument under "quiz_res".
                if (!(null == mResQuizFragMediaList || mResQuizFragMediaList.size() == 0)) {
                    QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                    Bundle quizzesQuestionFragBundle = new Bundle();
                    // "HomePage" matches none of the names onDetach checks; with no about flag and
                    // a captured parent title, onDetach then restores that parent title.
                    mStore.setString("HomeFav", "HomeFav");
                    mStore.setString("Home", "HomePage");
                    quizzesQuestionFragBundle.putSerializable("quiz_res", mQuizResponseModel);
                    quizzesQuestionFragBundle.putString("Clicked", "QuizClicked");
                    quizzesQuestionFragment.setArguments(quizzesQuestionFragBundle);
                    addFragment(quizzesQuestionFragment, "QuizzesQuestionFragment", "resourceQuizFragment");
                    // Saved so the next arrow can reopen this quiz; clearing mResQuizNextFragment
                    // makes the arrow prefer this bundle over the about screen.
                    mResQuizFragNextBundle = quizzesQuestionFragBundle;
                    mResQuizNextFragment = "";
                    mResQuizFragBmNext.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

    }

    // Groups the quizzes by tag (tags separated by "|" are split) and shows them in the list.
    @SuppressLint("UseSparseArrays")
    private void setListView() {
        // The grouping branch is picked by the selected text, so this relies on the spinner
        // holding the strings added in initializtion.
        String selectedValue = mResQuizFragTopSpinner.getSelectedItem().toString();
        if (mResQuizFragMediaList != null) {
            if (selectedValue.equals(getResources().getString(R.string.by_name))) {
                // Collects distinct tags in first-seen order; items whose tag is null or empty
                // join no group. For tags "Cardio|Renal", "renal" and "Cardio" the headings become
                // "Cardio", "Renal", "renal", since contains compares case-sensitively.
                List<String> groupList = new ArrayList<>();
                mChildList = new HashMap<>();
                for (MediaResponse mResQuizFragMediaDatum : mResQuizFragMediaList) {
                    if (null != mResQuizFragMediaDatum.getTag() && !mResQuizFragMediaDatum.getTag().isEmpty()) {
                        String tag = mResQuizFragMediaDatum.getTag();
                        // Pieces are not trimmed, so "A| B" gives the headings "A" and " B".
                        if (tag.contains("|")) {
                            for (String value : Lists.newArrayList(Splitter.on("|").split(tag))) {
                                if (!groupList.contains(value)) {
                                    groupList.add(value);
                                }
                            }
                        } else {
                            if (!groupList.contains(tag))
                                groupList.add(tag);
                        }
                    }
                }
                if (groupList.size() != 0) {
                    // Collections.sort is stable, so headings differing only in case keep
                    // first-seen order; the example above stays "Cardio", "Renal", "renal".
                    // Sorting before numbering ties key j to the heading's final position.
                    Collections.sort(groupList, String.CASE_INSENSITIVE_ORDER);
                    int j = 0;
                    for (String value : groupList) {
                        List<MediaResponse> childData = new ArrayList<>();
                        // Each heading rescans the whole item list, so work grows with headings
                        // times items.
                        for (MediaResponse mResQuizFragMediaDatum : mResQuizFragMediaList) {
                            // An item tagged "A|B" joins both group "A" and group "B".
                            if (null != mResQuizFragMediaDatum.getTag() && Lists.newArrayList(Splitter.on("|").split(mResQuizFragMediaDatum.getTag())).contains(value)) {
                                childData.add(mResQuizFragMediaDatum);
                            }
                        }
                        // Keys run 0 to n-1, matching the indices of groupList passed to the
                        // adapter.
                        mChildList.put(j, childData);
                        j++;
                    }
                }

                // Both spinner choices build the same groups; they differ only in the boolean
                // passed to the adapter, false here and true in the section branch.
                ResourceImageAdapter mImageAdapter = new ResourceImageAdapter(getActivity(), groupList, mChildList, false);
                mResQuizFragListView.setAdapter(mImageAdapter);
            } else if (selectedValue.equals(getString(R.string.by_section))) {
                List<String> groupList = new ArrayList<>();
                mChildList = new HashMap<>();
                if (null != mResQuizFragMediaList) {
                    for (MediaResponse mResQuizFragMediaDatum : mResQuizFragMediaList) {
                        if (null != mResQuizFragMediaDatum.getTag() && !mResQuizFragMediaDatum.getTag().isEmpty()) {
                            String tag = mResQuizFragMediaDatum.getTag();
                            if (tag.contains("|")) {
                                for (String value : Lists.newArrayList(Splitter.on("|").split(tag))) {
                                    if (!groupList.contains(value)) {
                                        groupList.add(value);
                                    }
                                }
                            } else {
                                if (!groupList.contains(tag))
                                    groupList.add(tag);
                            }
                        }
                    }

                    if (groupList.size() != 0) {
                        Collections.sort(groupList, String.CASE_INSENSITIVE_ORDER);
                        int i = 0;
                        for (String value : groupList) {
                            List<MediaResponse> mImageListData1 = new ArrayList<>();
                            for (MediaResponse mResQuizFragMediaDatum : mResQuizFragMediaList) {
                                if (null != mResQuizFragMediaDatum.getTag() && Lists.newArrayList(Splitter.on("|").split(mResQuizFragMediaDatum.getTag())).contains(value)) {
                                    mImageListData1.add(mResQuizFragMediaDatum);
                                }
                            }
                            mChildList.put(i, mImageListData1);
                            i = i + 1;
                        }
                    }
                    // Same grouping as above, handed to the adapter with true.
                    ResourceImageAdapter mImageAdapter = new ResourceImageAdapter(getActivity(), groupList, mChildList, true);
                    mResQuizFragListView.setAdapter(mImageAdapter);
                }
            }
        }
    }

    /**
     * Either empty or "AboutHomeFragment"; decides whether the next arrow opens the about screen
     * or a saved quiz.
     */
    private String mResQuizNextFragment = "";

    /**
     * Runs before onCreateView, so the toolbar still shows the previous screen's title; if reading
     * it throws, the exception is logged and the title stays empty.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            resQuizTextView = (TextView) activity.findViewById(R.id.toolbartext);
            resQuizParentTitle = resQuizTextView.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // When the stored "AboutClicked" flag is true, it is reset and the title comes back as
            // the quizzes title if the parent was the resources screen, else as the parent title.
            if (mStore.getBoolean("AboutClicked")) {
                mResQuizFragBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (resQuizParentTitle.equalsIgnoreCase(getString(R.string.resources))) {
                    setAppBarText(getString(R.string.quizzes));
                } else {
                    setAppBarText(resQuizParentTitle);
                }

            } else if (!resQuizParentTitle.equalsIgnoreCase("") && !resQuizParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(resQuizParentTitle);
                }

            } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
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
            } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                setAppBarText(R.string.other_languages);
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
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    List<MediaResponse> mResQuizFragMediaList;

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reset on every return to the foreground, since screens opened from here change the
            // toolbar title.
            setAppBarText(R.string.quizzes);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onClick(View view) {
        AboutHomeFragment mResourceQuizFragment;
        switch (view.getId()) {
            case R.id.mIvBmbPrevious:
                // Delegates to the activity's back handling, so the back stack decides where the
                // user lands.
                getActivity().onBackPressed();
                break;
            case R.id.mIvLcAbout:
                // The about screen receives the old value of mResQuizNextFragment before it is
                // replaced, so a first open passes an empty string.
                Bundle Bundle = new Bundle();
                Bundle.putString("nextFragment", mResQuizNextFragment);
                mResQuizNextFragment = "AboutHomeFragment";
                mResQuizFragNextBundle = null;
                mResourceQuizFragment = new AboutHomeFragment();
                mResourceQuizFragment.setArguments(Bundle);
                addFragment(mResourceQuizFragment, "AboutHomeFragment", "homeFragment1");
                mResQuizFragBmNext.setVisibility(View.VISIBLE);
                break;
            case R.id.mIvBmbNext:
                // About wins over a saved quiz bundle; the arrow keeps reopening the about screen
                // until a quiz is tapped again.
                if (mResQuizNextFragment.equals("AboutHomeFragment")) {
                    Bundle = new Bundle();
                    Bundle.putString("nextFragment", mResQuizNextFragment);
                    mResourceQuizFragment = new AboutHomeFragment();
                    mResourceQuizFragment.setArguments(Bundle);
                    addFragment(mResourceQuizFragment, "AboutHomeFragment", "resourceImageDetail");
                } else if (null != mResQuizFragNextBundle) {
                    QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                    // The saved Bundle object itself becomes the arguments of the new question
                    // screen.
                    quizzesQuestionFragment.setArguments(mResQuizFragNextBundle);
                    addFragment(quizzesQuestionFragment, "QuizzesQuestionFragment", "resourceQuizFragment");
                }
        }
    }
}
