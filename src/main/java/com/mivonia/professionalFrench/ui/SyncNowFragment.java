/*
 * Asks the server for the latest content sync date, compares it with the date stored at the last
 * download, and shows one of three states: a prompt to sync, an up-to-date notice, or an error
 * page with Back. onCreateView finds the views, sets default listeners, shows the formatted stored
 * date and then starts the check. The Retrofit callback picks the state. When no newer content
 * exists, a background scan of saved topic files can still switch the screen to the sync prompt.
 * That scan sets isMissingTopicAvailable, which Proceed later forwards to the notification screen.
 * The toolbar title is switched to the sync label on attach and rebuilt from the stored "Home"
 * value on detach.
 */
package com.mivonia.professionalFrench.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.gcm.NotificationActivity;
import com.mivonia.professionalFrench.model.ChapterResponse;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.model.Chapters;
import com.mivonia.professionalFrench.model.MissingTopics;
import com.mivonia.professionalFrench.model.SectionResponse;
import com.mivonia.professionalFrench.model.Sections;
import com.mivonia.professionalFrench.model.TopicSync;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.home.HomeFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceFragment;
import com.mivonia.professionalFrench.ui.video.VideoFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"FieldCanBeLocal", "Convert2Lambda"})
public class SyncNowFragment extends BaseFragment {

   private ProfessionalApplication application;
   private View mRootView;
   private TextView txtTitle, txtLastUpdatedOn, txtProceed, txtBack, txtLater, syncTextView, errtextview2;
   private StorageUtil mStore;
   // syncParentTitle holds the toolbar text captured in onAttach and starts empty, so onDetach's
   // comparison never meets null; LastUpdatedDate holds the stored yyyyMMdd date read in init and
   // is not refreshed by this fragment afterwards.
   private String syncParentTitle = "", LastUpdatedDate;
   private Button button1, button2;
   private LinearLayout mErrorPage;
   private RelativeLayout rBarLayout;
   // Stays false until MissingTopicsTask finds at least one topic without a saved HTML file; only
   // the default Proceed listener reads it.
   private boolean isMissingTopicAvailable = false;
   
   public SyncNowFragment() {
      // required empty public constructor
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      mRootView = inflater.inflate(R.layout.fragment_sync_now, container, false);
      // Order matters: init fills the view fields and mStore before the listeners and setupValues
      // use them, and checkUpdate runs last because its callbacks may replace the Proceed and
      // Later listeners set here.
      init();
      initListener();
      setupValues();
      checkUpdate();
      return mRootView;
   }
   
   private void init() {
      // Failures here are only logged, so the view lookups below still run even if the activity,
      // storage or stored date could not be read.
      try {
         application = (ProfessionalApplication) getActivity().getApplication();
         mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
         LastUpdatedDate = mStore.getString("LastUpdatedDate");
      } catch (Exception e) {
         Log.w("EXCEPTION", e);
      }
      txtTitle = (TextView) mRootView.findViewById(R.id.txtTitle);
      txtLastUpdatedOn = (TextView) mRootView.findViewById(R.id.txtLastUpdatedOn);
      txtProceed = (TextView) mRootView.findViewById(R.id.txtProceed);
      txtBack = (TextView) mRootView.findViewById(R.id.txtBack);
      txtLater = (TextView) mRootView.findViewById(R.id.txtLater);
      rBarLayout = (RelativeLayout) mRootView.findViewById(R.id.pBarLayout);
      mErrorPage = (LinearLayout) mRootView.findViewById(R.id.mErrorPage);
      errtextview2 = (TextView) mRootView.findViewById(R.id.errtextview2);
      button1 = (Button) mRootView.findViewById(R.id.button1);//onClick for checking wifi settings
      button2 = (Button) mRootView.findViewById(R.id.button2);
      // The toolbar text view belongs to the host activity's layout, not to this fragment's
      // inflated view, so it is looked up through getActivity.
      syncTextView = (TextView) getActivity().findViewById(R.id.toolbartext);
   }
   
