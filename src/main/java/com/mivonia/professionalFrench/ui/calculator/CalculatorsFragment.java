/*
 * Shows a list of calculators read from a JSON file in app storage, grouped by tag in an
 * ExpandableListView, with a spinner choosing between grouping by section and grouping by name.
 * onCreateView first binds views and fills the spinner, then reads and parses the file and builds
 * the list, then wires the listeners. Every spinner selection rebuilds the list from the same
 * parsed data. Tapping a calculator opens a web view fragment and keeps its arguments so the next
 * arrow can reopen it; the About icon and the next arrow share the nextFragment and
 * nextFragmentBundle state. onAttach captures the toolbar title, onResume replaces it with the
 * calculators title, and onDetach restores a title chosen from the stored "Home" value.
 */
package com.mivonia.professionalFrench.ui.calculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.CalculatorsModel;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.calculator.adapter.CalculatorsAdapter;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Use a custom Adapter to create the child rows and group rows of ExpandableListView
 */
public class CalculatorsFragment extends BaseFragment {


    /**
     * Maps a group position (the 0-based index into the sorted header list) to the calculators in
     * that group; setListView rebuilds it and the child-click listener reads it, so its keys must
     * line up with the headers given to the adapter.
     */
    private	HashMap<Integer, List<CalculatorsModel>> calChildList;

    View mRootView;
    private TextView calcuTextView;
    /**
     * Toolbar text captured in onAttach before this fragment changes it; it stays empty if that
     * capture failed, and onDetach uses it to decide which title to restore.
     */
    private String calcuParentTitle= "";
    private StorageUtil mStore;

