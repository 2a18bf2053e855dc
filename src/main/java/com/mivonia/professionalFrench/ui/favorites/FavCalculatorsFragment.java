/*
 * Shows the saved favourite calculators in a RecyclerView, reading three parallel lists (category
 * names, titles, URLs) from StorageUtil and handing them to FavoriteCalculatorsAdapter with a
 * touch helper for drag or swipe. When the title list is empty, the list layout is hidden and an
 * empty-favourites layout is shown instead. The toolbar title is captured on attach, set to the
 * favourite-calculators title on resume, and restored on detach from a stored flag and the stored
 * "Home" value. A static Bundle shared by all instances decides whether the next button opens a
 * calculator web view or falls back to the About screen.
 */
package com.mivonia.professionalFrench.ui.favorites;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalFrench.ui.favorites.adapter.FavoriteCalculatorsAdapter;
import com.mivonia.professionalFrench.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.List;

public class FavCalculatorsFragment extends BaseFragment implements
        View.OnClickListener{

	/**
	 * Shown when a stored bundle exists or after About has been opened from here.
	 */
	public ImageView mFavCalcIvBmNext;
    private ImageView mFavCalcIvBmPrevious;
	private ImageView mFavCalcIvLcAbout;
	private TextView mFavCalcText;
	/**
	 * Static, so it outlives any single fragment; null means there is no calculator page to move
	 * forward to.
	 */
	private static Bundle mFavCalcBundle;
	/**
	 * Toolbar text seen when the fragment attached, used in onDetach to choose the title to
	 * restore.
	 */
	private String mFavCalcParentTitle = "";
	/**
	 * Empty until the About button is clicked; after that it reads "AboutHomeFragment" and lets
	 * the next button reopen About.
	 */
	private String mFavCalcNxtFrag = "";
	private StorageUtil mFavCalcStore;

	public static Bundle getBundle() {
		return mFavCalcBundle;
	}

	public static void setBundle(Bundle mBundle) {
		mFavCalcBundle = mBundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_fav_medicaltopics,
		        container, false);

		mFavCalcIvBmNext = view.findViewById(R.id.mIvBmbNext);
        mFavCalcIvBmPrevious = view.findViewById(R.id.mIvBmbPrevious);
		mFavCalcIvLcAbout = view.findViewById(R.id.mIvLcAbout);

		mFavCalcText = getActivity().findViewById(R.id.toolbartext);

		try {
			mFavCalcStore = StorageUtil.getInstance(getActivity().getApplicationContext());
		} catch (Exception e) {
			Log.w("EXCEPTION", e);
		}
		ImageView images = view.findViewById(R.id.mImResImg);
		images.setImageResource(R.drawable.icon_folder_calculator_gray_96dp);

		List<String> favCategoryNamesList;
		List<String> favTitleList;
		List<String> favUrlList;

		// The three lists are read from separate keys and passed side by side to the adapter; only
		// the title list decides emptiness and the count.
		favCategoryNamesList = mFavCalcStore.getListString("calculatorsCategoryName_fav");

		favTitleList = mFavCalcStore.getListString("calculatorsTopicName_fav");

		favUrlList = mFavCalcStore.getListString("calculatorsTopicUrl_fav");

		// Reports the favourite count to HomeActivity before the list is built, so it is sent even
		// when the list is empty.
		HomeActivity.setCountValue(favTitleList.size());

		FavoriteCalculatorsAdapter resImgAdapter;
		if (!favTitleList.isEmpty()) {
			try {
				resImgAdapter = new FavoriteCalculatorsAdapter(getActivity(),
				        this, favTitleList, favUrlList,favCategoryNamesList, false);
				RecyclerView leftListView = view.findViewById(R.id.listview);

				// The callback wraps the adapter, so drag and swipe gestures on the RecyclerView
				// reach the adapter through SimpleItemTouchHelperCallback.
				ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(
				        resImgAdapter);
				ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
				touchHelper.attachToRecyclerView(leftListView);
				LinearLayoutManager llm = new LinearLayoutManager(getActivity());
				leftListView.setLayoutManager(llm);
				leftListView.setAdapter(resImgAdapter);
			} catch (Exception e) {
				Log.w("EXCEPTION", e);
			}
		} else {
			LinearLayout tabsLinearLayout = view.findViewById(R.id.Listview_fav);
			tabsLinearLayout.setVisibility(View.GONE);

			LinearLayout EmptyfavLinearLayout = view.findViewById(R.id.mLFavList);
			EmptyfavLinearLayout.setVisibility(View.VISIBLE);

		}

		// A bundle left by an earlier calculator visit makes the forward button visible as soon as
		// the view is created.
		if (getBundle() != null) {
            mFavCalcIvBmNext.setVisibility(View.VISIBLE);
		}

		mFavCalcIvLcAbout.setOnClickListener(this);
        mFavCalcIvBmNext.setOnClickListener(this);
        mFavCalcIvBmPrevious.setOnClickListener(this);

		return view;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mFavCalcText = activity.findViewById(R.id.toolbartext);
			// Read here because onResume later replaces the toolbar text; this earlier value is
			// what onDetach restores.
			mFavCalcParentTitle = mFavCalcText.getText().toString();
		} catch (Exception e) {
			Log.w("EXCEPTION", e);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Records this fragment's tag with HomeActivity as the next fragment before the title
			// is reset.
			HomeActivity.setNextFragment(getTag());
			// The AboutClicked flag is consumed here: it is set back to false, so only the first
			// detach after an About click takes this path. For example, a saved title equal to the
			// favourites string makes the bar show the favourite-calculators title, and any other
			// saved title is put back as is.
			if (mFavCalcStore.getBoolean("AboutClicked")) {
				mFavCalcStore.setBoolean("AboutClicked", false);
				if (mFavCalcParentTitle.equalsIgnoreCase(getString(R.string.favourites))) {
					setAppBarText(getString(R.string.calculators_fav));
				}
				else{
					setAppBarText(mFavCalcParentTitle);		
				}
			}else{
				
			// A non-empty saved title other than the About title selects this branch. The stored
			// "Home" value is mapped to the matching section title, and an unmatched value falls
			// back to the favourites title.
			if (!mFavCalcParentTitle.equalsIgnoreCase("")
			        && !mFavCalcParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {

				if (mFavCalcStore.getString("Home").equalsIgnoreCase("Videos")) {
					setAppBarText(R.string.videos);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("Resources")) {
					setAppBarText(R.string.resources);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("News")) {
					setAppBarText(R.string.news_commentary);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("Favorites")) {
					setAppBarText(R.string.favourites);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("Calculator")) {
					setAppBarText(R.string.clinical_calculators);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
	                setAppBarText(R.string.medical_topics);
                }
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("About")) {
					setAppBarText(R.string.about_the_merck_manuals);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("AppsList")) {
					setAppBarText(R.string.other_languages);
				} else if (mFavCalcStore.getString("Home").equalsIgnoreCase("Settings")) {
					setAppBarText(R.string.setting);
				} else if (mFavCalcStore.getString("Home").equalsIgnoreCase("FAQ")) {
					setAppBarText(R.string.faq);
				} else if (mFavCalcStore.getString("Home").equalsIgnoreCase("SyncNow")) {
					setAppBarText(R.string.sync_now);
				} else {
					setAppBarText(getString(R.string.favourites));
				}

			} else {
				// Reached with an empty saved title or the About title; the "Home" value is mapped
				// to section titles in the same way, with the favourites title as the fallback.
				if (mFavCalcStore.getString("Home").equalsIgnoreCase("Videos")) {
					setAppBarText(R.string.videos);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("Resources")) {
					setAppBarText(R.string.resources);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("News")) {
					setAppBarText(R.string.news_commentary);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("Favorites")) {
					setAppBarText(R.string.favourites);
				} else if (mFavCalcStore.getString("Home").equalsIgnoreCase("Settings")) {
					setAppBarText(R.string.setting);
				} else if (mFavCalcStore.getString("Home").equalsIgnoreCase("AppsList")) {
					setAppBarText(R.string.other_languages);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("Calculator")) {
					setAppBarText(R.string.clinical_calculators);
				}
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
	                setAppBarText(R.string.medical_topics);
                }
				else if (mFavCalcStore.getString("Home").equalsIgnoreCase("About")) {
					setAppBarText(R.string.about_the_merck_manuals);
				} else if (mFavCalcStore.getString("Home").equalsIgnoreCase("FAQ")) {
					setAppBarText(R.string.faq);
				} else if (mFavCalcStore.getString("Home").equalsIgnoreCase("SyncNow")) {
					setAppBarText(R.string.sync_now);
				} else {
					setAppBarText(getString(R.string.favourites));
				}
			}

			}
		} catch (Exception e) {
			Log.w("EXCEPTION", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			mFavCalcText = getActivity().findViewById(R.id.toolbartext);
			// Set on every resume, so returning from a child screen restores the
			// favourite-calculators title.
			setAppBarText(R.string.calculators_fav);
		} catch (Exception e) {
			Log.w("EXCEPTION", e);
		}

	}

	@Override
	public void onClick(final View v) {

		if (v == mFavCalcIvLcAbout) {

			// The bundle takes the value of mFavCalcNxtFrag before it is updated, so the first
			// About click passes an empty string and later ones pass "AboutHomeFragment".
			Bundle mBundle = new Bundle();
			mBundle.putString("nextFragment", mFavCalcNxtFrag);
			mFavCalcNxtFrag = "AboutHomeFragment";

			// Clearing the shared bundle makes the next button fall back to reopening About
			// instead of a calculator page.
			setBundle(null);
			AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
			aboutHomeFragment.setArguments(mBundle);
			addFragment(aboutHomeFragment,
			        "AboutHomeFragment",
			        "homeFragment1");

			mFavCalcIvBmNext.setVisibility(View.VISIBLE);

		} else if (v == mFavCalcIvBmNext) {
			// With a stored bundle the next button reopens the calculator web view using those
			// same arguments. Otherwise it acts only after About has been opened from this
			// fragment instance.
			if (getBundle() != null) {
				CalculatorWebViewFragment calculatorWebViewFragment = new CalculatorWebViewFragment();
				calculatorWebViewFragment.setArguments(getBundle());
				addFragment(calculatorWebViewFragment, null, "favoriteCalculatorFragment");

			} else {

				if (mFavCalcNxtFrag.equals("AboutHomeFragment")) {
					Bundle mBundle = new Bundle();
					mBundle.putString("nextFragment", mFavCalcNxtFrag);
					AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
					aboutHomeFragment.setArguments(mBundle);
					addFragment(aboutHomeFragment,
					        "AboutHomeFragment",
					        "favoriteCalculatorFragment");
				}
			}
		} else if (v == mFavCalcIvBmPrevious) {
			try {
				// The previous button hands off to the activity's back handling; any exception is
				// only logged.
				getActivity().onBackPressed();
			} catch (Exception e) {
				Log.w("EXCEPTION", e);
			}
		}
	}




}
