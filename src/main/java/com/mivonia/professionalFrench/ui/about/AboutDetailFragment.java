/*
 * Shows one detail screen of the about section, with a back arrow that defers to the activity's
 * back handling. On attach it saves the activity's current toolbar text and hands the about title
 * string to setAppBarText. onResume hands that title over again. onDetach hands back the saved
 * text, so whatever title was showing before this screen is the one restored when it leaves.
 */
package com.mivonia.professionalFrench.ui.about;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;

public class AboutDetailFragment extends BaseFragment {

    private TextView textView;
    /**
     * Toolbar text captured in onAttach and handed back in onDetach; it stays empty if the lookup
     * in onAttach throws.
     */
    private String toolbarText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_detail, container, false);

        ImageView imageViewPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        textView = getActivity().findViewById(R.id.toolbartext);

        imageViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow only acts when the fragment manager has back-stack entries; with an
                // empty stack a tap does nothing.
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

            // The about title is applied as soon as the fragment attaches, before its view exists;
            // onResume applies it again each time the screen returns.
            setAppBarText(R.string.about_the_merck_manuals);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            setAppBarText(toolbarText);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            textView = getActivity().findViewById(R.id.toolbartext);

            setAppBarText(R.string.about_the_merck_manuals);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }
}
