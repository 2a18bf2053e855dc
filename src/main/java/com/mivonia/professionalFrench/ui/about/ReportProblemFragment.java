/*
 * Shows a report-a-problem screen with two link-aware TextViews. The first holds a fixed HTML
 * anchor; tapping any link in it, after a network check and a confirmation dialog, starts a mail
 * intent with a fixed recipient, subject and prefilled body. The second keeps its layout text and
 * reacts only to links containing "http", opening one fixed web page. When offline, both show an
 * in-layout error page whose buttons open Wi-Fi settings or hide it. onAttach records the toolbar
 * text, onResume sets the report title and hides the keyboard, and onDetach restores a title from
 * the stored "Home" key and that recorded text.
 */
package com.mivonia.professionalFrench.ui.about;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.TextViewLinkHandler;

import java.util.List;

public class ReportProblemFragment extends BaseFragment implements View.OnClickListener {
    /**
     * mReportTextView is the activity's toolbar title view; mReportErrText is the message line
     * inside the error page.
     */
    private TextView mReportTextView, mReportErrText;
    /**
     * Filled in onAttach; left empty if that lookup throws, which steers onDetach to its
     * about-title fallback.
     */
    private String mReportParentTitle = "";
    private LinearLayout mReportErrorPage;
    private Button mReportButton1,mReportButton2;
    private ImageView mReportPrevious;
    private ProfessionalApplication mReportApplication;
    private StorageUtil mStore;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abt_report, container, false);
        // The store is obtained with the application context rather than the activity.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        final TextView mReportTv1 = (TextView) view.findViewById(R.id.tvFaReportLink);
        // The cast requires the app's Application class to be ProfessionalApplication, or a
        // ClassCastException is thrown.
        mReportApplication = (ProfessionalApplication) getActivity().getApplication();
        mReportErrorPage = (LinearLayout) view.findViewById(R.id.mErrorPage);
        mReportButton1 = (Button) view.findViewById(R.id.button1);
        mReportButton2 = (Button) view.findViewById(R.id.button2);
        mReportErrText = (TextView) view.findViewById(R.id.errtextview2);
        final TextView mReportTv2 = (TextView) view.findViewById(R.id.tvFaAdverse);
        mReportPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        // The toolbar lives in the activity's layout, so it is found through getActivity() rather
        // than the inflated view.
        mReportTextView = (TextView) getActivity().findViewById(R.id.toolbartext);
        // This call must stay after the lookups of both buttons and mReportPrevious, since
        // initListeners calls setOnClickListener on them and would hit null earlier.
        initListeners();
        // The href is a bare address, not a URL. The handler below ignores the link value and
        // always mails the fixed recipient, so any anchor in this TextView leads to the same mail.
        final String str = "<a href=\"help@maker.example\"><b>Contacter le Manuel </b> </a> \t " +
                "concernant des problèmes avec l’application ";
        mReportTv1.setText(Html.fromHtml(str));
        mReportTv1.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String link) {
                // Connectivity is checked first; when offline, no dialog is built and the error
                // page is shown.
                if (mReportApplication.isNetworkAvailable()) {
                    // This dialog uses the androidx AlertDialog imported above, while the second
                    // link uses android.app.AlertDialog; both take the same AlertDialogTheme style
                    // and cannot be dismissed except by their buttons.
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setCancelable(false)
                            .setMessage(R.string.proceed_outside_app).setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent emailIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                    new String[]{"help@maker.example"});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    "À partir de l'application du Guide Acme");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Veuillez saisir votre adresse e-mail ici.\n\nRemarque\u00a0: Pour signaler un événement indésirable relatif à la prise d'un médicament pharmaceutique, n'envoyez pas de courrier électronique ici, mais suivez les instructions données à la page précédente.");
                            emailIntent.setType("text/plain");
                            PackageManager pm = getActivity().getPackageManager();
                            // Flags 0 list all activities that accept this send intent. An empty
                            // list leaves bestResolve null, so the intent remains implicit.
                            List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                            // Prefer the Gmail app when it is installed
                            ResolveInfo bestResolve = null;
                            // If several entries match, the last one in the list wins, because
                            // each match overwrites bestResolve.
                            for (ResolveInfo info : matches)
                                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                                    bestResolve = info;
                            // An explicit class name sends the intent straight to the preferred
                            // mail app; otherwise Android resolves the implicit intent.
                            if (bestResolve != null)
                                emailIntent.setClassName(bestResolve.activityInfo.packageName, bestResolve.activityInfo.name);
                            startActivity(emailIntent);
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    // The error page is raised above its siblings, then shown with the offline
                    // message; button2 hides it again.
                    mReportErrorPage.bringToFront();
                    mReportErrorPage.setVisibility(View.VISIBLE);
                    mReportErrText.setText(R.string.not_connected);

                }
            }
        });
        mReportTv2.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String link) {
                if (link.contains("http")) {
                    if (mReportApplication.isNetworkAvailable()) {
                        // This is the framework dialog class, fully qualified because the androidx
                        // AlertDialog import already takes the simple name.
                        new android.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setCancelable(false)
                                .setMessage(R.string.proceed_outside_app).setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped link value is not used; the positive button always
                                // opens this one fixed address.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fda.gov/Safety/MedWatch/default.htm"));
                                startActivity(browserIntent);
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        // This offline path mirrors the one for the first link, sharing the same
                        // error page and message.
                        mReportErrorPage.bringToFront();
                        mReportErrorPage.setVisibility(View.VISIBLE);
                        mReportErrText.setText(R.string.not_connected);

                    }
                }
            }
        });
        return view;
    }

    /**
     * All three views route to this fragment's onClick, which tells them apart by identity.
     */
    private void initListeners() {
        mReportButton1.setOnClickListener(this);
        mReportButton2.setOnClickListener(this);
        mReportPrevious.setOnClickListener(this);
    }

    /**
     * Runs before onCreateView, so the text read here is still the previous screen's title,
     * captured before onResume sets the report title. A missing toolbar view only logs the
     * exception.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mReportTextView = ((TextView) activity.findViewById(R.id.toolbartext));
            mReportParentTitle = mReportTextView.getText().toString();
            // The toolbar title is made non-clickable while this screen is attached.
            mReportTextView.setClickable(false);
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }
    }

    /**
     * Both branches test the same eleven "Home" keys, including "AppsList", which maps to the
     * other-languages title, and differ only in their fallback. Example: a parent title of
     * "Favoris" with Home "apps list" matches nothing and restores "Favoris". With an empty parent
     * title, the same Home gives the about title.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Restore the toolbar title of the section stored under "Home"
            if (!mReportParentTitle.equalsIgnoreCase("")
                    && !mReportParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                    // The stored "Home" value is fetched again for every comparison instead of
                    // once.
                    if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                        setAppBarText(R.string.videos);
                    }else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                        setAppBarText(R.string.setting);
                    }else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                        setAppBarText(R.string.resources);
                    } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                        setAppBarText(R.string.news_commentary);
                    } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                        setAppBarText(R.string.other_languages);
                    }else if (mStore.getString("Home").equalsIgnoreCase("Favorites")){
                        setAppBarText(R.string.favourites);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("Calculator")){
                        setAppBarText(R.string.clinical_calculators);
                    } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                        setAppBarText(R.string.medical_topics);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                        setAppBarText(R.string.about_the_merck_manuals);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                        setAppBarText(R.string.faq);
                    }else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                        setAppBarText(R.string.sync_now);
                    }
                    else {
                        // Unmatched key: restore the toolbar text captured in onAttach.
                        setAppBarText(mReportParentTitle);
                    }
                } else {
                    if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                        setAppBarText(R.string.videos);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                        setAppBarText(R.string.resources);
                    } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                        setAppBarText(R.string.news_commentary);
                    }else if (mStore.getString("Home").equalsIgnoreCase("Favorites")){
                        setAppBarText(R.string.favourites);
                    }else if (mStore.getString("Home").equalsIgnoreCase("Calculator")){
                        setAppBarText(R.string.clinical_calculators);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Settings")){
                        setAppBarText(R.string.setting);
                    }else if (mStore.getString("Home").equalsIgnoreCase("AppsList")){
                        setAppBarText(R.string.other_languages);
                    } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                        setAppBarText(R.string.medical_topics);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                        setAppBarText(R.string.about_the_merck_manuals);
                    }
                    else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                        setAppBarText(R.string.faq);
                    }else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                        setAppBarText(R.string.sync_now);
                    }
                    else {
                        // Unmatched key and no usable recorded title: fall back to the about
                        // section's title.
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
            mReportTextView = ((TextView) getActivity().findViewById(R.id.toolbartext));
            // Reapplied on every resume, such as returning from the mail or browser app, so the
            // report title wins over whatever was shown meanwhile.
            setAppBarText(R.string.report);
            // Asks the window to keep the soft keyboard hidden while this screen is in front.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }
    }

    @Override
    public void onClick(View v) {
        // button1 and button2 belong to the error page: the first opens Wi-Fi settings through the
        // application helper, the second hides the page.
        if (v == mReportButton1) {
            ProfessionalApplication.openWifiSettings(getActivity());
        }else if (v == mReportButton2) {
            mReportErrorPage.setVisibility(View.GONE);
        }
        else if (v == mReportPrevious && getFragmentManager().getBackStackEntryCount() > 0) {
            try {
                getActivity().onBackPressed();
            } catch (Exception ex) {
                Log.w("EXCEPTION", ex);
            }
        }
    }
}
