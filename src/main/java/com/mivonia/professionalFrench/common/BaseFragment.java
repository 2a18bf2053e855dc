package com.mivonia.professionalFrench.common;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;

/**
 * Base of the screens: sets the toolbar title and puts another screen into the activity's
 * fragment container. The back-stack name given with it is what HomeActivity.onBackPressed reads
 * from the top entry to decide the back action.
 */
public class BaseFragment extends Fragment {

    public void setAppBarText(int stringRes) {
        TextView textView = getToolbarText();
        if (textView != null) {
            textView.setText(stringRes);
        }
    }

    public void setAppBarText(CharSequence text) {
        TextView textView = getToolbarText();
        if (textView != null) {
            textView.setText(text);
        }
    }

    private TextView getToolbarText() {
        Activity activity = getActivity();
        return activity != null ? (TextView) activity.findViewById(R.id.toolbartext) : null;
    }

    /** Adds the fragment over the current one, under the tag, with the back-stack entry backStackName. */
    public void addFragment(Fragment fragment, String tag, String backStackName) {
        try {
            getFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, fragment, tag)
                    .addToBackStack(backStackName)
                    .commit();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /** Replaces the current fragment, under the tag, with the back-stack entry backStackName. */
    public void replaceFragment(Fragment fragment, String tag, String backStackName) {
        try {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_fragment, fragment, tag)
                    .addToBackStack(backStackName)
                    .commit();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }
}