    private ImageView ivBmNext, ivBmPrevious;
    private Spinner calTopSpinner;
    ImageView mIvLcAbout;
    /**
     * Together with nextFragmentBundle, records what the next arrow reopens; a non-null bundle
     * takes priority over this name.
     */
    private String nextFragment = "";
    private Bundle nextFragmentBundle = null;
    List<CalculatorsModel>calculatorsList;
    ExpandableListView mCalculatoListView;
    /**
     * Entry order sets the spinner index: by_section is at 0 and is selected first, by_name is at
     * 1.
     */
    private List<String> calSpinnerValue = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_calculators, container, false);


        // Must run first, because getCalcList calls setListView, which reads the spinner's
        // selected item and sets an adapter on the list view found here.
        initialization();
        getCalcList();
        setOnClickListener();

        return mRootView;
    }

    private void setOnClickListener() {

        mIvLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arg = new Bundle();
                // The bundle gets the value nextFragment held before the reassignment below, so on
                // the first tap it carries the initial empty string.
                arg.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                // Clearing the bundle makes a later next-arrow tap take the About branch instead
                // of reopening a calculator.
                nextFragmentBundle = null;
                AboutHomeFragment mAbtHomeFrag = new AboutHomeFragment();
                mAbtHomeFrag.setArguments(arg);
                addFragment(mAbtHomeFrag, "AboutHomeFragment", "calculator");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });


        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored calculator bundle wins; otherwise only the "AboutHomeFragment" name is
                // acted on, so with the initial empty name the tap does nothing.
                if(nextFragmentBundle!=null){
                    CalculatorWebViewFragment mWebViewFrag = new CalculatorWebViewFragment();
                    mWebViewFrag.setArguments(nextFragmentBundle);
                    try {
                        // A failure to add the fragment is logged and the tap has no other effect.
                        addFragment(mWebViewFrag, "CalculatorWebViewFragment", "calculator");
                    } catch (Exception e) {
                        Log.w("EXCEPTION", e);
                    }
                }else {
                    if(nextFragment.equals("AboutHomeFragment"))
                    {
                        Bundle arg = new Bundle();
                        arg.putString("nextFragment", nextFragment);
                        AboutHomeFragment mAbtHomeFrag = new AboutHomeFragment();
                        mAbtHomeFrag.setArguments(arg);
                        addFragment(mAbtHomeFrag, "AboutHomeFragment", "calculator");
                    }
                }


            }
        });
        ivBmPrevious.setOnClickListener(new View.OnClickListener() 
        {	
        	@Override
        	public void onClick(View v) 
        	{        	
        		// Hides the keyboard before going back; back is pressed only when the back stack
        		// has an entry, so on an empty stack the tap does nothing.
        		ProfessionalApplication.hideInputWindow(getActivity(), ivBmPrevious.getWindowToken());
        		if (getFragmentManager().getBackStackEntryCount() > 0)
        		{
        			getActivity().onBackPressed();
                }
        	}
        });




        /**---------------------------------------------------------------------------------
         * ExpandableListView On child click listener
         ---------------------------------------------------------------------------------**/
        mCalculatoListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) 
			{
				// groupPosition and childPosition index the map built by the last setListView;
				// this lookup runs before the null or empty check on calculatorsList below.
				final CalculatorsModel selectedCalculator =	calChildList.get(groupPosition).get(childPosition);
				if (calculatorsList != null && calculatorsList.size() != 0)
				{
					Bundle args = new Bundle();
					// The web view gets the whole model, its file name as the URL, and its title
					// as the topic name.
					args.putSerializable("mediaResponse", selectedCalculator);
					args.putString("calculatorUrl", selectedCalculator.getFileName());
					args.putString("TopicName", selectedCalculator.getTitle());
					// Kept so the next arrow can reopen this same calculator after the user goes
					// back.
					nextFragmentBundle = args;

					CalculatorWebViewFragment mWebViewFrag = new CalculatorWebViewFragment();
					mWebViewFrag.setArguments(args);
					try {
						addFragment(mWebViewFrag, "CalculatorWebViewFragment", "calculator");
					} catch (Exception e) {
						e.printStackTrace();
					}
					ivBmNext.setVisibility(View.VISIBLE);
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});

        calTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,int position, long id)
            {
                // Every selection rebuilds the headers, the group map and the adapter from
                // calculatorsList; the position is not used, because setListView reads the
                // selected label itself.
                setListView();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) 
            {
            }
        });
    }

    private void getCalcList()
    {
        String calJSONResponse = "";
        // This empty list is replaced below by the parse result.
        calculatorsList = new ArrayList<>();
        File mfileDIR = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
        if (!mfileDIR.exists()){
            // A missing directory only pops the back stack; the method goes on, the read below
            // fails and is logged, and the response stays an empty string.
            getFragmentManager().popBackStack();
        }
        File mpictureDIR = new File(mfileDIR.getAbsolutePath(), "Json");
        File mPictureFile = new File(mpictureDIR.getAbsolutePath(), "calculators.json");

        String filePath = mPictureFile.getAbsolutePath();
        try {
            calJSONResponse = HomeActivity.readFile(filePath);
        } catch (IOException e) {
            Log.w("EXCEPTION", e);
        }

        Gson gson = new Gson();
        // The file must hold a JSON array of calculator objects; for an empty string Gson returns
        // null, which setListView treats as no data and leaves the list unchanged.
        List<CalculatorsModel> calculatorData = gson.fromJson(calJSONResponse, new TypeToken<List<CalculatorsModel>>() {}.getType());
        calculatorsList = calculatorData;
        setListView();
    }


    private void initialization()
    {
        mCalculatoListView = (ExpandableListView)mRootView.findViewById(R.id.calculators_list);
        ivBmNext = (ImageView) mRootView.findViewById(R.id.mIvBmbNext);
        ivBmPrevious = (ImageView) mRootView.findViewById(R.id.mIvBmbPrevious);
        mIvLcAbout = (ImageView) mRootView.findViewById(R.id.mIvLcAbout);
        calTopSpinner = (Spinner)mRootView.findViewById(R.id.tvTitle);
        // Taken from the activity's layout, not this fragment's root, because the toolbar belongs
        // to the activity.
        calcuTextView = (TextView)getActivity().findViewById(R.id.toolbartext);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        //set spinner values


        calSpinnerValue.clear();
        calSpinnerValue.add(getString(R.string.by_section));
        calSpinnerValue.add(getString(R.string.by_name));
        // Entries are added before the adapter is built, so the spinner is never shown without its
        // two labels.
        createSpinner(calTopSpinner, calSpinnerValue);
    }


    /*** creating Dynamic spinner ********/
    private void createSpinner(final Spinner spinner,List <String> colors)
    {
        try 
        {
            // The same layout serves both the closed view and the dropdown rows; if building the
            // adapter fails, the error is printed and the spinner is left without an adapter.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_custom_dropdown,colors );
            adapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("UseSparseArrays")
    private void setListView() 
    {
    	// The mode is chosen by comparing the shown label with string resources, so a label that
    	// matches neither leaves the list unchanged.
    	String selTag=  calTopSpinner.getSelectedItem().toString();
    	if (calculatorsList != null)
    	{
			// By name: each distinct full tag string becomes one header, even one that contains
			// "|". Null tags are skipped but empty tags are kept. Example: tags "Renal",
			// "Cardio|Renal", "Renal" give headers "Cardio|Renal" and "Renal"; group 0 holds one
			// calculator and group 1 holds two.
			if(selTag.equals(getString(R.string.by_name)))
			{
				List<String> calculatorHeaders = new ArrayList<>();
				calChildList = new HashMap<>();

				for (CalculatorsModel cls : calculatorsList)
				{
					String tags = cls.getTags();
					if(tags != null && !calculatorHeaders.contains(tags))
					{
						calculatorHeaders.add(tags);
					}
				}
				 if(calculatorHeaders.size()!=0)
				 {
					 // The sort happens before any group keys are given out, so each key equals
					 // that header's position in the list passed to the adapter.
					 Collections.sort(calculatorHeaders, String.CASE_INSENSITIVE_ORDER);

					//Added and sorted the data on tags -
					int i = 0;
					for (String cls : calculatorHeaders)
					{
						List<CalculatorsModel> calculatorChildList = new ArrayList<>();
						for (CalculatorsModel lcs : calculatorsList)
						{
							// Matching uses exact, case-sensitive equality, while the header sort
							// above ignores case.
							if(cls.equals(lcs.getTags()))
							{
								calculatorChildList.add(lcs);
							}
						}

						// Key i is the header's index in calculatorHeaders.
						calChildList.put(i, calculatorChildList);

						i++;
					}
				}
				CalculatorsAdapter listAdapter = new CalculatorsAdapter(getActivity(), calculatorHeaders, calChildList, false);
				mCalculatoListView.setAdapter(listAdapter);
			}
			else if(selTag.equals(getString(R.string.by_section)))
			{
				List<String> calculatorHeaders = new ArrayList<>();
				calChildList = new HashMap<>();


				if (calculatorsList != null)
				{
					for (CalculatorsModel cls : calculatorsList)
					{
						// Calculators with null or empty tags get no section, so they appear in no
						// group in this mode.
						if (cls.getTags() != null && !cls.getTags().isEmpty())
						{
							if(cls.getTags().contains("|"))
							{
								// Splits on "|" so a calculator adds one header per piece.
								// Example: "Cardio|Renal" and "Renal" give headers Cardio and
								// Renal; Cardio holds the first calculator and Renal holds both.
								// Splitter keeps empty pieces, so "Cardio|" also adds an empty
								// header.
								final Iterable<String> parentTags = Splitter.on("|").split(cls.getTags());
								for(String tag: Lists.newArrayList(parentTags))
								{
									if(!calculatorHeaders.contains(tag))
									{
										calculatorHeaders.add(tag);
									}
								}
							}
							else if(!calculatorHeaders.contains(cls.getTags()))
							{
								calculatorHeaders.add(cls.getTags());
							}
						}
					}

					if(calculatorHeaders.size()!=0)
					{
						// The sort ignores case, while the membership test below compares pieces
						// exactly.
						Collections.sort(calculatorHeaders, String.CASE_INSENSITIVE_ORDER);

						//Added and sorted the data on tags -
						int i = 0;
						for (String cls : calculatorHeaders)
						{
							List<CalculatorsModel> calculatorChildList = new ArrayList<>();
							for (CalculatorsModel lcs : calculatorsList)
							{
								// a calculator belongs to every section named in its "|"-separated tags
								if(lcs.getTags() != null && Lists.newArrayList(Splitter.on("|").split(lcs.getTags())).contains(cls))
								{
									calculatorChildList.add(lcs);
								}
							}
							// Key i is the header's index, matching the adapter's group positions.
							calChildList.put(i, calculatorChildList);

							i++;
						}

					}
					CalculatorsAdapter listAdapter = new CalculatorsAdapter(getActivity(), calculatorHeaders, calChildList, true);
					mCalculatoListView.setAdapter(listAdapter);


				}


			}
		}

       }

	

    /**
     * Reads the toolbar title before this fragment's onResume overwrites it; if the toolbar view
     * is absent or the read throws, the exception is logged and calcuParentTitle stays empty.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity!=null)
        {
            try
            {
                calcuTextView = (TextView)activity.findViewById(R.id.toolbartext);
                calcuParentTitle = calcuTextView.getText().toString();
            }
            catch (Exception e)
            {
                Log.w("EXCEPTION", e);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    	try
         {
            // When a parent title exists and is not the About title, the stored "Home" value picks
            // the title, and if it matches none of them the captured title is restored. Otherwise
            // the same mapping applies, then "ResourceClicked" equal to "ResCalculator" gives the
            // resources title, and the calculators title is the fallback.
            if(!calcuParentTitle.equalsIgnoreCase("")&&!calcuParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))
             {
            	// Each branch reads "Home" from the store again; any exception in this block is
            	// caught and printed, so detach still completes.
            	if(mStore.getString("Home").equalsIgnoreCase("Videos"))
            	{
            		setAppBarText(R.string.videos);
            	}
            	else if(mStore.getString("Home").equalsIgnoreCase("Settings"))
            	{
            		setAppBarText(R.string.setting);
            	}
            	else if(mStore.getString("Home").equalsIgnoreCase("Resources"))
            	{
            		setAppBarText(R.string.resources);
            	}
            	else if(mStore.getString("Home").equalsIgnoreCase("AppsList"))
            	{
            		setAppBarText(R.string.other_languages);
            	}
            	else if(mStore.getString("Home").equalsIgnoreCase("News"))
            	{
            		setAppBarText(R.string.news_commentary);
            	}
            	else if(mStore.getString("Home").equalsIgnoreCase("Favorites"))
            	{
            		setAppBarText(R.string.favourites);
            	}
            	else if(mStore.getString("Home").equalsIgnoreCase("Calculator"))
            	{
            		setAppBarText(R.string.clinical_calculators);
            	}
            	else if(mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
            	{
            		setAppBarText(R.string.medical_topics);
            	}
            	else if(mStore.getString("Home").equalsIgnoreCase("About"))
            	{
            		setAppBarText(R.string.about_the_merck_manuals);
            	}
            	else if(mStore.getString("Home").equalsIgnoreCase("FAQ"))
            	{
            		setAppBarText(R.string.faq);
            	}
            	else if(mStore.getString("Home").equalsIgnoreCase("SyncNow"))
            	{
            		setAppBarText(R.string.sync_now);
            	}
            	
            	else
            	{
            		// Example: "Home" holds an unknown value and the captured title is "X", so the
            		// toolbar goes back to "X".
            		setAppBarText(calcuParentTitle);
            	}
            	
            	
            }
             else
             { 
            	 if(mStore.getString("Home").equalsIgnoreCase("Videos"))
             	{
             		setAppBarText(R.string.videos);
             	}
            	 else if(mStore.getString("Home").equalsIgnoreCase("Resources"))
              	{
              		setAppBarText(R.string.resources);
              	}
            	 else if(mStore.getString("Home").equalsIgnoreCase("News"))
             	{
             		setAppBarText(R.string.news_commentary);
             	}
            	 else if(mStore.getString("Home").equalsIgnoreCase("Settings"))
             	{
             		setAppBarText(R.string.setting);
             	}
            	 else if(mStore.getString("Home").equalsIgnoreCase("Favorites"))
             	{
             		setAppBarText(R.string.favourites);
             	}
            	 else if(mStore.getString("Home").equalsIgnoreCase("AppsList"))
             	{
             		setAppBarText(R.string.other_languages);
             	}
            	 else if(mStore.getString("Home").equalsIgnoreCase("Calculator"))
             	{
             		setAppBarText(R.string.clinical_calculators);
             	}
            	 else if(mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
             	{
             		setAppBarText(R.string.medical_topics);
             	}
            	 else if(mStore.getString("Home").equalsIgnoreCase("About"))
             	{
             		setAppBarText(R.string.about_the_merck_manuals);
             	}
            	 else if(mStore.getString("Home").equalsIgnoreCase("FAQ"))
            	{
            		setAppBarText(R.string.faq);
            	}
            	 else if(mStore.getString("Home").equalsIgnoreCase("SyncNow"))
            	{
            		setAppBarText(R.string.sync_now);
            	}
            	 
            	 else if(mStore.getString("ResourceClicked").equalsIgnoreCase("ResCalculator"))
            	{
            		setAppBarText(R.string.resources);
            	}
            	 else
            	{
            		// Fallback when neither "Home" nor "ResourceClicked" matches.
            		setAppBarText(getString(R.string.clinical_calculators));
            	}
            	
            } 
         }
         catch (Exception e) 
         {
        	 e.printStackTrace();
         }
    }

    @Override
    public void onResume() {
        super.onResume(); 
       try
        {    
    	   // Looks up the toolbar view again from the current activity on every resume, then shows
    	   // the calculators title; the earlier title stays in calcuParentTitle for onDetach.
    	   calcuTextView = (TextView)getActivity().findViewById(R.id.toolbartext);
    	   setAppBarText(R.string.clinical_calculators);
        }
        catch (Exception e) 
        {
        	Log.w("EXCEPTION", e);
        }
    }
}
