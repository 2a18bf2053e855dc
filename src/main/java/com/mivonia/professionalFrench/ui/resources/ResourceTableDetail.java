/*
 * Shows one table page from the app's locally stored HTML content in a WebView, scrolls to and
 * opens the table's anchor, and lets the user save the table as a favourite. onCreateView resolves
 * the page path from the arguments, sets up the WebView, reads tables.json to list the topics
 * where the table appears, and loads the page. The WebViewClient then sends every link through
 * shouldOverrideUrlLoading, and onPageFinished injects jQuery script that opens the anchored
 * table. Favourites live in parallel string lists held by StorageUtil; they are edited in memory
 * and written back on the favourite tap. onDetach puts back a toolbar title chosen from stored
 * navigation keys.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.analytics.AnalyticsUtils;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.TopicLocations;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * @brief This class is used to show Resource Tables Detail and setting
 *         the layout.
 * 	
 */

public class ResourceTableDetail extends BaseFragment implements View.OnClickListener
{

	/**
	 * Bottom-bar icons; onClick tells them apart by reference comparison, so each must be the
	 * exact view found in onCreateView.
	 */
	private ImageView mResTabDetIvLcAbout, mResTabDetIvBmNxt, mResTabDetIvBmPrevious, mResTabDetIvBmFav, mResTabDetIvBmShare;
	/**
	 * Two groups of parallel lists that share indexes: the three favourite lists (category, name,
	 * path), and the four shortcut lists (name, url, section, chapter). Every add or remove must
	 * touch all lists of a group at the same position, or entries get paired with the wrong names.
	 */
	private List<String> mResTabDetFavResCategoryList, mResTabDetFavResTopicList, mResTabDetFavResUrlList, mResTabDetShortcutTopicList, mResTabDetShortcutUrlList, mResTabDetShortcutSecList, mResTabDetShortcutChapList;
	private WebView mResTabDetWebView;
	private RelativeLayout mResTabDetBarLayout;
	private TextView mResTabDetTxt;
	/**
	 * Toolbar text as it was before this screen changed it; onDetach uses it as a fallback title.
	 */
	private String mResTabDetParentTitle = "";
	String mResTabDetTitle = "";
	String mResTabDetUrl = "";
	/**
	 * True while the current table has been appended to the in-memory favourite lists but not yet
	 * saved, so the next favourite tap saves it. False once those lists have been saved with the
	 * table in them.
	 */
	private boolean mResTabDetAdded = false;
	/**
	 * Set to "AboutHomeFragment" once the about icon is tapped; the next icon then reopens that
	 * screen when the WebView has no forward history.
	 */
	private String mResTabDetNxtFrag = "";
	private File mResTabDetFRoot;
	private StorageUtil mResTabDetStore;
	/**
	 * Path of the page relative to the content folder, with query and anchor, e.g.
	 * "abc.html?src=tables#t1"; mTagTopicid holds the page part and mTagString the anchor.
	 */
	private String mResTabDetSectionId = "", mTagString = "", mTagTopicid = "";
	LinearLayout mLocationLinear;
	RecyclerView locationRecyclerView;
	private ProfessionalApplication mResTabDetApplication;
	/**
	 * Locations of this table in topics; setListView fills these and keeps names and ids at
	 * matching indexes.
	 */
	List<TopicLocations> multiLocation;
	ArrayList<String> multiLocationCount, mutiLocationTopic;

