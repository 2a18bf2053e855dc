/*
 * Shows the privacy text as HTML in a link-aware TextView and sets the toolbar title while this
 * screen is visible. A tapped link is acted on only when isNetworkAvailable() is true. A
 * confirmation dialog then either starts a mail intent, if the link contains the contact address,
 * or opens the link with ACTION_VIEW. When offline, an in-layout error page appears instead; its
 * two buttons open Wi-Fi settings or hide it. onAttach records the toolbar text before this screen
 * changes it, onResume sets the privacy title, and onDetach picks the title to restore from the
 * stored "Home" key and that recorded text.
 */
package com.mivonia.professionalFrench.ui.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.TextViewLinkHandler;

import java.util.List;

public class PrivacyFragment extends BaseFragment implements View.OnClickListener {
    private TextView mPrivacyTextView;
    /**
     * Toolbar text captured in onAttach. It stays empty if that lookup throws, and onDetach then
     * takes its second branch, whose fallback is the about title.
     */
    private String mPrivacyParentTitle = "";
    /**
     * All views below are assigned in onCreateView, so onClick and the link handler rely on that
     * having run first.
     */
    private LinearLayout mPrivacyErrorPage;
    private Button mPrivacyButton2,mPrivacyButton1;
    private TextView mPrivacyErrTxtView;
    private ImageView mPrivacyIvBmPrevious;
    private ProfessionalApplication mPrivacyApplication;
    private StorageUtil mStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_privacy, container, false);
        // The cast assumes the app's Application subclass is ProfessionalApplication; any other
        // class would throw ClassCastException here.
        mPrivacyApplication = (ProfessionalApplication) getActivity().getApplication();
        TextView mPrivacyTv1 = (TextView) view.findViewById(R.id.tvFap1);
        mPrivacyErrorPage = (LinearLayout) view.findViewById(R.id.mErrorPage);
        mPrivacyButton1 = (Button) view.findViewById(R.id.button1);
        mPrivacyButton2 = (Button) view.findViewById(R.id.button2);
        mPrivacyErrTxtView = (TextView) view.findViewById(R.id.errtextview2);
        // The toolbar title view belongs to the hosting activity's layout, not to the inflated
        // fragment view, so it is looked up through getActivity().
        mPrivacyTextView = (TextView) getActivity().findViewById(R.id.toolbartext);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        // Html.fromHtml parses the resource's markup into styled spans, so its anchors become
        // tappable links for the handler set next.
        mPrivacyTv1.setText(Html.fromHtml(getString(R.string.privacy_1)));
        mPrivacyTv1.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(final String url) {
                // The network check comes before any dialog, so when offline the user never sees
                // the confirmation and gets the error page instead.
                if(mPrivacyApplication.isNetworkAvailable())
                {

                    // setCancelable(false) means the dialog closes only through its two buttons,
                    // not by back press or an outside tap.
                    new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme).setCancelable(false)
                            .setMessage(R.string.proceed_outside_app).setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Mail links are recognised by a substring match on the address, so a
                            // "mailto:" form or a bare address both land here; every other link
                            // goes to ACTION_VIEW.
                            if (url.contains("contact@maker.example")) {
                                final Intent emailIntent = new Intent(
                                        android.content.Intent.ACTION_SEND);
                                emailIntent.setType("text/plain");
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                        new String[]{"contact@maker.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "À partir de l'application du Guide Acme");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                                emailIntent.setType("text/plain");
                                PackageManager pm = getActivity().getPackageManager();
                                // With flags 0 this lists every activity able to take the send
                                // intent. An empty list leaves bestResolve null and the intent
                                // implicit.
                                List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                                // Prefer the Gmail app when it is installed
                                ResolveInfo bestResolve = null;
                                // The loop keeps the last matching entry, not the first: if
                                // entries 1 and 3 of three both match, entry 3 is used.
                                for (ResolveInfo info : matches)
                                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                                        bestResolve = info;
                                // setClassName makes the intent explicit to the chosen mail
                                // activity. Without a match, Android resolves the implicit intent
                                // itself.
                                if (bestResolve != null)
                                    emailIntent.setClassName(bestResolve.activityInfo.packageName, bestResolve.activityInfo.name);
                                startActivity(emailIntent);
                            } else {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            }
                            dialog.dismiss();
                        }
                    }).show();

                }
           else {
                // The error page is shown and raised above its siblings so it covers the text;
                // button2 in onClick hides it again.
                mPrivacyErrorPage.setVisibility(View.VISIBLE);
                mPrivacyErrorPage.bringToFront();
                mPrivacyErrTxtView.setText(R.string.not_connected);
            }
            }
        });
        mPrivacyIvBmPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        mPrivacyIvBmPrevious.setOnClickListener(this);
        mPrivacyButton1.setOnClickListener(this);
        mPrivacyButton2.setOnClickListener(this);
        return view;
    }

    /**
     * The Activity overload of onAttach runs before onCreateView, so the text read here is still
     * the previous screen's title, before onResume replaces it. If the toolbar view is absent, the
     * resulting exception is only logged and mPrivacyParentTitle stays empty.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mPrivacyTextView = ((TextView) activity.findViewById(R.id.toolbartext));
            mPrivacyParentTitle = mPrivacyTextView.getText().toString();
            mPrivacyTextView.setClickable(false);
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }
    }

    /**
     * Both branches below test the same ten "Home" keys, case-insensitively, and differ only in
     * their fallback. Example: with a parent title of "Réglages", a Home of "settings" gives the
     * setting string and an unknown Home restores "Réglages". With an empty or about-title parent,
     * an unknown Home gives the about title.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Restore the toolbar title of the section stored under "Home"
            if (!mPrivacyParentTitle.equalsIgnoreCase("")
                    && !mPrivacyParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                    // Every condition re-reads "Home" from the store rather than caching it once.
                    if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                        setAppBarText(R.string.videos);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                        setAppBarText(R.string.resources);
                    } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                        setAppBarText(R.string.news_commentary);
                    }else if (mStore.getString("Home").equalsIgnoreCase("Favorites")){
                        setAppBarText(R.string.favourites);
                    }else if (mStore.getString("Home").equalsIgnoreCase("Settings")){
                        setAppBarText(R.string.setting);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")){
                        setAppBarText(R.string.clinical_calculators);
                    } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")){
                        setAppBarText(R.string.medical_topics);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("About")){
                        setAppBarText(R.string.about_the_merck_manuals);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("FAQ")){
                        setAppBarText(R.string.faq);
                    }else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                        setAppBarText(R.string.sync_now);
                    }
                    else {
                        // Unrecognised key: the toolbar title recorded in onAttach is put back.
                        setAppBarText(mPrivacyParentTitle);
                    }
                } else {
                    if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                        setAppBarText(R.string.videos);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                        setAppBarText(R.string.resources);
                    }else if (mStore.getString("Home").equalsIgnoreCase("Settings")){
                        setAppBarText(R.string.setting);
                    } else if (mStore.getString("Home").equalsIgnoreCase("News")){
                        setAppBarText(R.string.news_commentary);
                    }else if (mStore.getString("Home").equalsIgnoreCase("Favorites")){
                        setAppBarText(R.string.favourites);
                    }else if (mStore.getString("Home").equalsIgnoreCase("Calculator")){
                        setAppBarText(R.string.clinical_calculators);
                    } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")){
                        setAppBarText(R.string.medical_topics);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("About")){
                        setAppBarText(R.string.about_the_merck_manuals);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("FAQ")){
                        setAppBarText(R.string.faq);
                    }else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                        setAppBarText(R.string.sync_now);
                    }
                    else {
                        // Unrecognised key with no usable recorded title: the about section's
                        // title is used.
                        setAppBarText(getString(R.string.about_the_merck_manuals));
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // This runs on every resume, for example when returning from the mail or browser app, so
        // the privacy title is reapplied each time.
        super.onResume();
        try {
            mPrivacyTextView = ((TextView) getActivity().findViewById(R.id.toolbartext));
            setAppBarText(R.string.privacy_policy);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }


    /**
     * Views are matched by identity against the stored fields, so only the three views registered
     * in onCreateView trigger anything.
     */
    @Override
    public void onClick(View v) {
        if (v == mPrivacyButton1) {
            ProfessionalApplication.openWifiSettings(getActivity());
        }else if (v == mPrivacyButton2) {
            mPrivacyErrorPage.setVisibility(View.GONE);
        }
        else if (v == mPrivacyIvBmPrevious) {
            try{
                // The back arrow does nothing unless at least one back-stack entry exists.
                if (getFragmentManager().getBackStackEntryCount() > 0) getActivity().onBackPressed();
            }catch (Exception e){
                Log.w("EXCEPTION", e);
            }

        }
    }
}