   // setting values
   private void setupValues() {
      try {
         // Converts the stored yyyyMMdd value to MM/dd/yyyy, moving the year from the front to the
         // end, and appends it to the last-updated label; on a ParseException the label keeps its
         // layout text.
         Date date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(LastUpdatedDate);
         String newdate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(date);
         txtLastUpdatedOn.setText(String.format("%s %s", getString(R.string.last_updated_on), newdate));
      } catch (ParseException e) {
         Log.w("EXCEPTION", e);
      }
   }
   
   // initializing listener
   private void initListener() {
      
      // Offers the device Wi-Fi settings from the error page.
      button1.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            //Internally in App wifi Settings
            ProfessionalApplication.openWifiSettings(getActivity());
         }
      });
      
      button2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Popping only when an entry exists avoids acting on an empty back stack; the same
            // guard is used by Back and Later.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
               getFragmentManager().popBackStack();
            }
         }
      });
      
      // Default Proceed opens the notification screen, passing the FromSyncNow flag and whether
      // missing topics were found; the full-update branch of checkUpdate replaces this listener
      // with one that starts the download.
      txtProceed.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               Intent notifyintent = new Intent(getActivity(), NotificationActivity.class);
               notifyintent.putExtra("FromSyncNow", true);
               notifyintent.putExtra("isMissingTopicAvailable", isMissingTopicAvailable);
               startActivity(notifyintent);
            } catch (Exception e) {
               Log.w("EXCEPTION", e);
            }
         }
      });
      
      txtLater.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            //showing for notifyFragment page
            String notifysync = getActivity().getIntent().getStringExtra("From");
            if (notifysync != null) {
               if (notifysync.equalsIgnoreCase("notifyFrag")) {
                  getFragmentManager().beginTransaction().replace(R.id.container_fragment, new HomeFragment(), "HomeFragment").commit();
               }
            }
            if (getFragmentManager().getBackStackEntryCount() > 0) {
               getFragmentManager().popBackStack();
            }
         }
      });
      
      // Back is made visible by the error states set in checkUpdate and hidden by the prompt
      // states.
      txtBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
               getFragmentManager().popBackStack();
            }
         }
      });
   }
   
   // checking the server for content updates
   private void checkUpdate() {
      // Without a network the request is skipped entirely and the error page shows the
      // not-connected message.
      if (application.isNetworkAvailable()) {
         final RetrofitRestClient client = new RetrofitRestClient();
         // Requests the topic sync date for the professional edition in French.
         Call<TopicSync> call = client.urlInfoRetrofit("https://api.manuals.example/").getTopicSyncResponse("medical-manuals/v1/topicsyncdate", "professional", "fr");
         call.enqueue(new Callback<TopicSync>() {
            @Override
            public void onResponse(Call<TopicSync> call, Response<TopicSync> response) {
               // Retrofit gives a null body for an unsuccessful response; the next call then
               // throws and the catch routes to the error page.
               TopicSync topicsynclist = response.body();
               try {
                  String updatedate = topicsynclist.getTopicSyncDate();
                  // Keeps only the date part before the "T" of a timestamp, so
                  // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd" and is reformatted to the stored
                  // yyyyMMdd form; without a "T", indexOf returns -1 and substring throws into the
                  // catch.
                  String UpdatedDate = updatedate.substring(0, updatedate.indexOf("T"));
                  Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(UpdatedDate);
                  final String newdate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);
                  String updateFull = topicsynclist.getUpdateFull();
                  // Both sides are yyyyMMdd strings read as integers, so numeric order matches
                  // calendar order because the year digits lead. A missing or non-numeric stored
                  // date makes Integer.valueOf throw, which lands in the catch below and shows
                  // the error page with Back.
                  if (Integer.valueOf(newdate) > Integer.valueOf(LastUpdatedDate)) {
                     // Comparing from the literal side makes a null updateFull count as not true.
                     if (("true").equalsIgnoreCase(updateFull)) {
                        if (rBarLayout != null) {
                           if (rBarLayout.getVisibility() == View.VISIBLE) {
                              rBarLayout.setVisibility(View.GONE);
                           }
                        }
                        txtTitle.setVisibility(View.VISIBLE);
                        txtLastUpdatedOn.setVisibility(View.VISIBLE);
                        txtProceed.setVisibility(View.VISIBLE);
                        txtLater.setVisibility(View.VISIBLE);
                        txtBack.setVisibility(View.GONE);
                        txtTitle.setText(R.string.content_updated_sync_now);
                        // In the full-update state Proceed no longer opens the notification screen
                        // but marks a full sync and starts DownloadActivity.
                        txtProceed.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                              // Because these values are written before DownloadActivity starts, a
                              // later check that reads the stored date no longer sees newer
                              // content, whether or not the download completes.
                              mStore.setBoolean("syncfullupdate", true);
                              mStore.setString("InitialAlert", "InitialNoAlert");
                              mStore.setBoolean("ContentSettings", false);
                              mStore.setString("LastUpdatedDate", newdate);//storing the new update date before downloading
                              Intent sync = new Intent(getActivity(), DownloadActivity.class);
                              getActivity().startActivity(sync);
                           }
                        });
                        // Later in the full-update state also reopens the screen the user came
                        // from: each From flag set elsewhere is cleared and its resources or video
                        // fragment is added with a back-stack entry, and several flags may add
                        // several fragments before the final pop.
                        txtLater.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                              String notifysync = getActivity().getIntent().getStringExtra("From");
                              if (notifysync != null) {
                                 if (notifysync.equalsIgnoreCase("notifyFrag")) {
                                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, new HomeFragment(), "HomeFragment").commit();
                                 }
                              }
                              if (mStore.getBoolean("FromLabTestresource")) {
                                 mStore.setBoolean("FromLabTestresource", false);
                                 getFragmentManager().beginTransaction().add(R.id.container_fragment, new ResourceFragment(), "Resource").addToBackStack("SyncNowFragment").commit();
                              }
                              if (mStore.getBoolean("FromSymptomsresource")) {
                                 mStore.setBoolean("FromSymptomsresource", false);
                                 getFragmentManager().beginTransaction().add(R.id.container_fragment, new ResourceFragment(), "Resource").addToBackStack("SyncNowFragment").commit();
                              }
                              if (mStore.getBoolean("FromVideos")) {
                                 mStore.setBoolean("FromVideos", false);
                                 getFragmentManager().beginTransaction().add(R.id.container_fragment, new VideoFragment(), "videoFragment").addToBackStack("SyncNowFragment").commit();
                              }
                              if (mStore.getBoolean("From3Dmodelresource")) {
                                 mStore.setBoolean("From3Dmodelresource", false);
                                 getFragmentManager().beginTransaction().add(R.id.container_fragment, new ResourceFragment(), "Resource").addToBackStack("SyncNowFragment").commit();
                              }
                              if (getFragmentManager().getBackStackEntryCount() > 0) {
                                 getFragmentManager().popBackStack();
                              }
                           }
                        });
                     } else {
                        // Newer content without a full update shows the same prompt, but Proceed
                        // keeps the listener from initListener, and isMissingTopicAvailable is
                        // still false because the scan only runs in the up-to-date branch.
                        txtTitle.setVisibility(View.VISIBLE);
                        txtLastUpdatedOn.setVisibility(View.VISIBLE);
                        txtProceed.setVisibility(View.VISIBLE);
                        txtLater.setVisibility(View.VISIBLE);
                        txtBack.setVisibility(View.GONE);
                        txtTitle.setText(R.string.content_updated_sync_now);
                        if (rBarLayout != null) {
                           if (rBarLayout.getVisibility() == View.VISIBLE) {
                              rBarLayout.setVisibility(View.GONE);
                           }
                        }
                     }
                  } else {
                     // Equal or older server dates count as up to date; the text set here can
                     // still be replaced when the topic scan finishes.
                     if (rBarLayout != null) {
                        if (rBarLayout.getVisibility() == View.VISIBLE) {
                           rBarLayout.setVisibility(View.GONE);
                        }
                     }
                     txtTitle.setVisibility(View.VISIBLE);
                     txtLastUpdatedOn.setVisibility(View.VISIBLE);
                     txtTitle.setText(R.string.your_contents_are_up_to_date);
                     // The scan reads JSON files and checks one HTML file per topic, so it runs
                     // off the main thread.
                     new MissingTopicsTask().execute();
                  }
               } catch (Exception e) {
                  Log.w("EXCEPTION", e);
                  // An answer the check cannot use ends on the same error page as a failed request.
                  onFailure(call, e);
               }
            }
            
            @Override
            public void onFailure(Call<TopicSync> call, Throwable t) {
               // Any failed request or unusable answer ends here: the progress bar is hidden, the
               // generic error text is shown and the Wi-Fi button is hidden, unlike the offline
               // branch.
               if (rBarLayout != null) {
                  if (rBarLayout.getVisibility() == View.VISIBLE) {
                     rBarLayout.setVisibility(View.GONE);
                  }
               }
               mErrorPage.setVisibility(View.VISIBLE);
               errtextview2.setText(R.string.weCantProcessRequest);
               button1.setVisibility(View.GONE);
               txtTitle.setVisibility(View.GONE);
               txtLastUpdatedOn.setVisibility(View.GONE);
               txtProceed.setVisibility(View.GONE);
               txtLater.setVisibility(View.GONE);
               txtBack.setVisibility(View.VISIBLE);
            }
         });
      } else {
         // The offline error page keeps the Wi-Fi settings button as laid out.
         if (rBarLayout != null) {
            if (rBarLayout.getVisibility() == View.VISIBLE) {
               rBarLayout.setVisibility(View.GONE);
            }
         }
         mErrorPage.setVisibility(View.VISIBLE);
         errtextview2.setText(R.string.not_connected);
         txtTitle.setVisibility(View.GONE);
         txtLastUpdatedOn.setVisibility(View.GONE);
         txtProceed.setVisibility(View.GONE);
         txtLater.setVisibility(View.GONE);
         txtBack.setVisibility(View.VISIBLE);
      }
   }
   
   //updating appbar to sync now while attaching
   @Override
   public void onAttach(Activity activity) {
      // Captures the toolbar text before replacing it, so onDetach can fall back to it; if the
      // lookup fails the title stays empty and the sync label may not be set.
      super.onAttach(activity);
      if (activity != null) {
         try {
            syncTextView = (TextView) activity.findViewById(R.id.toolbartext);
            syncParentTitle = syncTextView.getText().toString();
            setAppBarText(R.string.sync_now);
         } catch (Exception e) {
            Log.w("EXCEPTION", e);
         }
      }
   }
   
   @Override
   public void onDetach() {
      super.onDetach();
      try {
         // Both branches map the stored "Home" value to a toolbar label and differ only in the
         // fallback: with a captured title other than the about label, an unknown value restores
         // that title, otherwise the sync label is shown. A null mStore or "Home" value throws and
         // leaves the toolbar unchanged.
         if (!syncParentTitle.equalsIgnoreCase("") && !syncParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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
            } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
               setAppBarText(R.string.other_languages);
            } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
               setAppBarText(R.string.faq);
            } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
               setAppBarText(R.string.sync_now);
            } else {
               setAppBarText(syncParentTitle);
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
            } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
               setAppBarText(R.string.other_languages);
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
               setAppBarText(getString(R.string.sync_now));
            }
         }
         
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   // Walks sections.json, then each section's <sectionId>.json, its chapters and topics, and
   // collects every topic whose <topicId>.html is absent from the home directory. Any exception
   // stops the walk and returns the topics collected so far; an empty list means none were found
   // or nothing could be read. Called on a worker thread by MissingTopicsTask.
   public List<MissingTopics> checkMissingTopic() {
      List<MissingTopics> mMissingTopicsList = new ArrayList<>();
      try {
         File homeDir = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
         // Creates the home directory when absent so the topic file checks below have a real
         // parent directory.
         if (!homeDir.exists()) {//if not exists,directory will be created
            homeDir.mkdirs();
         }
         File jsonDir = new File(homeDir.getAbsolutePath(), "Json");
         String sectionResponseStr = HomeActivity.readFile(new File(jsonDir.getAbsolutePath(), "sections.json").getAbsolutePath());
         Gson sectionGson = new Gson();
         // An empty sections file gives nothing to compare, so the list stays empty.
         if (!sectionResponseStr.equals("")) {
            SectionResponse mSectionResponse = sectionGson.fromJson(sectionResponseStr, SectionResponse.class);
            List<Sections> sectionslist = mSectionResponse.getSections();
            for (Sections sections : sectionslist) {
               String sectionId = sections.getSectionId();
               String chapterResponseStr = HomeActivity.readFile(new File(jsonDir.getAbsolutePath(), sectionId + ".json").getAbsolutePath());
               Gson chaptGson = new Gson();
               // Gson returns null for empty text, so a section whose chapter file reads as empty
               // is skipped rather than ending the walk.
               ChapterResponse mChapterResponse = chaptGson.fromJson(chapterResponseStr, ChapterResponse.class);
               if (mChapterResponse != null) {
                  List<Chapters> chapterslist = mChapterResponse.getChapters();
                  for (Chapters chapters : chapterslist) {
                     List<ChapterTopics> topicslist = chapters.getTopics();
                     for (ChapterTopics topics : topicslist) {
                        String topicId = topics.getTopicId();
                        final File homeTopicsFile = new File(homeDir.getAbsolutePath(), topicId + ".html");
                        // An entry is built for each topic but added only when its HTML file is
                        // absent; for example, a chapter with three topics where one file is
                        // missing adds one entry.
                        final MissingTopics missingobj = new MissingTopics();
                        if (!homeTopicsFile.exists()) {
                           missingobj.setTitle(topics.getTitle());
                           missingobj.setTopicId(topicId);
                           mMissingTopicsList.add(missingobj);
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         Log.w("EXCEPTION", e);
      }
      return mMissingTopicsList;
   }
   
   @SuppressLint("StaticFieldLeak")
   private class MissingTopicsTask extends AsyncTask<String, Integer, List<MissingTopics>> {
      
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }
      
      @Override
      protected List<MissingTopics> doInBackground(String... strings) {
         return checkMissingTopic();
      }
      
      @Override
      protected void onPostExecute(List<MissingTopics> listData) {
         if (rBarLayout != null) {
            if (rBarLayout.getVisibility() == View.VISIBLE) {
               rBarLayout.setVisibility(View.GONE);
            }
         }
         // checkMissingTopic returns a list even after an exception, so listData is not null here;
         // a non-empty list turns the up-to-date notice into the sync prompt and sets the flag
         // that Proceed forwards.
         if (!listData.isEmpty()) {
            isMissingTopicAvailable = true;
            txtTitle.setVisibility(View.VISIBLE);
            txtLastUpdatedOn.setVisibility(View.VISIBLE);
            txtProceed.setVisibility(View.VISIBLE);
            txtLater.setVisibility(View.VISIBLE);
            txtBack.setVisibility(View.GONE);
            txtTitle.setText(R.string.content_updated_sync_now);
         } else {
            // With nothing missing the up-to-date text is set again and Proceed and Later keep
            // their earlier visibility.
            txtTitle.setVisibility(View.VISIBLE);
            txtLastUpdatedOn.setVisibility(View.VISIBLE);
            txtTitle.setText(R.string.your_contents_are_up_to_date);
         }
      }
   }
}
