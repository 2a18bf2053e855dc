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

/**
 * The terms of use, opened from About on top of it. While shown it puts its own title in the
 * toolbar, and on detach it puts back the title that was there before.
 */
public class TermsFragment extends BaseFragment {

    private String mTermsParentTitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        TextView termsContent = view.findViewById(R.id.tvTermsContent);
        termsContent.setText(Html.fromHtml(getString(R.string.terms_text)));
        ImageView previous = view.findViewById(R.id.mIvBmbPrevious);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            TextView toolbarText = activity.findViewById(R.id.toolbartext);
            mTermsParentTitle = toolbarText.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setAppBarText(R.string.terms_of_use);
    }

    @Override
    public void onDetach() {
        // The activity is still known here: the title goes back before the base class forgets it.
        setAppBarText(mTermsParentTitle.equals("") ? getString(R.string.about_the_merck_manuals) : mTermsParentTitle);
        super.onDetach();
    }
}
