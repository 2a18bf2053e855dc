/*
 * Shows the news page: on creating its view, the fragment hands its container to a web-view
 * fragment loaded with a fixed address, the news title and dark mode on. It also holds a native
 * news list: callNewsApi requests one page of news with Retrofit and adds the items to a shared
 * list, and a sort popup changes the filter and restarts from page one. The toolbar title is
 * recorded in onAttach, set to the news title in onResume, and restored in onDetach from the
 * stored "Home" key. setPopUp must run before the sort entries are used, because
 * setPopUpNewsValues reads the views it creates.
 */
package com.mivonia.professionalFrench.ui.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.NewsMediaResponse;
import com.mivonia.professionalFrench.model.NewsResponse;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.about.ContributorsWebView;
import com.mivonia.professionalFrench.ui.news.adapter.NewsAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * News fragment page
 *
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener {
	private ProfessionalApplication mNewsApplication;

	private ListView mNewsListView;
	private TextView mNewsErrtext,mNewstextView;
	private LinearLayout mNewsErrorPage;
	private Button mNewsButton1, mNewsButton2;

	private ImageView mNewsPrevious, mNewsAbout;

	/**
	 * Total count reported by the last successful response; it is overwritten on every page.
	 */
	private int mNewsTotalNewsCount;
	/**
	 * mNewsMediaTempList is assigned the same list object as mNewsMediaList, so the adapter, the
	 * append in onResponse and both clear() calls all act on one list.
	 */
	private List<NewsMediaResponse> mNewsMediaList,mNewsMediaTempList,mNewNewsList;
	private NewsAdapter mNewsListAdapter;

	/**
	 * mNewsParentTitle holds the toolbar text seen at attach time; mNewsNextFragment is the state
	 * that onClick uses to choose which screen the next arrow opens.
	 */
	private String mNewsParentTitle = "", mNewsNextFragment = "";

	/**
	 * Static, so the value is shared by every instance of this fragment; onClick reads it through
	 * getBundle when opening NewsDetail.
	 */
	private static Bundle mNewsBundle;

	private PopupWindow mNewsPopWindow;
	private ImageView mNewsFilter, mNewsNext;
	private TextView mNewsLatest, mNewsPastDay, mNewsPastWeek, mNewsPastMonth;
	private View mNewsPopupView = null;
	private RelativeLayout mNewsRelativeLayout;
	/**
	 * Sent as query values with each news request; a filter change resets the page to "1".
	 */
	private String mNewsPageNo = "1", mNewsType = "All", mNewsFilterBy = "Latest";
	private StorageUtil mStore;
	public static Bundle getBundle() {
		return mNewsBundle;
	}

	private static void setBundle(Bundle mNewsBundle) {
		NewsFragment.mNewsBundle = mNewsBundle;
	}

	Spinner mNewsTopSpinner;

	private List<String> mNewsSpinnerValue = new ArrayList<>();

	private NewsMediaResponse mNewsMediaResponse=null;

	private boolean dark;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The container is then replaced, so the web view fragment's layout is what the user sees
		// in place of this list layout.
		View v = inflater.inflate(R.layout.news_list, container, false);
		mNewsApplication = (ProfessionalApplication) getActivity().getApplication();
		url = "https://www.medref.example/fr/professional/pages-with-widgets/actualit%C3%A9s-et-commentaires?media=hybrid&client=vin";

		// The news page is shown in a web view that replaces this fragment's container
		Bundle bundle = new Bundle();
		// The web view fragment reads these keys from its arguments: the page address, the parent
		// title and whether dark styling is enabled.
		bundle.putString("commonUrl", url);
		bundle.putString("parent",getString(R.string.news_commentary));
		bundle.putBoolean("DarkEnable", true);

		ContributorsWebView contributorsWebView=new ContributorsWebView();
		contributorsWebView.setArguments(bundle);
		// No addToBackStack call is made, so pressing back does not bring this fragment's own
		// layout back.
		getFragmentManager().beginTransaction().replace(R.id.container_fragment,contributorsWebView,"HomeFragment").commit();

		return v;
	}

	String url;

	private void callNewsApi()
	{
		mNewsRelativeLayout.setVisibility(View.VISIBLE);
		if (mNewsApplication.isNetworkAvailable()) {
			// The page number, type and filter come from the fields, so the same call serves the
			// first load, later pages and re-filtered loads.
			Call<NewsResponse> earthquakeResultCall = new RetrofitRestClient().urlInfoRetrofit("https://api.medref.example/")
					.getNewsResponse("medref/v1/news", "professional", "fr", "us", "18000101T000000", mNewsPageNo,mNewsType,mNewsFilterBy);
			earthquakeResultCall.enqueue(new Callback<NewsResponse>() {

				@Override
				public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {
					NewsResponse mNewsResponse = response.body();

					// The loading overlay is hidden on any response, even when the body is null,
					// so the spinner does not stay on screen.
					if(mNewsRelativeLayout!=null){
						if (mNewsRelativeLayout.getVisibility() == View.VISIBLE) {
							mNewsRelativeLayout.setVisibility(View.GONE);
						}
					}
					if (mNewsResponse != null) {
						mNewNewsList=mNewsResponse.getNews();
						// Items are appended rather than replacing the list, which lets later
						// pages extend what is already shown.
						mNewsMediaList.addAll(mNewNewsList);
						mNewsTotalNewsCount =mNewsResponse.getTotalCount();
						mNewsMediaTempList=mNewsMediaList;
						try {
							// Page "1" builds a new adapter over the shared list; any other page
							// only calls notifyDataSetChanged, which needs the adapter created by
							// an earlier page-1 load.
							if(mNewsPageNo.equals("1")) {
								mNewsListAdapter =new NewsAdapter(getActivity(),mNewsMediaTempList);
								mNewsListView.setAdapter(mNewsListAdapter);
							}
							else
								mNewsListAdapter.notifyDataSetChanged();
						}
						catch (Exception e)
						{
							Log.w("EXCEPTION", e);
						}
					}

				}

				@Override
				public void onFailure(Call<NewsResponse> call, Throwable t) {
					if(mNewsRelativeLayout!=null){
						if (mNewsRelativeLayout.getVisibility() == View.VISIBLE) {
							mNewsRelativeLayout.setVisibility(View.GONE);
						}
					}
					// A failed request shows the error page but hides the Wi-Fi button, since the
					// device reported a network as available.
					mNewsErrorPage.setVisibility(View.VISIBLE);
					mNewsErrtext.setText(R.string.weCantProcessRequest);
					mNewsButton1.setVisibility(View.GONE);
				}
			});
		} else {
			// Offline path: no request is sent, the overlay is hidden and the error page is
			// brought in front of the list, with the Wi-Fi button left visible.
			if(mNewsRelativeLayout.getVisibility()==View.VISIBLE){
				mNewsRelativeLayout.setVisibility(View.GONE);
			}
			mNewsErrorPage.setVisibility(View.VISIBLE);
			mNewsErrorPage.bringToFront();
			mNewsErrtext.setText(R.string.not_connected);
		}
	}

	@SuppressLint("InflateParams")
	private void setPopUp() {
		try {
			LayoutInflater mNewsInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (mNewsInflater != null) {
				mNewsPopupView = mNewsInflater.inflate(R.layout.news_sort_row, null, false);
			}
			// The popup wraps its content and is focusable, and the empty background drawable set
			// below lets touches outside close it.
			mNewsPopWindow = new PopupWindow(mNewsPopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
			mNewsPopWindow.setOutsideTouchable(true);
			mNewsPopWindow.setFocusable(true);
			mNewsPopWindow.setBackgroundDrawable(new BitmapDrawable());
		} catch (Exception e) {
			Log.w("EXCEPTION", e);
		}

		mNewsLatest = mNewsPopupView.findViewById(R.id.tvNsrLatest);
		mNewsPastDay = mNewsPopupView.findViewById(R.id.tvNsrPastDay);
		mNewsPastWeek = mNewsPopupView.findViewById(R.id.tvNsrPastWeek);
		mNewsPastMonth = mNewsPopupView.findViewById(R.id.tvNsrPastMonth);

		// Latest starts ticked to match the default mNewsFilterBy value "Latest".
		mNewsLatest.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);

		mNewsLatest.setOnClickListener(this);
		mNewsPastDay.setOnClickListener(this);
		mNewsPastWeek.setOnClickListener(this);
		mNewsPastMonth.setOnClickListener(this);

		StorageUtil store = StorageUtil.getInstance(getActivity());
		// The "dark_mode" flag chooses white or black text for the four sort entries.
		dark = store.getBoolean("dark_mode");

		if(dark){
			mNewsLatest.setTextColor(getResources().getColor(R.color.white));
			mNewsPastDay.setTextColor(getResources().getColor(R.color.white));
			mNewsPastWeek.setTextColor(getResources().getColor(R.color.white));
			mNewsPastMonth.setTextColor(getResources().getColor(R.color.white));
		} else {
			mNewsLatest.setTextColor(getResources().getColor(R.color.black));
			mNewsPastDay.setTextColor(getResources().getColor(R.color.black));
			mNewsPastWeek.setTextColor(getResources().getColor(R.color.black));
			mNewsPastMonth.setTextColor(getResources().getColor(R.color.black));
		}
	}
	private void sendScreenImageName() {
	}
	private void createSpinner(final Spinner spinner, List<String> mSpinnerList)
	{
		try {
			// The same custom layout is used for the closed spinner and its drop-down rows; any
			// failure is only logged.
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_custom_dropdown, mSpinnerList);
			spinnerAdapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
			spinner.setAdapter(spinnerAdapter);
		}catch (Exception e) {
			Log.w("EXCEPTION", e);
		}
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// mStore is set here because onDetach reads the "Home" value from it.
		mStore = StorageUtil.getInstance(activity);
		try{
			mNewstextView= activity.findViewById(R.id.toolbartext);
			// The toolbar text is captured before onResume replaces it with the news title, so
			// onDetach can restore it later.
			mNewsParentTitle = mNewstextView.getText().toString();

		}catch (Exception e)
		{
			Log.w("EXCEPTION", e);
		}

	}
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Both branches map the stored "Home" key to the same titles; they differ only in the
			// fallback, which is the saved parent title here and the news title in the else
			// branch.
			if (!mNewsParentTitle.equalsIgnoreCase("") && !mNewsParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
				if(mStore.getString("Home").equalsIgnoreCase("Videos")){
					setAppBarText(R.string.videos);
				}else if(mStore.getString("Home").equalsIgnoreCase("Resources")){
					setAppBarText(R.string.resources);
				}else if(mStore.getString("Home").equalsIgnoreCase("News")){
					setAppBarText(R.string.news_commentary);
				}else if(mStore.getString("Home").equalsIgnoreCase("Settings")){
					setAppBarText(R.string.setting);
				}else if(mStore.getString("Home").equalsIgnoreCase("Favorites")){
					setAppBarText(R.string.favourites);
				}else if(mStore.getString("Home").equalsIgnoreCase("AppsList")){
					setAppBarText(R.string.other_languages);
				}else if(mStore.getString("Home").equalsIgnoreCase("Calculator")){
					setAppBarText(R.string.clinical_calculators);
				}else if(mStore.getString("Home").equalsIgnoreCase("MedicalTopics")){
					setAppBarText(R.string.medical_topics);
				}else if(mStore.getString("Home").equalsIgnoreCase("About")){
					setAppBarText(R.string.about_the_merck_manuals);
				} else if(mStore.getString("Home").equalsIgnoreCase("FAQ")){
					setAppBarText(R.string.faq);
				}
				else if(mStore.getString("Home").equalsIgnoreCase("SyncNow")){
					setAppBarText(R.string.sync_now);
				}
				else{
					setAppBarText(mNewsParentTitle);
				}

			}
			else {
				if(mStore.getString("Home").equalsIgnoreCase("Videos")){
					setAppBarText(R.string.videos);
				}else if(mStore.getString("Home").equalsIgnoreCase("Resources")){
					setAppBarText(R.string.resources);
				}else if(mStore.getString("Home").equalsIgnoreCase("News")){
					setAppBarText(R.string.news_commentary);
				}else if(mStore.getString("Home").equalsIgnoreCase("Favorites")){
					setAppBarText(R.string.favourites);
				}else if(mStore.getString("Home").equalsIgnoreCase("Calculator")){
					setAppBarText(R.string.clinical_calculators);
				}else if(mStore.getString("Home").equalsIgnoreCase("Settings")){
					setAppBarText(R.string.setting);
				}else if(mStore.getString("Home").equalsIgnoreCase("MedicalTopics")){
					setAppBarText(R.string.medical_topics);
				}else if(mStore.getString("Home").equalsIgnoreCase("AppsList")){
					setAppBarText(R.string.other_languages);
				}else if(mStore.getString("Home").equalsIgnoreCase("About")){
					setAppBarText(R.string.about_the_merck_manuals);
				} else if(mStore.getString("Home").equalsIgnoreCase("FAQ")){
					setAppBarText(R.string.faq);
				}
				else if(mStore.getString("Home").equalsIgnoreCase("SyncNow")){
					setAppBarText(R.string.sync_now);
				}
				else{
					setAppBarText(getString(R.string.news_commentary));
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			// The toolbar view is looked up again on each resume, because the activity may have
			// rebuilt it.
			mNewstextView = getActivity().findViewById(R.id.toolbartext);
			setAppBarText(R.string.news_commentary);

		}catch (Exception e) {
			Log.w("EXCEPTION", e);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mNewsAbout) {
			Bundle bundle = new Bundle();
			// The bundle receives the previous value of mNewsNextFragment; only after that is the
			// state set to "AboutHomeFragment", so the order of these two lines matters.
			bundle.putString("nextFragment", mNewsNextFragment);
			mNewsNextFragment = "AboutHomeFragment";
			AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
			aboutHomeFragment.setArguments(bundle);
			addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
			mNewsNext.setVisibility(View.VISIBLE);
		} else if (v == mNewsPrevious) {
			// Back is pressed only when the back stack has entries, so this never closes the
			// activity from here.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				try{
					getActivity().onBackPressed();
				} catch (Exception e){
					Log.w("EXCEPTION", e);
				}
			}

		} else if (v == mNewsNext) {
			// NewsDetail opens only when the state is "newsDetail" and the static bundle has been
			// set.
			if (mNewsNextFragment.equals("newsDetail")) {
				if (getBundle() != null) {
					NewsDetail newsDetale = new NewsDetail();
					newsDetale.setArguments(getBundle());
					try{
						addFragment(newsDetale, null, "newsFragment");
					} catch (Exception e){
						Log.w("EXCEPTION", e);
					}
				}
			}
		} else if (mNewsNextFragment.equals("AboutHomeFragment")) {
			Bundle bundle = new Bundle();
			bundle.putString("nextFragment", mNewsNextFragment);
			AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
			aboutHomeFragment.setArguments(bundle);
			addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
			mNewsNext.setVisibility(View.VISIBLE);
		} else if (v == mNewsButton1) {
			ProfessionalApplication.openWifiSettings(getActivity());

		} else if (v == mNewsButton2) {
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			}
		}
		else if(v==mNewsFilter){
			// The sort popup opens as a drop-down anchored under the filter icon.
			mNewsPopWindow.showAsDropDown(mNewsFilter);
		}
		else if(v==mNewsLatest){
			setPopUpNewsValues(mNewsLatest,"Latest");
		}
		else if(v==mNewsPastDay){
			setPopUpNewsValues(mNewsPastDay,"Past Day");
		}
		else if(v==mNewsPastWeek){
			setPopUpNewsValues(mNewsPastWeek,"Past Week");
		}
		else if(v==mNewsPastMonth){
			setPopUpNewsValues(mNewsPastMonth,"Past Month");
		}
	}
	/**
	 * Clears the tick on all four sort entries, ticks the chosen one and closes the popup. For
	 * example, choosing Past Week moves the tick there, sets mNewsFilterBy to "Past Week", resets
	 * the page to "1" and empties the list, so callNewsApi builds a new adapter from the first
	 * page of filtered results.
	 */
	private void setPopUpNewsValues(TextView tv, final String filterBy){
		mNewsLatest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mNewsPastDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mNewsPastWeek.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mNewsPastMonth.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
		mNewsPopWindow.dismiss();

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mNewsFilterBy=filterBy;
				mNewsPageNo="1";
				mNewsMediaList.clear();
				mNewsMediaTempList.clear();
				callNewsApi();
			}
		});
	}
}
