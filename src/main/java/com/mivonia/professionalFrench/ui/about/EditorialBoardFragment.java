/*
 * Builds the editorial-board page of the About section from two parallel string-array resources,
 * one inflated row per header, and manages the shared toolbar title around it. onAttach records
 * the toolbar's current title, onResume replaces it with the editorial-board title, and onDetach
 * restores a title chosen from the section stored under "Home", falling back to the recorded title
 * or the About title. A back arrow pops the activity's back stack when it has entries.
 */
package com.mivonia.professionalFrench.ui.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

public class EditorialBoardFragment extends BaseFragment {

    /**
     * Kept as a field because initViews looks up the back arrow from it after onCreateView has
     * inflated it.
     */
    private View mRootView;
    private StorageUtil mStore;
    private LinearLayout llMain;
    private TextView editBoardTextView;
    /**
     * Title read from the toolbar in onAttach; empty means nothing was recorded, and onDetach then
     * falls back to the About title.
     */
    private String editBoardParentTitle = "";
    private ImageView ivBmPrevious;

    public EditorialBoardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_abt_editorial, container, false);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        llMain = mRootView.findViewById(R.id.llFaeMain);
        editBoardTextView = getActivity().findViewById(R.id.toolbartext);
        // initViews must run before initListeners, because initViews is where ivBmPrevious is
        // assigned and initListeners registers the click handler on it.
        initViews();
        initListeners();
        return mRootView;
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        Resources resources = this.getResources();
        // The arrays are paired by index: row i shows header i and content i, so the content array
        // needs at least as many entries as the header array or the loop throws on the missing
        // index; extra content entries are ignored. Example: three headers give three rows
        // appended in array order, and an empty header array adds none.
        String faHeadersArray[] = resources.getStringArray(R.array.editorial_header);
        String faContentsArray[] = resources.getStringArray(R.array.editorial_content);
        for (int i = 0; i < faHeadersArray.length; i++) {
            LayoutInflater layoutInflater = null;
            try {
                // The inflater is fetched again on every iteration; if that fails the exception is
                // logged, layoutInflater stays null and only this row is skipped.
                layoutInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
            if (layoutInflater != null) {
                // Inflated without a parent, so the row is not attached yet; addView below appends
                // it to llMain with that container's default layout parameters.
                @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.editorial_row_about, null);
                TextView faHeaderView = view.findViewById(R.id.mTvEraHeader);
                TextView faContentView = view.findViewById(R.id.mTvEraContent);
                faHeaderView.setText(faHeadersArray[i]);
                faContentView.setText(faContentsArray[i]);
                llMain.addView(view);
            }
        }
        ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
    }

    private void initListeners() {
        // Acts only when the back stack has at least one entry, so a tap with an empty stack does
        // nothing; exceptions from onBackPressed are logged.
        ivBmPrevious.setOnClickListener(v -> {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Uses the activity passed in, which owns the toolbar; this runs before onResume
            // changes the title, so the previous screen's title is what gets recorded. The toolbar
            // is made non-clickable while this page is shown.
            editBoardTextView = activity.findViewById(R.id.toolbartext);
            editBoardParentTitle = editBoardTextView.getText().toString();
            editBoardTextView.setClickable(false);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Both branches check the same "Home" values and differ only in the last fallback.
            // Example: Home "Settings" gives the settings title either way; an unmatched Home with
            // recorded title "Topics" restores "Topics", while an empty recorded title or one
            // equal to the About title gives the About title.
            if (!editBoardParentTitle.equalsIgnoreCase("") && !editBoardParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(editBoardParentTitle);
                }
            } else {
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
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(getString(R.string.about_the_merck_manuals));
                }
            }
        } catch (Exception e) {
            // Any failure reading the store or setting the title is printed, and the toolbar keeps
            // whatever text it had.
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            editBoardTextView = getActivity().findViewById(R.id.toolbartext);
            // Reapplied on every resume so the title is right again after a child screen changes
            // the toolbar.
            setAppBarText(R.string.editorial_board);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

    }
}
