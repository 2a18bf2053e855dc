/*
 * Shows a fixed editing-and-publishing page in the About section and manages the shared toolbar
 * title around it. onAttach records the title the toolbar shows before this page opens, onResume
 * replaces it with this page's title, and onDetach picks what to put back, checking the section
 * stored under "Home" first and the recorded title second. The page body is seven text views
 * filled from HTML-formatted string resources, plus a back arrow that pops the activity's back
 * stack.
 */
package com.mivonia.professionalFrench.ui.about;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

public class EditPublishingFragment extends BaseFragment {
    private TextView editPublishTextView;
    private StorageUtil mStore;
    /**
     * Toolbar text seen at attach time; it starts empty so onDetach can tell when nothing was
     * recorded, for example when the toolbar lookup failed.
     */
    private String editPublishParentTitle = "";
    private ImageView ivBmPrevious;

    public EditPublishingFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_abt_edit_publishing, container, false);
        ivBmPrevious = view.findViewById(R.id.mIvBmbPrevious);
        // The toolbar belongs to the hosting activity, not to this inflated layout, so it is
        // looked up through getActivity(); onResume repeats the lookup each time the page returns.
        editPublishTextView = getActivity().findViewById(R.id.toolbartext);
        // onDetach reads the stored "Home" section from this store to decide which title to
        // restore.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        TextView heading1View = view.findViewById(R.id.tvFaAboutContent1);
        TextView heading2View = view.findViewById(R.id.tvFaAboutContent2);
        TextView heading3View = view.findViewById(R.id.tvFaAboutContent3);
        TextView heading4View = view.findViewById(R.id.tvFaAboutContent4);
        TextView heading5View = view.findViewById(R.id.tvFaAboutContent5);
        TextView heading6View = view.findViewById(R.id.tvFaAboutContent6);
        TextView heading7View = view.findViewById(R.id.tvFaAboutContent7);

        // Each resource is parsed as HTML so markup in the strings shows as styled text instead of
        // literal tags; views 1 to 7 map one-to-one to resources 1 to 7.
        heading1View.setText(Html.fromHtml(getString(R.string.about_edit_publishing1)));
        heading2View.setText(Html.fromHtml(getString(R.string.about_edit_publishing2)));
        heading3View.setText(Html.fromHtml(getString(R.string.about_edit_publishing3)));
        heading4View.setText(Html.fromHtml(getString(R.string.about_edit_publishing4)));
        heading5View.setText(Html.fromHtml(getString(R.string.about_edit_publishing5)));
        heading6View.setText(Html.fromHtml(getString(R.string.about_edit_publishing6)));
        heading7View.setText(Html.fromHtml(getString(R.string.about_edit_publishing7)));

        initListeners();
        return view;
    }

    private void initListeners() {

        // Pops back only when the fragment manager holds at least one back-stack entry; with an
        // empty stack the tap does nothing. Any exception from onBackPressed is logged and
        // swallowed.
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

    /**
     * Runs before onCreateView and onResume, so the toolbar still shows the previous screen's
     * title when it is copied here; onResume overwrites it afterwards. The toolbar is made
     * non-clickable while this page is shown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            editPublishTextView = getActivity().findViewById(R.id.toolbartext);
            editPublishParentTitle = editPublishTextView.getText().toString();
            editPublishTextView.setClickable(false);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Both branches test the same "Home" values and differ only in the final fallback: a
            // recorded title that is neither empty nor the About title is restored, otherwise the
            // About title is used. Example: Home "News" gives news_commentary either way; an
            // unmatched Home with recorded title "Topics" restores "Topics", and with an empty
            // recorded title gives the About title.
            if (!editPublishParentTitle.equalsIgnoreCase("") && !editPublishParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(editPublishParentTitle);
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
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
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
            // Any exception while reading the store or setting the title is printed, and the
            // toolbar keeps its current text.
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            editPublishTextView = getActivity().findViewById(R.id.toolbartext);
            // Set on every resume, so returning from a child screen that changed the toolbar puts
            // this page's title back.
            setAppBarText(R.string.editor_publishing);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

    }
}
