/*
 * Shows the disclaimer text, parsed from an HTML string resource, with a back arrow that defers to
 * the activity's back handling only when the back stack has entries. onAttach saves the toolbar
 * text and makes it non-clickable, and onResume hands the disclaimer title to setAppBarText.
 * onDetach chooses the title to hand back from the stored "Home" value read through StorageUtil.
 * The saved text only counts when no known Home value matches: it is restored if it is non-empty
 * and not the about title, and otherwise the about title is used.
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

public class DisclaimerFragment extends BaseFragment {

    private TextView textView;
    private String toolbarText = "";
    /**
     * Set in onCreateView; if onDetach runs without it, the null access lands in the catch there
     * and no title is handed back.
     */
    private StorageUtil mStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abt_disclaimer, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        TextView tvDisclaimer = view.findViewById(R.id.tvFaAboutContent);

        textView = getActivity().findViewById(R.id.toolbartext);

        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        // Tags in the resource string are rendered as text styling rather than shown as raw
        // markup.
        tvDisclaimer.setText(Html.fromHtml(getString(R.string.about_disclaimer)));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty back stack a tap on the arrow does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        Log.w("EXCEPTION", e);
                    }
                }
            }
        });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = activity.findViewById(R.id.toolbartext);
            toolbarText = textView.getText().toString();
            textView.setClickable(false);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Known Home values map to the same section title in both branches, for example
            // Home=FAQ gives the faq string; AppsList, like any other unlisted value, falls
            // through to the saved text or the about title.
            if (!toolbarText.equalsIgnoreCase("") && !toolbarText.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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
                    setAppBarText(toolbarText);
                }
            } else {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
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
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Looks the toolbar view up again each time the screen resumes, then hands over the
            // disclaimer title.
            textView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.disclaimer);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }
}