	/**
	 * Builds the view, resolves which page and anchor to show, loads it, and arms the favourite
	 * state. The toolbar text is read before anything changes it, so the previous screen's title
	 * is kept for onDetach.
	 */
	@Override
	 @SuppressLint({ "ObsoleteSdkInt", "SetJavaScriptEnabled" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mResTabDetTxt = getActivity().findViewById(R.id.toolbartext);
		mResTabDetParentTitle = (String) mResTabDetTxt.getText().toString();
		View vw = inflater.inflate(R.layout.res_table_layout, container, false);
		try
		{
			mResTabDetApplication = (ProfessionalApplication) getActivity().getApplication();
			mResTabDetStore = StorageUtil.getInstance(getActivity().getApplicationContext());
		}
		catch (Exception e)
		{
			// A failure here is only logged, so the storage helper and application can stay null
			// for the code below.
			Log.w("EXCEPTION", e);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			// Lifts all StrictMode thread checks on this thread, so disk and network calls on the
			// main thread are not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mResTabDetWebView = vw.findViewById(R.id.wvFcwWebVw);
		mResTabDetIvLcAbout = vw.findViewById(R.id.mIvLcAbout);
		mResTabDetIvBmNxt = vw.findViewById(R.id.mIvBmbNext);
		mResTabDetIvBmPrevious = vw.findViewById(R.id.mIvBmbPrevious);
		mResTabDetIvBmFav = vw.findViewById(R.id.mIvBmbFavorite);
		mResTabDetIvBmShare = vw.findViewById(R.id.mIvBmbShare);
		locationRecyclerView = vw.findViewById(R.id.location_listview);

		mLocationLinear = vw.findViewById(R.id.mLocationLinear);
		mResTabDetBarLayout = vw.findViewById(R.id.pBarLayout);
		// Keeps the WebView hidden until onPageFinished shows it 200 ms later, so the page is not
		// seen before the anchor script runs.
		setVisibilityForWebView(false);
		mResTabDetWebView.setInitialScale(1);


		if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))
		{

			// Uses the system night-mode bit: forced dark when it is set, forced light when it is
			// clear, and the WebView default when undefined.
			switch (getResources().getConfiguration().uiMode
					& Configuration.UI_MODE_NIGHT_MASK)
			{
				case Configuration.UI_MODE_NIGHT_YES:

					WebSettingsCompat.setForceDark(mResTabDetWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
					break;

				case Configuration.UI_MODE_NIGHT_NO:
					WebSettingsCompat.setForceDark(mResTabDetWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
					break;

				case Configuration.UI_MODE_NIGHT_UNDEFINED:
					break;
			}
		}

		// JavaScript and DOM storage are needed for the injected jQuery anchor script; file access
		// lets the page load its local images and styles.
		mResTabDetWebView.getSettings().setJavaScriptEnabled(true);
		mResTabDetWebView.getSettings().setDomStorageEnabled(true);
		mResTabDetWebView.getSettings().setAllowContentAccess(true);
		mResTabDetWebView.getSettings().setAllowFileAccess(true);
		mResTabDetWebView.getSettings().setLoadsImagesAutomatically(true);
		mResTabDetWebView.getSettings().setBuiltInZoomControls(true);
		mResTabDetWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mResTabDetWebView.getSettings().setDisplayZoomControls(false);
		mResTabDetWebView.getSettings().setSupportZoom(true);
		// Before KitKat the page is fitted with the single-column layout; from KitKat on, overview
		// mode and a wide viewport do the fitting.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			if (!mResTabDetWebView.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN))
				mResTabDetWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}
		else
		{
			if (!mResTabDetWebView.getSettings().getLoadWithOverviewMode())
				mResTabDetWebView.getSettings().setLoadWithOverviewMode(true);
			if (!mResTabDetWebView.getSettings().getUseWideViewPort())
				mResTabDetWebView.getSettings().setUseWideViewPort(true);
		}
		mResTabDetWebView.setWebChromeClient(new WebChromeClient());

		// Two argument forms are accepted. A MediaResponse gives topic "t9" and table "tb2", which
		// become "t9.html?src=tables#tb2". A String is the title, and "topicId" and "url" are read
		// as separate arguments. With neither form the path and title stay empty.
		Serializable serializable = getArguments().getSerializable("mediaResponse");

		if (serializable instanceof MediaResponse)
		{
			MediaResponse mediaResponse = (MediaResponse) serializable;
			String id = mediaResponse.getTopicId();
			mResTabDetUrl = mediaResponse.getTableUrl();
			mResTabDetTitle = mediaResponse.getTitle();
			mResTabDetSectionId = id + ".html?src=tables#" + mResTabDetUrl;
		}
		else if (serializable instanceof String)
		{
			String topicId = getArguments().getString("topicId");
			String url ;
			try{
				url = getArguments().getString("url");
				mResTabDetUrl = url;
			}catch(Exception e){
				Log.w("EXCEPTION", e);
			}
			String title = (String) serializable;
			mResTabDetTitle = title;
			mResTabDetSectionId = topicId;
		}
		// Splits an id of the form "page#anchor" into the page part and the anchor, then rebuilds
		// it with "?src=tables" before the anchor. For example, "abc.html#t1" becomes
		// "abc.html?src=tables#t1", and mTagString becomes "t1". A marker already in the page
		// part, as in the address built above or a stored favourite's, is not added twice. Only
		// the first two pieces are kept. If '#' is the last character, split drops the empty
		// tail, the index throws, the exception is logged, and the id stays as it was.
		if (mResTabDetSectionId != null && mResTabDetSectionId.contains("#"))
		{
			try
			{
				mTagTopicid = mResTabDetSectionId.split("#")[0].replace("?src=tables", "");
				mTagString = mResTabDetSectionId.split("#")[1];
				mResTabDetSectionId = mTagTopicid + "?src=tables#" + mTagString;
			}
			catch (Exception e)
			{
				Log.w("EXCEPTION", e);
			}
		}
		// Root of the downloaded content; every local path in this class is resolved against it.
		mResTabDetFRoot = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");

		// The section id is added as a file name, so in the resulting URL its "?src=tables" and
		// "#anchor" parts act as query and fragment rather than as part of the file name.
		File mTopicFile = new File(mResTabDetFRoot.getAbsolutePath(), mResTabDetSectionId);
		String indexFilePath = mTopicFile.getAbsolutePath();
		try
		{
			// Must run after the title is known, since the location list is found by matching the
			// title.
			getImagesList();
			mResTabDetWebView.loadUrl("file://" + indexFilePath);
		}
		catch (Exception e)
		{
			Log.w("EXCEPTION", e);
		}

		// The title can hold HTML entities or tags, so it is rendered through Html.fromHtml.
		setAppBarText(Html.fromHtml(mResTabDetTitle));

			/*Analytics code*/
		AnalyticsUtils.getInstance().postEvents(getActivity(), "Resources_View",AnalyticsUtils.getInstance().getTitle(mResTabDetTitle),"Table","");

		mResTabDetFavResCategoryList = mResTabDetStore.getListString("resourceCategoryName_fav");
		mResTabDetFavResTopicList = mResTabDetStore.getListString("resourceTopicName_fav");
		mResTabDetFavResUrlList = mResTabDetStore.getListString("resourceTopicUrl_fav");
		// If the table is not a favourite yet, it is appended only to the in-memory lists and
		// mResTabDetAdded is set; nothing is saved until the favourite icon is tapped. Either way
		// the lists now hold the title, which the toggle in onClick relies on.
		if (mResTabDetFavResTopicList.contains(mResTabDetTitle))
		{
			mResTabDetIvBmFav.setImageResource(R.drawable.favoriteactive);
		}
		else
		{
			mResTabDetFavResTopicList.add(mResTabDetTitle);
			mResTabDetFavResUrlList.add(mResTabDetSectionId);
			mResTabDetFavResCategoryList.add(getString(R.string.tables));
			mResTabDetAdded = true;
		}

		mResTabDetWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// Shows the progress bar for each load; onPageFinished hides it again.
				mResTabDetBarLayout.setVisibility(View.VISIBLE);
				if (mResTabDetWebView.canGoForward())
				{
					mResTabDetIvBmNxt.setVisibility(View.VISIBLE);
				}
				else
				{
					mResTabDetIvBmNxt.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				String deviceBasePath   = null;
				try
				{
					 deviceBasePath = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR").getAbsolutePath();
					  if (url.contains("http"))
					  {
						  if(mResTabDetApplication.isNetworkAvailable()){
							  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							  // "-ca" is stripped from the address before it is handed to the
							  // outside app.
							  final String finalUrl = url.replace("-ca", "");
							  builder.setCancelable(false).setMessage(R.string.proceed_outside_app).setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener()
							  {

								  public void onClick(DialogInterface dialog, int id)
								  {
									  dialog.dismiss();
								  }
							  }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener()
							  {

								  public void onClick(DialogInterface dialog, int id)
								  {
									  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
									  startActivity(intent);
									  dialog.dismiss();
								  }
							  }).show();
						  }

					  }
					  else if (url.contains("file://" + mResTabDetFRoot.getAbsolutePath() + "/")){
						  // Takes the part after the content root and URL-decodes it, so encoded
						  // characters in file names match the real files on disk.
						  String path = URLDecoder.decode(url.split("file://" + mResTabDetFRoot.getAbsolutePath() + "/")[1], "UTF-8");
						  try
						  {
							  // With an anchor, only the page part is checked for existence, and
							  // the full decoded path with its anchor is loaded.
							  if(path.contains("#")) {
								  String filePath = path.split("#")[0];
								  File file = new File(mResTabDetFRoot.getAbsolutePath(),filePath);
								  if (file.exists())
								  {
									  view.loadUrl("file:" + deviceBasePath + "/" + path);
								  }else{
									  return true;
								  }
							  }else {
								  File file = new File(mResTabDetFRoot.getAbsolutePath(),path);
								  if (file.exists())
								  {
									 // A bare .html page opens as a topic screen instead. For
									 // example, "abc.html" gives the topic id "abc", which is
									 // passed both as an argument and as the stored "topicId". Any
									 // other existing file, such as an image, loads in this
									 // WebView.
									 if(path.contains(".html")) {
										 path = path.replace(".html", "");
										 TopicsFragment medicalTopicsDetail = new TopicsFragment();
										 Bundle bundle = new Bundle();
										 StorageUtil.getInstance(getActivity()).setString("topicId", path);
										 bundle.putString("topicId", path);
										 medicalTopicsDetail.setArguments(bundle);
										 StorageUtil.getInstance(getActivity()).setString("topicId", path);
										  addFragment(medicalTopicsDetail, "tableDetail", "tableResFragment");
									 }else {
										 view.loadUrl("file:" + deviceBasePath + "/" + path);
									 }
								  }else{
									  return true;
								  }
							  }
						  }
						  catch(Exception j){
							  j.printStackTrace();
						  }

					  }
					  else
					  {
						  view.loadUrl(url);

					  }
				}
				catch(Exception e){
					Log.w("EXCEPTION", e);
					return true;
				}
				try
				{
					// After a link has been handled, the next icon is shown if forward history now
					// exists; it is never hidden here.
					if (mResTabDetWebView.canGoForward())
					{
						mResTabDetIvBmNxt.setVisibility(View.VISIBLE);
					}
				}catch(Exception ee)
                {
					Log.w("EXCEPTION", ee);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Updates the next icon again, since the finished load may change the forward
				// history.
				if (mResTabDetWebView.canGoForward())
				{
					mResTabDetIvBmNxt.setVisibility(View.VISIBLE);
				}
				else
				{
					mResTabDetIvBmNxt.setVisibility(View.GONE);
				}

				// Both branches inject the same jQuery routine. It finds the element whose id is
				// the anchor and opens the collapsible FHead, EHead, GHead or HHead section around
				// it. It then clicks the element, turns its box white, unbinds that click, hides
				// the show-tab buttons and scrolls to 20 px above the element. A URL containing
				// "false" uses the stored mTagString with a 10 ms delay. Otherwise the anchor is
				// read from location.href after 1000 ms. The script needs jQuery in the page.
				if (url.contains("false"))
				{
					// The rebuilt url is only passed to super.onPageFinished; it does not change
					// what is loaded.
					url = url.split("#")[0] + "#" + mTagString;
					view.loadUrl(javaScriptString(mTagString));
				}
				else
				{
					url = "";
					view.loadUrl("javascript:(function() { var currentHref = location.href.split('#')[1];setTimeout(function() {if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');} else {if($('#'+currentHref).parents('section.FHead').length) {if($('#'+currentHref).parents('section.FHead').parents('section.EHead').length) {$('#'+currentHref).parents('section.FHead').parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');}else {$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');}}else if($('#'+currentHref).parents('section.EHead').length) {$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');}else if($('#'+currentHref).parents('section.GHead').length) {$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');} else {$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');} }$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); }, 1000);})()");
				}
				if (mResTabDetBarLayout != null && mResTabDetBarLayout.getVisibility() == View.VISIBLE)
				{
					mResTabDetBarLayout.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);

				// Shows the WebView 200 ms after the page finishes, giving the injected script
				// time to run first.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.removeCallbacks(this);
						setVisibilityForWebView(true);
					}
				}, 200);


			}
		});

		// Loaded here so that removing a favourite in onClick can drop the same title from the
		// shortcut lists too.
		mResTabDetShortcutTopicList = mResTabDetStore.getListString("medicalTopicName_shortcuts");
		mResTabDetShortcutUrlList = mResTabDetStore.getListString("medicalTopicUrl_shortcuts");
		mResTabDetShortcutSecList = mResTabDetStore.getListString("medicalSectionName_shortcuts");
		mResTabDetShortcutChapList = mResTabDetStore.getListString("medicalChapterName_shortcuts");

		mResTabDetIvLcAbout.setOnClickListener(this);
		mResTabDetIvBmNxt.setOnClickListener(this);
		mResTabDetIvBmPrevious.setOnClickListener(this);
		mResTabDetIvBmFav.setOnClickListener(this);
		mResTabDetIvBmShare.setOnClickListener(this);
		return vw;
	}
	/**
	 * Records the toolbar title of the activity being attached to. Any failure, for example a
	 * missing toolbar view, is logged and the old title is kept.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (activity != null)
		{
			try
			{
				mResTabDetTxt = activity.findViewById(R.id.toolbartext);
				mResTabDetParentTitle = (String) mResTabDetTxt.getText().toString();
			}
			catch (Exception e)
			{
				Log.w("EXCEPTION", e);
			}
		}
	}
	/**
	 * Puts back the toolbar title when this screen goes away. If the about screen was opened from
	 * here, the table title comes back and the flag is cleared. Otherwise the title is chosen from
	 * the stored "Home" key. Tables is used when the table was opened from the resource list, and
	 * the saved parent title otherwise. The checks run in order and the first match wins. Any
	 * exception is printed and the title is left as it is.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		try
		{
			if (mResTabDetStore.getBoolean("AboutClicked"))
			{
				mResTabDetIvBmNxt.setVisibility(View.VISIBLE);
				mResTabDetStore.setBoolean("AboutClicked", false);
				if (mResTabDetTitle != null)
				{
					setAppBarText(mResTabDetTitle);
				}
				else
				{
					setAppBarText(mResTabDetParentTitle);
				}
			}
			else if (!mResTabDetParentTitle.equalsIgnoreCase("") && !mResTabDetParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))
			{
				if (mResTabDetStore.getString("Home").equalsIgnoreCase("Videos"))
				{
					setAppBarText(R.string.videos);
				}
				else if (mResTabDetStore.getString("Home").equalsIgnoreCase("Settings"))
				{
					setAppBarText(R.string.setting);
				}
				else if (mResTabDetStore.getString("Home").equalsIgnoreCase("Resources"))
				{
					setAppBarText(R.string.resources);
				}
				else if (mResTabDetStore.getString("Home").equalsIgnoreCase("News"))
				{
					setAppBarText(R.string.news_commentary);
				}
				else if (mResTabDetStore.getString("Home").equalsIgnoreCase("Favorites"))
				{
					setAppBarText(R.string.favourites);
				}
				else if (mResTabDetStore.getString("Home").equalsIgnoreCase("Calculator"))
				{
					setAppBarText(R.string.clinical_calculators);
				}
				else if (mResTabDetStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
				{
					setAppBarText(R.string.medical_topics);
				}
				else if (mResTabDetStore.getString("Home").equalsIgnoreCase("AppsList"))
				{
					setAppBarText(R.string.other_languages);
				}
				else if (mResTabDetStore.getString("Home").equalsIgnoreCase("About"))
				{
					setAppBarText(R.string.about_the_merck_manuals);
				}
				else if (mResTabDetStore.getString("Home").equalsIgnoreCase("FAQ"))
				{
					setAppBarText(R.string.faq);
				}
				else if (mResTabDetStore.getString("Home").equalsIgnoreCase("SyncNow"))
				{
					setAppBarText(R.string.sync_now);
				}
				else if (mResTabDetStore.getString("ResourceClicked").equalsIgnoreCase("ResTables"))
				{
					setAppBarText(getString(R.string.tables));
					// Resets the marker so a later detach does not choose Tables again.
					mResTabDetStore.setString("ResourceClicked", "Resource");
				}
				else
				{
					setAppBarText(mResTabDetParentTitle);
				}
			}
			else if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked").equalsIgnoreCase("TableClicked"))
			{
				setAppBarText(getString(R.string.tables));
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("Videos"))
			{
				setAppBarText(R.string.videos);
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("Resources"))
			{
				setAppBarText(R.string.resources);
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("News"))
			{
				setAppBarText(R.string.news_commentary);
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("Favorites"))
			{
				setAppBarText(R.string.favourites);
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("Calculator"))
			{
				setAppBarText(R.string.clinical_calculators);
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("Settings"))
			{
				setAppBarText(R.string.setting);
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("AppsList"))
			{
				setAppBarText(R.string.other_languages);
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
			{
				setAppBarText(R.string.medical_topics);
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("About"))
			{
				setAppBarText(R.string.about_the_merck_manuals);
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("FAQ"))
			{
				setAppBarText(R.string.faq);
			}
			else if (mResTabDetStore.getString("Home").equalsIgnoreCase("SyncNow"))
			{
				setAppBarText(R.string.sync_now);
			}
			else if (mResTabDetStore.getString("HomeFav").equalsIgnoreCase("TableFavorite"))
			{
				setAppBarText(R.string.resources_fav);
			}
			else if (mResTabDetStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites"))
			{
				setAppBarText(R.string.favourites);
			}
			else
			{
				setAppBarText(getString(R.string.tables));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Finds the toolbar view again and sets the table title, since the view may have changed while
	 * the fragment was in the background.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			mResTabDetTxt = getActivity().findViewById(R.id.toolbartext);
			setAppBarText(Html.fromHtml(mResTabDetTitle));
		}
		catch (Exception e)
		{
			Log.w("EXCEPTION", e);
		}
	}
	/**
	 * Reloads the current page after clearing history, so back and forward start over from this
	 * page.
	 */
	@SuppressWarnings("unused")
	public void reloadWebview()
	{
		String uri = mResTabDetWebView.getUrl();
		mResTabDetWebView.clearHistory();
		mResTabDetWebView.loadUrl(uri);
	}
	/**
	 * Opens the about screen and passes the current next-fragment marker as "nextFragment".
	 */
	public void addFragment(String fragTitle, String fragName)
	{
		AboutHomeFragment aboutMerckManuals = new AboutHomeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("nextFragment", mResTabDetNxtFrag);
		aboutMerckManuals.setArguments(bundle);
		addFragment(aboutMerckManuals, fragTitle, fragName);
	}
	/**
	 * Handles the five bottom-bar icons: about, next, previous, favourite and share. Share has no
	 * branch here, so tapping it only re-registers the listeners below.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == mResTabDetIvLcAbout)
		{
			mResTabDetNxtFrag = "AboutHomeFragment";
			addFragment("AboutHomeFragment", "homeFragment1");
			mResTabDetIvBmNxt.setVisibility(View.VISIBLE);
		}
		else if (v == mResTabDetIvBmNxt)
		{

			// Next moves forward in web history. With no forward history, it reopens the about
			// screen, but only after about has been opened from here.
			if (mResTabDetWebView.canGoForward())
			{
				mResTabDetWebView.goForward();
			}
			else
			{
				if (mResTabDetNxtFrag .equals("AboutHomeFragment"))
				{
					addFragment("AboutHomeFragment", "resourceImageDetail");
				}
			}

		}
		else if (v == mResTabDetIvBmPrevious)
		{
			try
			{
				// When opened from search for tables, previous closes the whole activity.
				// Otherwise it goes back in web history, then falls back to the activity's back
				// handling.
				String table = getArguments().getString("SearchActivity");
				if (table != null && table.equalsIgnoreCase("tables"))
				{
					getActivity().finish();
				}
				else
				{
					if (mResTabDetWebView.canGoBack())
					{
						mResTabDetWebView.goBack();
					}
					else
					{
						getActivity().onBackPressed();
					}
				}
			}
			catch (Exception e)
			{
				Log.w("EXCEPTION", e);
			}

		}
		else if (v == mResTabDetIvBmFav)
		{
			// The three quick-favourite slots are read before anything changes, so a removed table
			// can be cleared from whichever slot names it.
			Favorite1Items favoriteItem = (Favorite1Items) mResTabDetStore.getObject("Favorite1", Favorite1Items.class);
			Favorite1Items favoriteItem1 = (Favorite1Items) mResTabDetStore.getObject("Favorite2", Favorite1Items.class);
			Favorite1Items favoriteItem2 = (Favorite1Items) mResTabDetStore.getObject("Favorite3", Favorite1Items.class);
			// The in-memory lists are saved first. If the table was only appended at open
			// (mResTabDetAdded), this save makes it a favourite and the flag is cleared. Otherwise
			// the table is already stored, and the branch below removes it.
			mResTabDetStore.putListString("resourceCategoryName_fav", mResTabDetFavResCategoryList);
			mResTabDetStore.putListString("resourceTopicName_fav", mResTabDetFavResTopicList);
			mResTabDetStore.putListString("resourceTopicUrl_fav", mResTabDetFavResUrlList);
			mResTabDetIvBmFav.setImageResource(R.drawable.favoriteactive);
			if (mResTabDetAdded)
			{
				mResTabDetIvBmFav.setImageResource(R.drawable.favoriteactive);
				mResTabDetAdded = false;
			}
			else
			{
				if (mResTabDetFavResTopicList.contains(mResTabDetTitle))
				{
					// Removes the favourite at the same index from all three lists and saves them.
					// Any quick slot with the same name is cleared.
					int pos = mResTabDetFavResTopicList.indexOf(mResTabDetTitle);
					if (pos != -1)
					{
						if (favoriteItem.getName() != null && favoriteItem.getName().equals(mResTabDetFavResTopicList.get(pos)))
						{
							mResTabDetStore.putObject("Favorite1", null);
						}
						if (favoriteItem1.getName() != null && favoriteItem1.getName().equals(mResTabDetFavResTopicList.get(pos)))
						{
							mResTabDetStore.putObject("Favorite2", null);
						}
						if (favoriteItem2.getName() != null && favoriteItem2.getName().equals(mResTabDetFavResTopicList.get(pos)))
						{
							mResTabDetStore.putObject("Favorite3", null);
						}
						mResTabDetFavResCategoryList.remove(pos);
						mResTabDetFavResTopicList.remove(pos);
						mResTabDetFavResUrlList.remove(pos);
						mResTabDetStore.putListString("resourceCategoryName_fav", mResTabDetFavResCategoryList);
						mResTabDetStore.putListString("resourceTopicName_fav", mResTabDetFavResTopicList);
						mResTabDetStore.putListString("resourceTopicUrl_fav", mResTabDetFavResUrlList);
						if (mResTabDetShortcutTopicList != null && !mResTabDetShortcutTopicList.isEmpty())
						{
							int index = mResTabDetShortcutTopicList.indexOf(mResTabDetTitle);
							if (index != -1)
							{
								// Shortcuts before index pinnedCount are pinned; removing one of
								// them lowers the count. For example, a count of 3 and an index of
								// 1 leave a count of 2, while an index of 4 leaves it at 3.
								int pinnedCount = mResTabDetStore.getInt("pinnedCount");
								if (index < pinnedCount)
								{
									mResTabDetStore.setInt("pinnedCount", pinnedCount - 1);
								}
								mResTabDetShortcutTopicList.remove(index);
								mResTabDetShortcutUrlList.remove(index);
								mResTabDetShortcutSecList.remove(index);
								mResTabDetShortcutChapList.remove(index);
								mResTabDetStore.putListString("medicalTopicUrl_shortcuts", mResTabDetShortcutUrlList);
								mResTabDetStore.putListString("medicalTopicName_shortcuts", mResTabDetShortcutTopicList);
								mResTabDetStore.putListString("medicalSectionName_shortcuts", mResTabDetShortcutSecList);
								mResTabDetStore.putListString("medicalChapterName_shortcuts", mResTabDetShortcutChapList);
							}
						}
					}
					// After removal the title is appended again in memory only, with
					// mResTabDetAdded set, so the next tap saves it back and the toggle can
					// repeat.
					mResTabDetIvBmFav.setImageResource(R.drawable.bm_favorite_inactive);
					mResTabDetAdded = true;
					mResTabDetFavResTopicList.add(mResTabDetTitle);
					mResTabDetFavResUrlList.add(mResTabDetSectionId);
					mResTabDetFavResCategoryList.add(getString(R.string.tables));
				}
			}
		}
		// Re-registers this fragment as listener on four icons; the about icon is not included.
		mResTabDetIvBmNxt.setOnClickListener(this);
		mResTabDetIvBmPrevious.setOnClickListener(this);
		mResTabDetIvBmFav.setOnClickListener(this);
		mResTabDetIvBmShare.setOnClickListener(this);
	}
	/**
	 * Builds a javascript: URL running the anchor routine described in onPageFinished. The anchor
	 * is set directly as the tag value inside single quotes, and the routine starts after 10 ms.
	 */
	public String javaScriptString(String tagValue) {
		String code =
				"javascript:(function() { "+
						"var currentHref = '"+ tagValue + "';"+
						"setTimeout(function() {"+
						"if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');} else {"+
						"if($('#'+currentHref).parents('section.FHead').length) {"+
						"if($('#'+currentHref).parents('section.FHead').parents('section.EHead').length) {"+
						"$('#'+currentHref).parents('section.FHead').parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');"+
						"}else {$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');}"+
						"}"+
						"else if($('#'+currentHref).parents('section.EHead').length) {"+
						"$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');"+
						"}"+
						"else if($('#'+currentHref).parents('section.GHead').length) {"+
						"$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');"+
						"} else {$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');"+
						"} }"+
						"$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); }, 10);"+
						"})()";
		return code;
	}
	/**
	 * Finds this table's entry in tables.json by title, ignoring case, and shows the list of
	 * topics that contain it. If several entries match, each one calls setListView and the last
	 * match decides what is shown. If no entry matches, the panel keeps its layout state. Read or
	 * parse errors are printed and the panel is left as it was.
	 */
	private void getImagesList()
	{
		try
		{
			File mediaImageFolder = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
			File mUniqueIdnt = new File(mediaImageFolder.getAbsolutePath(), "Json");
			File tablesFile = new File(mUniqueIdnt.getAbsolutePath() , "tables.json");

			// If the content folder is missing, this fragment is popped from the back stack, but
			// reading the file is still tried below.
			if (!mediaImageFolder.exists())
			{
				getFragmentManager().popBackStack();
			}

			String mediaJson = HomeActivity.readFile(tablesFile.getAbsolutePath());
			Gson gson = new Gson();
			// The TypeToken captures the generic List<MediaResponse> type so that Gson can build
			// the typed list.
			Type mediaTypeResponse = new TypeToken<List<MediaResponse>>() {}.getType();

			List<MediaResponse> mediaList = gson.fromJson(mediaJson, mediaTypeResponse);
			if (mediaList != null)
			{
				for (int i = 0; i < mediaList.size(); i++)
				{
					MediaResponse mediaResponse = mediaList.get(i);
					if (mResTabDetTitle.equalsIgnoreCase(mediaResponse.getTitle()))
					{
						if (mediaResponse.getTopicLocations() != null)
						{
							mLocationLinear.setVisibility(View.VISIBLE);
							setListView(mediaResponse.getTopicLocations());
						}
						else
						{
							mLocationLinear.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}




	/**
	 * Splits the locations into two lists, names and topic ids, at matching indexes for the
	 * adapter. A null list gives an empty adapter. The previous lists are replaced rather than
	 * appended to.
	 */
	private void setListView(List<TopicLocations> topicLocations)
	{

		multiLocation =new ArrayList<TopicLocations>();
		multiLocationCount=new ArrayList<String>();
		mutiLocationTopic =new ArrayList<String>();
	   multiLocation = topicLocations;
		if (multiLocation != null){
			for (int i = 0; i < multiLocation.size(); i++)
			{
				multiLocationCount.add(multiLocation.get(i).getTopicName());
				mutiLocationTopic.add(multiLocation.get(i).getTopicId());
			}
		}
		RecyclerLocationAdapter recyclerLocationAdapter = new RecyclerLocationAdapter(getActivity(),multiLocationCount,mutiLocationTopic);
		locationRecyclerView.setHasFixedSize(true);
		locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		locationRecyclerView.setAdapter(recyclerLocationAdapter);

	}

	/* Shows or hides the web view based on the boolean parameter */
	private void setVisibilityForWebView(boolean isVisible)
	{
		if(mResTabDetWebView != null)
		{
			// INVISIBLE rather than GONE keeps the WebView's space in the layout while it is
			// hidden.
			mResTabDetWebView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
}
