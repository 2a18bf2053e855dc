/*
 * Displays one symptom's local HTML page in a WebView. It keeps a static reference to the page
 * currently shown, so other code can reach setValues through getInstance. The name, group and id
 * come from the arguments or, when there are none, from StorageUtil. showSymptom loads the page
 * and refreshes the favourite icon. It then calls makeCurrent, which marks the Symptom tab as
 * current, sets the title and fills the table of contents. The toolbar text seen at attach time is
 * restored on detach.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.db.DbData;
import com.mivonia.professionalFrench.db.DbHelper;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;

/**
 * A symptom's page: MSDProfessionalFR/<symptoms_id>.html. Without arguments (reopened from the
 * favourites list) it takes the symptom kept under "topicNameInS", "symtomGroupName" and
 * "symtopicid". Its favourite goes in the medical favourites lists with the symptoms section.
 */
public class SymtomsSubTopicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and makeCurrent. onDestroyView clears it only while it still points to
     * this page, so an older page being torn down leaves a newer page's reference in place.
     */
    private static SymtomsSubTopicFragment instance;

    public WebView webView;
    private ImageView mIvLcFavorite;
    private StorageUtil mStore;
    private String symptomName;
    private String symptomGroupName;
    private String symptomId;
    private String parentTitle = "";

    public static SymtomsSubTopicFragment getInstance() {
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topics, container, false);
        instance = this;
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        webView = view.findViewById(R.id.topicsWebView);
        mIvLcFavorite = view.findViewById(R.id.mIvLcFavorite);
        view.findViewById(R.id.mIvBmbPrevious).setOnClickListener(this);
        view.findViewById(R.id.mIvLcAbout).setOnClickListener(this);
        view.findViewById(R.id.mIvTableOfContent).setOnClickListener(this);
        mIvLcFavorite.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            symptomName = args.getString("symptoms_name");
            symptomGroupName = args.getString("symptomsGroup_name");
            symptomId = args.getString("symptoms_id");
            // A blank name, not just a missing one, falls back to topicName.
            if (isEmpty(symptomName)) {
                symptomName = args.getString("topicName");
            }
        } else {
            symptomName = mStore.getString("topicNameInS");
            symptomGroupName = mStore.getString("symtomGroupName");
            symptomId = mStore.getString("symtopicid");
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());
        showSymptom();
        return view;
    }

    private void showSymptom() {
        // A null id makes the name "null.html", but the isEmpty check on the next line rejects it
        // before the file is loaded.
        File page = new File(new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR"), symptomId + ".html");
        if (!isEmpty(symptomId) && page.exists()) {
            webView.loadUrl(Uri.fromFile(page).toString());
        } else {
            Toast.makeText(getActivity(), R.string.topic_not_available, Toast.LENGTH_LONG).show();
        }
        // The icon and the current-screen state are updated even when the page is missing, so they
        // still match the requested symptom.
        updateFavoriteIcon();
        makeCurrent();
    }

    /**
     * Shows another symptom of the group (the table of contents' chapter tab), when this page is
     * the current screen (see TopicsFragment.setValues).
     */
    public void setValues(String id) {
        // Ignored unless the current-tab marker is "Symptom", which makeCurrent sets. A screen
        // that later sets a different marker stops this page from being changed.
        if (!"Symptom".equals(HomeActivity.getmCurntTabFragm())) {
            return;
        }
        symptomId = id;
        // Name and group are looked up by id. When no row matches, the previous name and group
        // stay while the new id's page loads.
        DbData data = new DbHelper(getActivity()).getSingleDataWithTopicID(id);
        if (data != null) {
            symptomName = data.getTopicName();
            symptomGroupName = data.getChapterName();
        }
        showSymptom();
    }

    private void makeCurrent() {
        instance = this;
        HomeActivity.setmCurntTabFragm("Symptom");
        setAppBarText(Html.fromHtml(symptomName != null ? symptomName : ""));
        TopicsFragment.fillTableOfContents(getActivity(), symptomName, symptomId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mIvBmbPrevious) {
            getActivity().onBackPressed();
        } else if (id == R.id.mIvLcAbout) {
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", "");
            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            aboutHomeFragment.setArguments(bundle);
            addFragment(aboutHomeFragment, "AboutHomeFragment", "resourceFragment");
        } else if (id == R.id.mIvTableOfContent) {
            // makeCurrent runs first, so the drawer's table of contents and the tab marker match
            // this page even if another screen has since taken them over.
            makeCurrent();
            // navViewReader is made visible before the drawer opens, so the drawer shows the
            // reader's navigation.
            getActivity().findViewById(R.id.navViewReader).setVisibility(View.VISIBLE);
            // The end drawer stays locked for the user's swipe outside topic pages; the app may
            // still open it.
            ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END);
        } else if (id == R.id.mIvLcFavorite) {
            // Kept with the symptoms section, which the favourites screens open symptoms by.
            if (!isEmpty(symptomName)) {
                // Empty strings replace a null id or group, so the stored favourite lists get no
                // null entries.
                TopicsFragment.toggleMedicalFavorite(mStore, symptomName, symptomId != null ? symptomId : "",
                        getString(R.string.symptoms), symptomGroupName != null ? symptomGroupName : "");
                updateFavoriteIcon();
            }
        }
    }

    private void updateFavoriteIcon() {
        // Matching is by name in medicalTopicName_fav, so any stored entry with the same name
        // counts, whatever section it was saved with.
        boolean favorite = !isEmpty(symptomName) && mStore.getListString("medicalTopicName_fav").contains(symptomName);
        mIvLcFavorite.setImageResource(favorite ? R.drawable.favoriteactive : R.drawable.bm_favorite_inactive);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            TextView toolbarText = activity.findViewById(R.id.toolbartext);
            parentTitle = toolbarText.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Checked before clearing, so this page's teardown does not wipe a reference already
        // replaced by a newer page.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            setAppBarText(parentTitle);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    private static boolean isEmpty(String value) {
        // Whitespace-only values count as empty; for example, "  " is treated the same as null.
        return value == null || value.trim().isEmpty();
    }
}
