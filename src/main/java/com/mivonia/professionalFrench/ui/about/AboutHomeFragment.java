/*
 * Shows an about screen whose WebView first loads a local about page from the app's files
 * directory, with a row of text links that open detail pages over it. A link click resets the link
 * colors, highlights the chosen link and stores its key in mAboutHomeNextFragment. It then adds a
 * ContributorsWebView (a local file through commonLoad, a remote page through commonWebView) or
 * another fragment through addFragment. The next arrow replays the stored key through a switch
 * that mirrors those branches, and the previous arrow goes back. The toolbar title is set on
 * attach and resume and restored on detach from the "Home" value in StorageUtil. External links
 * open in a browser only after a connectivity check and a confirmation dialog.
 */
package com.mivonia.professionalFrench.ui.about;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.services.ConnectionDetector;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.video.VideoPlayFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;

/**
 * Every clickable view registers this fragment as its listener, so one onClick handles all of them
 * by comparing the clicked view against the stored fields.
 */
public class AboutHomeFragment extends BaseFragment implements View.OnClickListener {
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager attaches the returned view to the
      // container itself.
      View rootView = inflater.inflate(R.layout.fragment_about_home, container, false);
      mAboutHomeErrorPage = rootView.findViewById(R.id.mErrorPage);
      mAboutHomeButton1 = rootView.findViewById(R.id.button1);
      mAboutHomeButton2 = rootView.findViewById(R.id.button2);
      mAboutHomeErrTextView = rootView.findViewById(R.id.errtextview2);
      // The application context is used here, so the store is not tied to the activity's lifetime.
      mStore = StorageUtil.getInstance((getActivity().getApplicationContext()));
      webAboutContent = rootView.findViewById(R.id.webAboutContent);
      mAboutHomePrivacyPolicy = rootView.findViewById(R.id.tvFaPrivacyPolicy);
      mAboutHomeDisclaimer = rootView.findViewById(R.id.tvFaDisclaimer);
      mAboutHomeTermsofuse = rootView.findViewById(R.id.tvFaTermsofuse);
      mAboutHomeEditorPublishing = rootView.findViewById(R.id.tvFaEditorPublishing);
      mAboutHomeContributors = rootView.findViewById(R.id.tvFaContributors);
      mAboutHomeHistory = rootView.findViewById(R.id.tvFaHistory);
      mAboutHomeManualStaff = rootView.findViewById(R.id.tvFaManualStaff);
      mAboutHomeGlobalMedical = rootView.findViewById(R.id.tvFaGlobalMeical);
      mAboutHomeEditorialBoard = rootView.findViewById(R.id.tvFaEditorialBoard);
      mAboutHomeReport = rootView.findViewById(R.id.tvFaReport);
      mAboutHomeFAQ = rootView.findViewById(R.id.tvFaFAQ);
      mAboutHomeContinueRead = rootView.findViewById(R.id.tvFaContinueRead);
      mAboutHomeVisit = rootView.findViewById(R.id.mLLFaVisit);
      mAboutHomeContentProv = rootView.findViewById(R.id.mLLFaContentProv);
      mAboutHomeNext = rootView.findViewById(R.id.mIvBmbNext);
      mAboutHomePrevious = rootView.findViewById(R.id.mIvBmbPrevious);
      copyright = rootView.findViewById(R.id.copyright);
      // The fragment must be created with an arguments bundle, or this line throws. The
      // "nextFragment" value itself may be absent; onClick treats null and "" alike and then the
      // next arrow does nothing.
      mAboutHomeNextFragment = getArguments().getString("nextFragment");
      mAboutHomeAboutVersion = rootView.findViewById(R.id.tvAboutVersion);
      // The toolbar title belongs to the activity layout, not to rootView, so it is looked up on
      // the activity.
      mAboutHomeTextView = getActivity().findViewById(R.id.toolbartext);
      try {
         // If versionName is "1.0" and the version string is "Version", the label reads "Version:
         // 1.0". Any failure is only logged, and the label keeps its layout text.
         PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
         String AppVersion = pInfo.versionName;
         mAboutHomeAboutVersion.setText(String.format("%s: %s", (getString(R.string.version)), AppVersion));
      } catch (Exception e) {
         Log.w("EXCEPTION", e);
      }
      // Colors are reset before listeners exist, so the screen opens with no link highlighted.
      setDefaultColor();
      dark = StorageUtil.getInstance(getActivity()).getBoolean("dark_mode");
      initListeners();
      // Must run after webAboutContent is found above. It hides the WebView and starts loading the
      // local about page.
      setWebView();
      return rootView;
   }

   /**
    * Wires each link, both error-page buttons and both arrows to onClick. It also sets the
    * mAboutHomeFRoot field; onClick builds its own local copy of the same path.
    */
   private void initListeners() {
      mAboutHomeButton1.setOnClickListener(this);
      mAboutHomeButton2.setOnClickListener(this);
      mAboutHomeVisit.setOnClickListener(this);
      mAboutHomeContentProv.setOnClickListener(this);
      mAboutHomeContinueRead.setOnClickListener(this);
      mAboutHomeDisclaimer.setOnClickListener(this);
      mAboutHomeReport.setOnClickListener(this);
      mAboutHomeFAQ.setOnClickListener(this);
      mAboutHomeEditorialBoard.setOnClickListener(this);
      mAboutHomePrivacyPolicy.setOnClickListener(this);
      mAboutHomeEditorPublishing.setOnClickListener(this);
      mAboutHomeHistory.setOnClickListener(this);
      mAboutHomeManualStaff.setOnClickListener(this);
      mAboutHomeGlobalMedical.setOnClickListener(this);
      mAboutHomeTermsofuse.setOnClickListener(this);
      mAboutHomeFRoot = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
      mAboutHomeContributors.setOnClickListener(this);
      mAboutHomeNext.setOnClickListener(this);
      mAboutHomePrevious.setOnClickListener(this);
   }

   /**
    * Puts every text link except the Visit link back to the default color. Callers run this first
    * and then recolor one link, so only the current choice stays highlighted.
    */
   private void setDefaultColor() {
      mAboutHomeDisclaimer.setTextColor(Color.parseColor("#727577"));
      mAboutHomeReport.setTextColor(Color.parseColor("#727577"));
      mAboutHomeFAQ.setTextColor(Color.parseColor("#727577"));
      mAboutHomeEditorialBoard.setTextColor(Color.parseColor("#727577"));
      mAboutHomeTermsofuse.setTextColor(Color.parseColor("#727577"));
      mAboutHomeContributors.setTextColor(Color.parseColor("#727577"));
      mAboutHomeEditorPublishing.setTextColor(Color.parseColor("#727577"));
      mAboutHomePrivacyPolicy.setTextColor(Color.parseColor("#727577"));
      mAboutHomeContentProv.setTextColor(Color.parseColor("#727577"));
      mAboutHomeContinueRead.setTextColor(Color.parseColor("#727577"));

      mAboutHomeManualStaff.setTextColor(Color.parseColor("#727577"));
      mAboutHomeGlobalMedical.setTextColor(Color.parseColor("#727577"));
      mAboutHomeHistory.setTextColor(Color.parseColor("#727577"));
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      try {
         mAboutHomeTextView = (TextView) activity.findViewById(R.id.toolbartext);
         mAboutHomeParentTitle = mAboutHomeTextView.getText().toString();
         mAboutHomeTextView.setClickable(false);
         setAppBarText(R.string.about_the_merck_manuals);
      } catch (Exception e) {
         Log.w("EXCEPTION", e);
      }
   }

   /**
    * Starts as "" rather than null, so the equalsIgnoreCase checks in onDetach cannot fail even
    * when onAttach did not capture a title.
    */
   private String mAboutHomeParentTitle = "";
   private File mAboutHomeFRoot = null;

   @Override
   public void onDetach() {
      super.onDetach();
      try {
         if (!mAboutHomeParentTitle.equalsIgnoreCase("") && !mAboutHomeParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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
            } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
               setAppBarText(R.string.other_languages);
            } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
               setAppBarText(R.string.sync_now);
            } else {
               setAppBarText(mAboutHomeParentTitle);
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
            } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
               setAppBarText(R.string.other_languages);
            } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
               setAppBarText(R.string.sync_now);
            } else {
               setAppBarText(getString(R.string.about_the_merck_manuals));
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Runs whether or not the title logic succeeded. It sets the activity's about-stop flag only
      // when the back stack holds more than two entries.
      if (getFragmentManager().getBackStackEntryCount() > 2) {
         HomeActivity.setAboutStop(true);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      try {
         mAboutHomeTextView = getActivity().findViewById(R.id.toolbartext);
         setAppBarText(R.string.about_the_merck_manuals);
      } catch (Exception e) {
         Log.w("EXCEPTION", e);
      }
   }

   /**
    * Overlay shown by the connectivity checks when there is no network. button2 hides it again.
    */
   private LinearLayout mAboutHomeErrorPage;
   /**
    * Key of the page last opened from this screen. The next arrow switches on it, so each value
    * set by a link branch needs a matching case.
    */
   private String mAboutHomeNextFragment;

   private ImageView mAboutHomePrevious, mAboutHomeNext;
   private TextView mAboutHomeEditorPublishing, mAboutHomeContributors, mAboutHomeHistory, mAboutHomeManualStaff, mAboutHomeGlobalMedical, mAboutHomeFAQ, mAboutHomeContinueRead, mAboutHomeEditorialBoard, mAboutHomePrivacyPolicy, mAboutHomeDisclaimer, mAboutHomeTermsofuse, mAboutHomeReport;
   TextView copyright, mAboutHomeAboutVersion;
   StorageUtil mStore;
   private TextView mAboutHomeTextView;
   private TextView mAboutHomeVisit, mAboutHomeErrTextView;

   private TextView mAboutHomeContentProv;

   private Button mAboutHomeButton1, mAboutHomeButton2;
   /**
    * Last remote URL passed to commonWebView. It is overwritten on every remote link and is not
    * read back in this class.
    */
   private String urlNavigation;

   @Override
   public void onClick(View v) {
   // A local File with the same path as the field, used by the local-file branches below.
   File mAboutHomeFRoot = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
      // Goes back only when the back stack has entries. With zero entries the click does nothing.
      if (v == mAboutHomePrevious) {
         if (getFragmentManager().getBackStackEntryCount() > 0) {
            try {
               getActivity().onBackPressed();
            } catch (Exception e) {
               Log.w("EXCEPTION", e);
            }
         }
      } else if (v == mAboutHomeNext) {
         // Replays the stored page: the highlight is reset and the same content is opened again on
         // top of the stack.
         if (mAboutHomeNextFragment != null && !mAboutHomeNextFragment.equals("")) {
            setDefaultColor();
            switch (mAboutHomeNextFragment) {
               case "AboutDetail": {
                  mAboutHomeContinueRead.setTextColor(Color.parseColor("#0076a3"));
                  // Local pages go through commonLoad, which passes the file path unchanged, with
                  // no query string added.
                  commonLoad(new File(mAboutHomeFRoot.getAbsolutePath(), "about.html").getAbsolutePath(), getString(R.string.about_the_merck_manuals), true);
               }
               break;
               case "Disclaimer": {
                  mAboutHomeDisclaimer.setTextColor(Color.parseColor("#0076a3"));
                  commonLoad(new File(mAboutHomeFRoot.getAbsolutePath(), "disclaimer.html").getAbsolutePath(), getString(R.string.disclaimer), true);
               }
               break;
               case "Report": {
                  mAboutHomeReport.setTextColor(Color.parseColor("#0076a3"));
                  // Report, FAQ and Terms are separate fragments added through addFragment under
                  // the "AboutHome1" name, not web pages.
                  addFragment(new ReportProblemFragment(), "Report", "AboutHome1");
               }
               break;
               case "FAQ": {
                  mAboutHomeFAQ.setTextColor(Color.parseColor("#0076a3"));
                  addFragment(new FAQFragment(), "FAQ", "AboutHome1");
               }
               break;
               case "Editorial":
                  mAboutHomeEditorialBoard.setTextColor(Color.parseColor("#0076a3"));
                  urlNavigation = "https://manuals.example/fr/professional/resourcespages/editorial-board-and-reviewers";
                  commonWebView(urlNavigation, getString(R.string.editorial_board), true);
                  break;
               case "Terms": {
                  mAboutHomeTermsofuse.setTextColor(Color.parseColor("#0076a3"));
                  addFragment(new TermsFragment(), "Terms", "AboutHome1");
               }
               break;
               case "Contributors":
                  mAboutHomeContributors.setTextColor(Color.parseColor("#0076a3"));
                  // addContributors also stores "Contributors" and shows the next arrow, so the
                  // state matches a direct click on that link.
                  addContributors();
                  break;
               case "Manual Staff":
                  urlNavigation = "https://manuals.example/fr/professional/resourcespages/the-manuals-staff";
                  commonWebView(urlNavigation, getString(R.string.manual_staff), true);
                  mAboutHomeNext.setVisibility(View.VISIBLE);
                  // Assigning the key it already holds leaves the state unchanged. The arrow stays
                  // visible for the next replay.
                  mAboutHomeNextFragment = "Manual Staff";
                  mAboutHomeManualStaff.setTextColor(Color.parseColor("#0076a3"));
                  break;

               case "History":
                  mAboutHomeHistory.setTextColor(Color.parseColor("#0076a3"));
                  urlNavigation = "https://manuals.example/fr/professional/resourcespages/history";
                  commonWebView(urlNavigation, getString(R.string.history), true);
                  mAboutHomeNextFragment = "History";
                  mAboutHomeNext.setVisibility(View.VISIBLE);
                  break;

               case "Global Medical":
                  mAboutHomeGlobalMedical.setTextColor(Color.parseColor("#0076a3"));
                  urlNavigation = "https://manuals.example/fr/professional/resourcespages/global-medical-knowledge";
                  commonWebView(urlNavigation, getString(R.string.global_medical), true);
                  mAboutHomeNextFragment = "Global Medical";
                  mAboutHomeNext.setVisibility(View.VISIBLE);
                  break;
               case "Content Providers":
                  mAboutHomeContentProv.setTextColor(Color.parseColor("#0076a3"));
                  mAboutHomeNext.setVisibility(View.VISIBLE);
                  mAboutHomeNextFragment = "Content Providers";
                  mAboutHomeContentProv.setTextColor(Color.parseColor("#0076a3"));
                  urlNavigation = "https://manuals.example/fr/professional/resourcespages/content-providers";

                  commonWebView(urlNavigation, getString(R.string.content_providers_online), true);
                  break;
               case "Publishing":
                  mAboutHomeEditorPublishing.setTextColor(Color.parseColor("#0076a3"));
                  urlNavigation = "https://manuals.example/fr/professional/resourcespages/about-the-manuals";
                  commonWebView(urlNavigation, getString(R.string.overview), true);
                  mAboutHomeNext.setVisibility(View.VISIBLE);
                  break;
               // Privacy is the only remote page opened with the dark flag false. Its call is
               // wrapped so a failure is printed and does not end the click handling.
               case "Privacy":
                  mAboutHomePrivacyPolicy.setTextColor(Color.parseColor("#0076a3"));
                  urlNavigation = "https://privacy.example/";
                  try {
                     commonWebView(urlNavigation, getString(R.string.privacy_policy), false);
                     mAboutHomeNext.setVisibility(View.VISIBLE);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  break;
            }
         }
      } else if (v == mAboutHomeContinueRead) {
         setDefaultColor();
         mAboutHomeNextFragment = "AboutDetail";
         mAboutHomeContinueRead.setTextColor(Color.parseColor("#0076a3"));
         commonLoad(new File(mAboutHomeFRoot.getAbsolutePath(), "about.html").getAbsolutePath(), getString(R.string.about_the_merck_manuals), true);
         mAboutHomeNext.setVisibility(View.VISIBLE);
      } else if (v == mAboutHomeContributors) {
         mAboutHomeNextFragment = "Contributors";
         setDefaultColor();
         mAboutHomeContributors.setTextColor(Color.parseColor("#0076a3"));
         addContributors();
         mAboutHomeNext.setVisibility(View.VISIBLE);
      } else if (v == mAboutHomeTermsofuse) {
         setDefaultColor();
         mAboutHomeNextFragment = "Terms";
         mAboutHomeTermsofuse.setTextColor(Color.parseColor("#0076a3"));
         addFragment(new TermsFragment(), "Terms", "AboutHome1");
         mAboutHomeNext.setVisibility(View.VISIBLE);
      } else if (v == mAboutHomeEditorPublishing) {
         setDefaultColor();
         urlNavigation = "https://manuals.example/fr/professional/resourcespages/about-the-manuals";
         mAboutHomeNextFragment = "Publishing";
         commonWebView(urlNavigation, getString(R.string.overview), true);
         mAboutHomeEditorPublishing.setTextColor(Color.parseColor("#0076a3"));
         mAboutHomeNext.setVisibility(View.VISIBLE);
      } else if (v == mAboutHomeHistory) {
         setDefaultColor();
         urlNavigation = "https://manuals.example/fr/professional/resourcespages/history";
         commonWebView(urlNavigation, getString(R.string.history), true);
         mAboutHomeNextFragment = "History";
         mAboutHomeNext.setVisibility(View.VISIBLE);
         mAboutHomeHistory.setTextColor(Color.parseColor("#0076a3"));
      } else if (v == mAboutHomeGlobalMedical) {
         setDefaultColor();
         urlNavigation = "https://manuals.example/fr/professional/resourcespages/global-medical-knowledge";
         commonWebView(urlNavigation, getString(R.string.global_medical), true);
         mAboutHomeNextFragment = "Global Medical";
         mAboutHomeNext.setVisibility(View.VISIBLE);
         mAboutHomeGlobalMedical.setTextColor(Color.parseColor("#0076a3"));
      } else if (v == mAboutHomeManualStaff) {
         setDefaultColor();
         urlNavigation = "https://manuals.example/fr/professional/resourcespages/the-manuals-staff";
         commonWebView(urlNavigation, getString(R.string.manual_staff), true);
         mAboutHomeNext.setVisibility(View.VISIBLE);
         mAboutHomeNextFragment = "Manual Staff";
         mAboutHomeManualStaff.setTextColor(Color.parseColor("#0076a3"));
      } else if (v == mAboutHomePrivacyPolicy) {
         setDefaultColor();
         mAboutHomeNextFragment = "Privacy";
         mAboutHomePrivacyPolicy.setTextColor(Color.parseColor("#0076a3"));
         try {
            urlNavigation = "https://privacy.example/";
            commonWebView(urlNavigation, getString(R.string.privacy_policy), false);
         } catch (Exception e) {
            e.printStackTrace();
         }
         mAboutHomeNext.setVisibility(View.VISIBLE);
      } else if (v == mAboutHomeEditorialBoard) {
         setDefaultColor();
         mAboutHomeNextFragment = "Editorial";
         mAboutHomeEditorialBoard.setTextColor(Color.parseColor("#0076a3"));
         urlNavigation = "https://manuals.example/fr/professional/resourcespages/editorial-board-and-reviewers";
         commonWebView(urlNavigation, getString(R.string.editorial_board), true);
         mAboutHomeNext.setVisibility(View.VISIBLE);
      } else if (v == mAboutHomeFAQ) {
         setDefaultColor();
         mAboutHomeNextFragment = "FAQ";
         mAboutHomeFAQ.setTextColor(Color.parseColor("#0076a3"));
         addFragment(new FAQFragment(), "FAQ", "AboutHome1");
         mAboutHomeNext.setVisibility(View.VISIBLE);
      } else if (v == mAboutHomeReport) {
         setDefaultColor();
         mAboutHomeNextFragment = "Report";
         mAboutHomeReport.setTextColor(Color.parseColor("#0076a3"));
         addFragment(new ReportProblemFragment(), "Report", "AboutHome1");
         mAboutHomeNext.setVisibility(View.VISIBLE);
      } else if (v == mAboutHomeDisclaimer) {
         setDefaultColor();
         mAboutHomeNextFragment = "Disclaimer";
         mAboutHomeDisclaimer.setTextColor(Color.parseColor("#0076a3"));
         commonLoad(new File(mAboutHomeFRoot.getAbsolutePath(), "disclaimer.html").getAbsolutePath(), getString(R.string.disclaimer), true);
         mAboutHomeNext.setVisibility(View.VISIBLE);
      } else if (v == mAboutHomeContentProv) {
         setDefaultColor();
         mAboutHomeNext.setVisibility(View.VISIBLE);
         mAboutHomeNextFragment = "Content Providers";
         mAboutHomeContentProv.setTextColor(Color.parseColor("#0076a3"));
         urlNavigation = "https://manuals.example/fr/professional/resourcespages/content-providers";
         commonWebView(urlNavigation, getString(R.string.content_providers_online), true);
      } else if (v == mAboutHomeVisit) {
         // The Visit link changes neither colors nor the stored key. It only asks before opening
         // the site in an outside browser.
         callContent("https://manuals.example/fr/professional");
      } else if (v == mAboutHomeButton2) {
         // button2 dismisses the offline overlay, and button1 opens the system Wi-Fi settings so
         // the user can connect.
         mAboutHomeErrorPage.setVisibility(View.GONE);
      } else if (v == mAboutHomeButton1) {
         ProfessionalApplication.openWifiSettings(getActivity());
      }
   }

   /**
    * When a connection is available, shows a dialog that cannot be cancelled, so only its two
    * buttons close it. "Proceed" fires an ACTION_VIEW intent for the URL. Offline, it shows the
    * error page instead; bringToFront keeps it above the WebView. Exceptions are logged.
    */
   private void callContent(final String mUrl) {
      try {
         boolean isInterntAvailable = new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet();
         if (isInterntAvailable) {
            new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                    .setCancelable(false).setMessage(getActivity().getString(R.string.proceed_outside_app))
                    .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                       }
                    }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                  startActivity(browserIntent);
                  dialog.dismiss();
               }
            }).show();
         } else {
            mAboutHomeErrorPage.setVisibility(View.VISIBLE);
            mAboutHomeErrorPage.bringToFront();
            mAboutHomeErrTextView.setText(R.string.not_connected);
         }
      } catch (Exception e) {
         Log.w("EXCEPTION", e);
      }
   }

   /**
    * Opens the remote authors page with the contributors title. It then shows the next arrow and
    * stores the "Contributors" key so the arrow can replay it.
    */
   private void addContributors() {
      urlNavigation = "https://manuals.example/fr/professional/authors";
      commonWebView(urlNavigation, getString(R.string.contributors), true);
      mAboutHomeNext.setVisibility(View.VISIBLE);
      mAboutHomeNextFragment = "Contributors";
   }

   /**
    * Acts only when the top back-stack entry is named "VideoPlayAbout". With an empty stack the
    * tag stays "" and nothing happens. It copies "videoResponse" from this fragment's arguments
    * into a new VideoPlayFragment, sets "AboutClicked" in the store, pops two entries, then adds
    * the video fragment. The arguments are read before the pops. Exceptions are printed.
    */
   public void internalBackpress() {
      String sCurTag = "";

      try {
         int count = getFragmentManager().getBackStackEntryCount();
         if (count >= 1) {
            sCurTag = getFragmentManager().getBackStackEntryAt(count - 1).getName();
         }
         if ("VideoPlayAbout".equals(sCurTag)) {
            VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
            mStore.setBoolean("AboutClicked", true);
            Bundle args = new Bundle();
            args.putString("TopicVideo", "TopicVideo");
            args.putSerializable("videoResponse", getArguments().getSerializable("videoResponse"));
            videoPlayFragment.setArguments(args);
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            addFragment(videoPlayFragment, null, "videoResponse");
         }
      } catch (Exception e1) {
         e1.printStackTrace();
      }

   }


   WebView webAboutContent;
   private boolean dark;

   /**
    * Sets up the WebView and loads the local about page. The view stays invisible until
    * onPageFinished makes it visible 200 ms later. Initial scale 1 starts fully zoomed out, and
    * the wide viewport with overview mode then fits the page to the screen width.
    */
   private void setWebView() {
      setVisibilityForWebView(false);
      webAboutContent.setInitialScale(1);
      // Force dark follows the system night mode. Any undefined mode value matches neither case
      // and leaves the WebView's default alone.
      if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {

         switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
               WebSettingsCompat.setForceDark(webAboutContent.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
               break;
            case Configuration.UI_MODE_NIGHT_NO:
               WebSettingsCompat.setForceDark(webAboutContent.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
               break;
         }
      }

      webAboutContent.getSettings().setJavaScriptEnabled(true);
      webAboutContent.getSettings().setAllowFileAccess(true);
      webAboutContent.getSettings().setAllowContentAccess(true);
      webAboutContent.getSettings().setDomStorageEnabled(true);
      webAboutContent.getSettings().setLoadsImagesAutomatically(true);
      webAboutContent.getSettings().setBuiltInZoomControls(true);
      webAboutContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      webAboutContent.getSettings().setDisplayZoomControls(false);
      webAboutContent.getSettings().setSupportZoom(true);
      webAboutContent.setWebChromeClient(new WebChromeClient());
      // Before KitKat, single-column layout reflows text to the screen width. From KitKat on,
      // overview mode and the wide viewport are used instead; each is set only if it is not
      // already on.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
         if (!webAboutContent.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
            webAboutContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
         }
      } else {
         if (!webAboutContent.getSettings().getLoadWithOverviewMode()) {
            webAboutContent.getSettings().setLoadWithOverviewMode(true);
         }
         if (!webAboutContent.getSettings().getUseWideViewPort()) {
            webAboutContent.getSettings().setUseWideViewPort(true);
         }
      }
      // Software rendering applies from Honeycomb on, the level where setLayerType exists.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         webAboutContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
      File mFRoot = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
      String mAboutFile = new File(mFRoot.getAbsolutePath(), "about.html").getAbsolutePath();
      File mAboutHomeFile = mAboutFile != null ? new File(mAboutFile) : null;
      try {
         String url = mAboutHomeFile != null ? mAboutHomeFile.getAbsolutePath() : null;
         webAboutContent.loadUrl("file://" + url);
      } catch (Exception e) {
         e.printStackTrace();
      }

      webAboutContent.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
         }

         // Web links are swallowed; local links load in place or open the matching topic.
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "http" is swallowed, because the method returns true without
            // loading it. Links with "Contributors" load in this WebView. Other ".html" links
            // become a topic: for ".../professional_folder2/abc123.html" the split leaves
            // "abc123.html" (length 11), endIndex is 6, and topicId is "abc123". That topic opens
            // in a TopicsFragment on the "chapterFragment" back-stack entry.
            if (!url.contains("https") && !url.contains("http")) {
               if (url.contains("Contributors")) {
                  webAboutContent.loadUrl(url);
               } else if (url.contains("html")) {
                  String fileWithExtension = url.split("professional_folder2" + "/")[1];
                  int endIndex = fileWithExtension.length() - 5;
                  String topicId = fileWithExtension.substring(0, endIndex);
                  try {
                     TopicsFragment fragment = new TopicsFragment();
                     Bundle args = new Bundle();
                     args.putString("topicId", topicId);
                     fragment.setArguments(args);
                     getActivity().getFragmentManager().beginTransaction().add(R.id.container_fragment, fragment, "TopicFragment")
                             .addToBackStack("chapterFragment").commit();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            }
            // Returning true for every URL stops the WebView from following links on its own.
            // Pages change only through the explicit loadUrl above.
            return true;
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The Handler binds to the thread that calls onPageFinished, so the delayed reveal
            // runs on the UI thread. The 200 ms wait gives the page time to lay out before it
            // shows.
            final Handler handler = new Handler();
            final int delay = 200;
            handler.postDelayed(new Runnable() {
               public void run() {
                  handler.removeCallbacks(this);
                  setVisibilityForWebView(true);
               }
            }, delay);

         }
      });
   }

   /**
    * INVISIBLE rather than GONE keeps the WebView's layout space while it loads, so the screen
    * does not shift when it appears. The null check covers calls made before the view is found.
    */
   private void setVisibilityForWebView(boolean visible) {
      if (webAboutContent != null) {
         this.webAboutContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
      }
   }

   /**
    * Adds a ContributorsWebView showing a local file path, with the title in "parent" and the dark
    * flag in "DarkEnable". It uses add rather than replace, so this fragment stays underneath and
    * comes back on Back through the "AboutHome1" entry. Commit failures are printed.
    */
   private void commonLoad(String commonUrl, String parent, boolean dark) {
      Bundle bundle = new Bundle();
      bundle.putString("commonUrl", commonUrl);
      ContributorsWebView contributorsWebView = new ContributorsWebView();
      bundle.putString("parent", parent);
      bundle.putBoolean("DarkEnable", dark);
      contributorsWebView.setArguments(bundle);
      try {
         getActivity().getFragmentManager().beginTransaction().addToBackStack("AboutHome1").add(R.id.container_fragment, contributorsWebView).commit();
      }catch (Exception e){
         e.printStackTrace();
      }
   }

   /**
    * Same as commonLoad except that a fixed query string starting with "?" is appended first.
    * Callers must pass URLs without their own query, or the result would hold a second "?".
    */
   private void commonWebView(String commonUrl, String parent, boolean dark) {
      Bundle bundle = new Bundle();
      commonUrl = commonUrl + "?media=hybrid&client=vin";
      bundle.putString("commonUrl", commonUrl);
      ContributorsWebView contributorsWebView = new ContributorsWebView();
      bundle.putString("parent", parent);
      bundle.putBoolean("DarkEnable", dark);
      contributorsWebView.setArguments(bundle);
      try {
         getActivity().getFragmentManager().beginTransaction().addToBackStack("AboutHome1").add(R.id.container_fragment, contributorsWebView).commit();
      }catch (Exception e){
         e.printStackTrace();
      }
   }

   /**
    * Same confirm-then-browse flow as callContent, with the message given as a resource id and
    * exceptions printed instead of logged. The Boolean unboxes in the if.
    */
   private void callAlertDialog(final String url) {
      try {
         Boolean isInterntAvailable = new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet();
         if (isInterntAvailable) {
            new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                    .setCancelable(false).setMessage(R.string.proceed_outside_app)
                    .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                       }
                    }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                  startActivity(browserIntent);
                  dialog.dismiss();
               }
            }).show();
         } else {
            mAboutHomeErrorPage.setVisibility(View.VISIBLE);
            mAboutHomeErrorPage.bringToFront();
            mAboutHomeErrTextView.setText(R.string.not_connected);
         }
      } catch (Exception e) {
         e.printStackTrace();

      }
   }
}
