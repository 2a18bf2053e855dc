/*
 * Shows the resources menu: a grid of text tiles, each of which opens a content screen on top of
 * this one in the shared container. There is also an error panel, an about icon and back/next
 * arrows. onCreateView binds every tile and button to onClick. onClick adds the chosen fragment to
 * the back stack under "resourceFragment" and records a key for it in mResFragNxtFrag, so the next
 * arrow can reopen the same screen later. Quizzes and 3D models need a network connection;
 * symptoms and 3D models also need a synced JSON file on disk and otherwise offer a sync dialog.
 * onAttach saves the toolbar title, onResume sets the resources title, and onDetach picks a title
 * from the stored "Home" setting.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.config.Configuration;
import com.mivonia.professionalFrench.ui.SyncNowFragment;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.calculator.CalculatorsFragment;
import com.mivonia.professionalFrench.ui.video.VideoFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;

/**
 * Resources menu fragment that acts as the single click listener for all of its tiles, arrows and
 * error-panel buttons, dispatching in onClick by comparing the clicked view's identity.
 */
public class ResourceFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Menu tiles; each one leads to one content screen through a branch in onClick.
     */
    private TextView mTvFrFigures, mTvFrImages, mTvFrAudio, mTvFrAbbreviations, mTvFrVideo, mTvFrCalculator;
    /**
     * More menu tiles, handled in onClick the same way as those above.
     */
    private TextView mTvFrNormalLabValues, mTvFrTables, mTvFrQuizes, mTvFr3DModel, mTvFrSymptoms, mTvFrLabtest;

    /**
     * Buttons on the error panel: the first opens wifi settings and the second hides the panel.
     */
    private Button mResFragButton1, mResFragButton2;

    /**
     * Shared key-value store; it is read for the "ImageDefault" and "Home" settings and written
     * with flags and "ResourceClicked" markers for other screens.
     */
    private StorageUtil mStore;
    /**
     * The first view is the activity's toolbar title, looked up on the activity rather than in
     * this fragment's layout. The second is the message line inside the error panel.
     */
    private TextView mResFragErrTextview, mResFragErrTextview2;
    /**
     * Error panel that stays hidden until a network-dependent tile is tapped while offline.
     */
    private LinearLayout mErrorPage;
    /**
     * Set in onCreateView. The quiz and 3D-model branches read it for the network check.
     */
    private ProfessionalApplication application;

    /**
     * Toolbar title captured in onAttach. It stays empty if that lookup failed, which makes
     * onDetach fall back to the resources title.
     */
    private String resParentTitle = "";
    /**
     * Key of the last destination opened from this menu, which the next arrow replays. It starts
     * empty, so tapping the arrow before any tile opens nothing because no replay block matches
     * "".
     */
    private String mResFragNxtFrag = "";
    /**
     * Root folder of the downloaded content under the application's files directory. Abbreviation
     * HTML paths are built from it.
     */
    private File mResFragFRoot;
    /**
     * The next arrow, the about icon and the previous arrow. The next arrow is made visible once a
     * destination has been chosen.
     */
    private ImageView mResFragIvBmNext, mIvLcAbout, ivBmPrevious;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancesState) {
        // The view is inflated without attaching it to the container, because the framework
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_resources, container, false);
        mIvLcAbout = view.findViewById(R.id.mIvLcAbout);
        mResFragIvBmNext = view.findViewById(R.id.mIvBmbNext);
        ivBmPrevious = view.findViewById(R.id.mIvBmbPrevious);
        // The cast and the toolbar lookup are guarded. On failure the exception is only logged and
        // application stays null.
        try {
            application = (ProfessionalApplication) getActivity().getApplication();

            mResFragErrTextview = getActivity().findViewById(R.id.toolbartext);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        // This lookup sits outside the try, so it runs even when the block above failed.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        mErrorPage = view.findViewById(R.id.mErrorPage);
        mResFragErrTextview2 = view.findViewById(R.id.errtextview2);
        mResFragButton1 = view.findViewById(R.id.button1);
        mResFragButton2 = view.findViewById(R.id.button2);

        mTvFrFigures = view.findViewById(R.id.mTvFrFigures);
        mTvFrImages = view.findViewById(R.id.mTvFrImages);
        mTvFrAudio = view.findViewById(R.id.mTvFrAudio);
        mTvFrAbbreviations = view.findViewById(R.id.mTvFrAbbreviations);
        mTvFrNormalLabValues = view.findViewById(R.id.mTvFrNormalLabValues);
        mTvFrTables = view.findViewById(R.id.mTvFrTables);
        mTvFrQuizes = view.findViewById(R.id.mTvFrQuizzes);
        mTvFr3DModel = view.findViewById(R.id.mTvFr3DModel);
        mTvFrSymptoms = view.findViewById(R.id.mTvFrSymptoms);
        mTvFrLabtest = view.findViewById(R.id.mTvFrLabtest);
        mTvFrVideo = view.findViewById(R.id.mTvFrVideo);
        mTvFrCalculator = view.findViewById(R.id.mTvFrCalculator);

        // The same listener is registered on every clickable view. onClick tells them apart by
        // reference, so a view added later needs both a registration here and a branch there.
        mResFragButton1.setOnClickListener(this);
        mResFragButton2.setOnClickListener(this);
        mIvLcAbout.setOnClickListener(this);

        mTvFrImages.setOnClickListener(this);
        mTvFrFigures.setOnClickListener(this);
        mTvFrAudio.setOnClickListener(this);
        mTvFrQuizes.setOnClickListener(this);
        mTvFrAbbreviations.setOnClickListener(this);
        mTvFrNormalLabValues.setOnClickListener(this);
        mTvFrTables.setOnClickListener(this);
        mTvFrSymptoms.setOnClickListener(this);
        mTvFrLabtest.setOnClickListener(this);
        ivBmPrevious.setOnClickListener(this);
        mResFragIvBmNext.setOnClickListener(this);
        mTvFr3DModel.setOnClickListener(this);
        mTvFrVideo.setOnClickListener(this);
        mTvFrCalculator.setOnClickListener(this);

        // Computed once here and reused by the abbreviations branches. The 3D-model and symptoms
        // checks rebuild the same path on their own.
        mResFragFRoot = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");

        // The "ImageDefault" setting decides the background of the image and figure tiles. Only
        // "ImagesOnline", compared without regard to case, selects the online style.
        // "ImagesOnDevice", any other value and a null store all get the standard selector.
        if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnline")) {
            mTvFrImages.setBackgroundResource(R.drawable.tvmenu_bg_resource_online_selector);
            mTvFrFigures.setBackgroundResource(R.drawable.tvmenu_bg_resource_online_selector);
        } else if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice")) {
            mTvFrImages.setBackgroundResource(R.drawable.tvmenu_bg_resource_selector);
            mTvFrFigures.setBackgroundResource(R.drawable.tvmenu_bg_resource_selector);
        } else {
            mTvFrImages.setBackgroundResource(R.drawable.tvmenu_bg_resource_selector);
            mTvFrFigures.setBackgroundResource(R.drawable.tvmenu_bg_resource_selector);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mResFragErrTextview = activity.findViewById(R.id.toolbartext);
            resParentTitle = mResFragErrTextview.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // For example, with resParentTitle "Favorites" text and Home "Calculator", the
            // clinical calculators title is set. With Home "Unknown", the saved "Favorites" text
            // comes back.
            if (!resParentTitle.equalsIgnoreCase("") && !(resParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))) {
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
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else
                    setAppBarText(resParentTitle);
            } else {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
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
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else
                    setAppBarText(getString(R.string.resources));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar view is looked up again on every resume, so that a view replaced while
            // this fragment was paused is not kept.
            mResFragErrTextview = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.resources);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mResFragButton1) {
            // Error-panel button: sends the user to the device's wifi settings to recover from the
            // offline state.
            ProfessionalApplication.openWifiSettings(getActivity());
        } else if (v == mResFragButton2) {
            mErrorPage.setVisibility(View.GONE);
        } else if (v == mIvLcAbout) {
            // Order matters here. The bundle receives the previous destination key before the
            // field is overwritten with "AboutHomeFragment". For example, after opening Tables,
            // the about screen gets "tablesFragment".
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", mResFragNxtFrag);
            mResFragNxtFrag = "AboutHomeFragment";
            AboutHomeFragment aboutFrag = new AboutHomeFragment();
            aboutFrag.setArguments(bundle);
            // This branch uses the fragment's own manager and the back-stack name "homeFragment1".
            // The tile branches use the activity's manager and "resourceFragment".
            getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutFrag, "AboutHomeFragment").
                    addToBackStack("homeFragment1").
                    commit();
            mResFragIvBmNext.setVisibility(View.VISIBLE);
        } else if (v == mTvFrImages) {
            ResourceImageFragment imgfragment = new ResourceImageFragment();
            mResFragNxtFrag = "ImagesFragment";
            mResFragIvBmNext.setVisibility(View.VISIBLE);
            try {
                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, imgfragment, "ImagesFragment").commit();
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
        } else if (v == mTvFrFigures) {
            ResourceFigureFragment figfragment = new ResourceFigureFragment();
            mResFragNxtFrag = "FiguresFragment";
            mResFragIvBmNext.setVisibility(View.VISIBLE);
            try {
                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, figfragment, "FiguresFragment").commit();
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
        } else if (v == mTvFrAudio) {
            ResourceAudioFragment audioFragment = new ResourceAudioFragment();
            mResFragNxtFrag = "AudioFragment";
            mResFragIvBmNext.setVisibility(View.VISIBLE);
            try {
                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, audioFragment, "AudioFragment").commit();
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
        } else if (v == mTvFrQuizes) {
            // The key and arrow are set before the network check, so the next arrow will retry the
            // quiz even when this tap ends on the error panel.
            mResFragNxtFrag = "QuizFragment";
            mResFragIvBmNext.setVisibility(View.VISIBLE);
            if (application.isNetworkAvailable()) {
                // The transaction is posted to the UI thread queue, so it commits after the
                // current click handling returns.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceQuizFragment quizFragment = new ResourceQuizFragment();
                        try {
                            getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, quizFragment, "QuizFragment").commit();
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                    }
                });
            } else {
                // Offline: the error panel is shown, raised above sibling views and given the
                // not-connected message. Nothing is added to the back stack.
                mErrorPage.setVisibility(View.VISIBLE);
                mErrorPage.bringToFront();
                mResFragErrTextview2.setText(R.string.not_connected);
            }
        } else if (v == mTvFrAbbreviations) {
            try {
                mResFragNxtFrag = "AbbreviationsFragment";
                mResFragIvBmNext.setVisibility(View.VISIBLE);
                // The abbreviations screen is a local HTML file, abbreviations.html, under the
                // content root. Its path goes to the shared web view together with the parent
                // title and a flag that turns off the share icon.
                String myFile = new File(mResFragFRoot.getAbsolutePath(), "abbreviations.html").getAbsolutePath();
                Bundle bundleData = new Bundle();
                bundleData.putBoolean("isshareIconEnable", false);
                bundleData.putString("parent", getString(R.string.abbreviations));
                bundleData.putString("commonUrl", myFile);
                CommonWebView commonWebView = new CommonWebView();
                commonWebView.setArguments(bundleData);
                // The fragment tag is spelled differently from the key stored in mResFragNxtFrag.
                // Anything that finds this screen by tag must use the tag as written here.
                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, commonWebView, "AbbrevationsFragment").commit();
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
        } else if (v == mTvFrNormalLabValues) {
            LabValuesFragment labValuesfragment = new LabValuesFragment();
            // For lab values, tables and lab tests, the key and the arrow are updated around the
            // commit rather than before it. The arrow still shows even if the commit throws.
            mResFragNxtFrag = "normalLabValuesFragment";
            try {
                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, labValuesfragment, "LabValuesFragment").commit();
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
            mResFragIvBmNext.setVisibility(View.VISIBLE);
        } else if (v == mTvFrTables) {
            ResourceTablesFragment resTableFragment = new ResourceTablesFragment();
            mResFragNxtFrag = "tablesFragment";
            try {
                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, resTableFragment, "ResourceTablesFragment").commit();
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
            mResFragIvBmNext.setVisibility(View.VISIBLE);
        } else if (v == mTvFrSymptoms) {
            // Symptoms have their own method because they first need a synced JSON file. The key
            // is set there only when the screen actually opens.
            getSymptoms();
        } else if (v == mTvFrLabtest) {
            ResourceLabTestFragment labtestFragment = new ResourceLabTestFragment();
            mResFragNxtFrag = "labtestFragment";
            try {
                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, labtestFragment, "ResourceLabTestFragment").commit();
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
            mResFragIvBmNext.setVisibility(View.VISIBLE);
        } else if (v == ivBmPrevious) {
            // The previous arrow hands off to the activity's back handling, which pops the top
            // back-stack entry or finishes the activity.
            getActivity().onBackPressed();
        } else if (v == mTvFr3DModel) {
            mResFragNxtFrag = "3DModelFragment";
            mResFragIvBmNext.setVisibility(View.VISIBLE);

            // 3D models need both a network connection and a downloaded model index. Offline, the
            // error panel is shown in the same way as for quizzes.
            if (application.isNetworkAvailable()) {
                File mResFragRoot = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                // When the content root is missing, the top back-stack entry is popped, but
                // execution continues. The index file check below then fails and the sync dialog
                // appears.
                if (!mResFragRoot.exists()) {
                    getFragmentManager().popBackStack();
                }

                File targetLocation = new File(mResFragRoot.getAbsolutePath(), "Json");
                File threeDModelDb = new File(targetLocation, "threedmodels.json");
                // No Json/threedmodels.json yet: a non-cancelable dialog offers to sync now or
                // cancel instead of opening an empty screen.
                if (!threeDModelDb.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.threedmodel_content);
                    builder.setPositiveButton(R.string.sync_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The flag is stored before SyncNowFragment is added, so that screen
                            // can tell it was reached from the 3D-model tile.
                            mStore.setBoolean("From3Dmodelresource", true);
                            getFragmentManager().beginTransaction().add(R.id.container_fragment, new SyncNowFragment(), "SyncNow").addToBackStack("resourceFragment").commit();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // The message view is looked up only after show(), because the dialog builds
                    // its content during show. The null check covers a layout without a standard
                    // message view.
                    TextView messageText = alert.findViewById(android.R.id.message);
                    if (messageText != null) {
                        messageText.setGravity(Gravity.CENTER);
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "ResourceClicked" is set to "Res3DModel" before the 3D-model
                            // fragment is created, for code that reads the store when the screen
                            // starts.
                            mStore.setString("ResourceClicked", "Res3DModel");
                            Resource3DModelFragment frag3dmodel = new Resource3DModelFragment();
                            try {
                                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, frag3dmodel, "3DModelFragment").commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                mErrorPage.setVisibility(View.VISIBLE);
                mErrorPage.bringToFront();
                mResFragErrTextview2.setText(R.string.not_connected);
            }
        } else if (v == mTvFrVideo) {
            VideoFragment videoFragment = new VideoFragment();
            // The source marker is written to the store before the transaction is committed, as in
            // the 3D-model branch.
            mStore.setString("ResourceClicked", "ResVideo");
            mResFragNxtFrag = "VideoFragment";
            mResFragIvBmNext.setVisibility(View.VISIBLE);
            try {
                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, videoFragment, "VideoFragment").commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == mTvFrCalculator) {
            CalculatorsFragment calculatorsFragment = new CalculatorsFragment();
            mStore.setString("ResourceClicked", "ResCalculator");
            mResFragNxtFrag = "CalculatorFragment";
            mResFragIvBmNext.setVisibility(View.VISIBLE);
            try {
                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, calculatorsFragment, "CalculatorFragment").commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == mResFragIvBmNext) {
            // Next arrow: reopens the destination named by mResFragNxtFrag. These are separate if
            // statements rather than else-if, but each block writes back the same key it tested,
            // so only one block runs per tap. For example, after Tables, only the "tablesFragment"
            // block matches and a new tables screen is added.
            if (mResFragNxtFrag.equals("QuizFragment")) {
                mResFragNxtFrag = "QuizFragment";
                mResFragIvBmNext.setVisibility(View.VISIBLE);
                // Replaying the quiz repeats the network check. Unlike the tile branch, the
                // transaction is committed directly rather than posted.
                if (application.isNetworkAvailable()) {
                    ResourceQuizFragment quizFragment = new ResourceQuizFragment();
                    try {
                        getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, quizFragment, "QuizFragment").commit();
                    } catch (Exception e) {
                        Log.w("EXCEPTION", e);
                    }
                } else {
                    mErrorPage.setVisibility(View.VISIBLE);
                    mErrorPage.bringToFront();
                    mResFragErrTextview2.setText(R.string.not_connected);
                }
            }

            if (mResFragNxtFrag.equals("ImagesFragment")) {
                ResourceImageFragment imgfragment = new ResourceImageFragment();
                mResFragNxtFrag = "ImagesFragment";
                mResFragIvBmNext.setVisibility(View.VISIBLE);
                try {
                    getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, imgfragment, "ImagesFragment").commit();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }

            if (mResFragNxtFrag.equals("FiguresFragment")) {
                ResourceFigureFragment figfragment = new ResourceFigureFragment();
                mResFragNxtFrag = "FiguresFragment";
                mResFragIvBmNext.setVisibility(View.VISIBLE);
                try {
                    getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, figfragment, "FiguresFragment").commit();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }

            if (mResFragNxtFrag.equals("VideoFragment")) {
                VideoFragment videoFragment = new VideoFragment();
                mResFragNxtFrag = "VideoFragment";
                mResFragIvBmNext.setVisibility(View.VISIBLE);
                try {
                    getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, videoFragment, "VideoFragment").commit();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }

            if (mResFragNxtFrag.equals("CalculatorFragment")) {
                CalculatorsFragment calculatorsFragment = new CalculatorsFragment();
                mResFragNxtFrag = "CalculatorFragment";
                mResFragIvBmNext.setVisibility(View.VISIBLE);
                try {
                    getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, calculatorsFragment, "CalculatorFragment").commit();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }

            // Audio, lab values, tables and lab tests are replayed without touching the arrow's
            // visibility, which is already visible by the time the arrow can be tapped.
            if (mResFragNxtFrag.equals("AudioFragment")) {
                ResourceAudioFragment audioFragment = new ResourceAudioFragment();
                mResFragNxtFrag = "AudioFragment";
                try {
                    getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, audioFragment, "AudioFragment").commit();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }

            if (mResFragNxtFrag.equals("AbbreviationsFragment")) {
                try {
                    mResFragIvBmNext.setVisibility(View.VISIBLE);
                    // Rebuilds the same abbreviations HTML path and arguments as the tile branch.
                    String myFile = new File(mResFragFRoot.getAbsolutePath(), "abbreviations.html").getAbsolutePath();
                    Bundle bundleData = new Bundle();
                    bundleData.putBoolean("isshareIconEnable", false);
                    bundleData.putString("parent", getString(R.string.abbreviations));
                    bundleData.putString("commonUrl", myFile);
                    CommonWebView commonWebView = new CommonWebView();
                    commonWebView.setArguments(bundleData);
                    getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, commonWebView, "AbbrevationsFragment").commit();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }

            if (mResFragNxtFrag.equals("normalLabValuesFragment")) {
                LabValuesFragment labValuesfragment = new LabValuesFragment();
                mResFragNxtFrag = "normalLabValuesFragment";
                try {
                    getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, labValuesfragment, "LabValuesFragment").commit();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }

            if (mResFragNxtFrag.equals("tablesFragment")) {
                ResourceTablesFragment resTableFragment = new ResourceTablesFragment();
                mResFragNxtFrag = "tablesFragment";
                try {
                    getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, resTableFragment, "ResourceTablesFragment").commit();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }

            if (mResFragNxtFrag.equals("labtestFragment")) {
                ResourceLabTestFragment labtestFragment = new ResourceLabTestFragment();
                mResFragNxtFrag = "labtestFragment";
                try {
                    getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, labtestFragment, "ResourceLabTestFragment").commit();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }
            if (mResFragNxtFrag.equals("symptomsFragment")) {
                // Symptoms replay goes through the same file check. If the JSON file has been
                // removed since, the sync dialog appears again instead of the screen.
                getSymptoms();
            }

            if (mResFragNxtFrag.equals("3DModelFragment")) {
                // The 3D-model case re-enters onClick as if the tile had been tapped, so it
                // repeats the network and index checks and the dialog. Its key stays
                // "3DModelFragment", so none of the later blocks match.
                onClick(mTvFr3DModel);
            }

            if (mResFragNxtFrag.equals("AboutHomeFragment")) {
                Bundle bundle = new Bundle();
                // Here the key passed to the about screen is "AboutHomeFragment" itself, and the
                // entry is named "resourceFragment" instead of the icon's "homeFragment1".
                bundle.putString("nextFragment", mResFragNxtFrag);
                AboutHomeFragment aboutFrag = new AboutHomeFragment();
                aboutFrag.setArguments(bundle);
                getFragmentManager().beginTransaction().
                        add(R.id.container_fragment, aboutFrag, "AboutHomeFragment").
                        addToBackStack("resourceFragment").
                        commit();
            }
        }
    }

    /**
     * Opens the symptoms screen only when Json/<Configuration.SYMPTOMS>.json exists under the
     * content root. Otherwise it shows a dialog offering to sync. No network check is made here,
     * because the screen reads the local file.
     */
    private void getSymptoms() {
        File mResFragRoot = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
        // A missing content root pops the top back-stack entry, but the method continues, and the
        // missing JSON file then leads to the sync dialog.
        if (!mResFragRoot.exists())
            getFragmentManager().popBackStack();

        File targetLocation = new File(mResFragRoot.getAbsolutePath(), "Json");
        File symptomsjsonfile = new File(targetLocation.getAbsolutePath(), Configuration.SYMPTOMS + ".json");
        if (!symptomsjsonfile.exists()) {
            // This dialog uses the default theme, while the 3D-model dialog passes an explicit
            // style.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage(R.string.symptoms_content);
            builder.setPositiveButton(R.string.sync_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Stores a flag before SyncNowFragment is added so that screen knows the
                    // request came from the symptoms tile.
                    mStore.setBoolean("FromSymptomsresource", true);
                    getFragmentManager().beginTransaction().add(R.id.container_fragment, new SyncNowFragment(), "SyncNow").addToBackStack("resourceFragment").commit();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            TextView messageText = alert.findViewById(android.R.id.message);
            if (messageText != null) {
                messageText.setGravity(Gravity.CENTER);
            }
        } else {
            // The arrow and key are set only on this path, so a tap that ends in the sync dialog
            // leaves the previous key in place for the next arrow.
            mResFragIvBmNext.setVisibility(View.VISIBLE);
            SymptomsFragment symptomsFragment = new SymptomsFragment();
            mResFragNxtFrag = "symptomsFragment";
            try {
                getActivity().getFragmentManager().beginTransaction().addToBackStack("resourceFragment").add(R.id.container_fragment, symptomsFragment, "ResourceSymptomsFragment").commit();
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
        }
    }

}
