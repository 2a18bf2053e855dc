/*
 * Shows the FAQ screen: two expandable lists of question headers with one answer each, a link that
 * opens the app tour, an offline error page, and a dialog that leads out to a mail client.
 * onCreateView fills each list through its prepare method, hands the data to a
 * FaqExpandableListAdapter along with this fragment, and sizes the list to fit its rows so it does
 * not scroll inside the page. A group click resizes the list again before the default expand or
 * collapse runs. onAttach saves the toolbar title and shows the FAQ title, and onDetach puts back
 * a title chosen from the stored "Home" value.
 */
package com.mivonia.professionalFrench.ui.about;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.ui.about.adapter.FaqExpandableListAdapter;
import com.mivonia.professionalFrench.ui.helpGuide.FeatureGuideActivity;
import com.mivonia.professionalFrench.utils.MyTagHandler;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.TextViewLinkHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * FAQFragment is of BaseFragment which used to display the some FAQList and
 * respected meaning,
 */
public class FAQFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreateView, which runs after onAttach, so onDetach reads the "Home" value from it
     * only once the view has been created.
     */
    private StorageUtil mStore;
    private ProfessionalApplication mFaqApplication;
    /**
     * Offline error panel; shown by callAlertDialog and the dialog's positive button when there is
     * no network, and hidden again by mFaqButton2.
     */
    private LinearLayout mFaqErrorPage;
    /**
     * Error-page buttons handled by this fragment's onClick: the first opens Wi-Fi settings, the
     * second only hides the error page.
     */
    private Button mFaqButton1, mFaqButton2;
    private TextView mFaqErrTxt2;
    private ImageView mFaqIvBmPrevious;
    /**
     * Toolbar title as it was before this fragment set its own title in onAttach; stays empty if
     * reading it failed, which makes onDetach fall back to the about title.
     */
    private String mFaqParentTitle = "";
    private TextView mFaqText;

    /**
     * One list, adapter and data set per FAQ section; each header string is the key to its answer
     * list in the matching map.
     */
    ExpandableListView ELVHowToUse, ELVAboutTheManual;
    ExpandableListAdapter ELAdapterHowToUse, ELAdapterAboutTheManual;
    List<String> listDataHeaderHowToUse, listDataHeaderAboutTheManual;
    HashMap<String, List<String>> listDataChildHowToUse, listDataChildAboutTheManual;

    /*
     *  @param LayoutInflater, ViewGroup and return an instance of View *
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_abt_faq, container, false);
        // Kept for its network check, used both before the dialog opens and again when its
        // positive button is pressed.
        mFaqApplication = (ProfessionalApplication) getActivity().getApplication();
        final TextView appTourText = (TextView) view.findViewById(R.id.mTvAppTour);
        mFaqIvBmPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        mFaqErrorPage = (LinearLayout) view.findViewById(R.id.mErrorPage);
        mFaqButton1 = (Button) view.findViewById(R.id.button1);
        mFaqButton2 = (Button) view.findViewById(R.id.button2);
        mFaqErrTxt2 = (TextView) view.findViewById(R.id.errtextview2);
        ELVHowToUse = (ExpandableListView) view.findViewById(R.id.ELVHowToUse);
        ELVAboutTheManual = (ExpandableListView) view.findViewById(R.id.ELVAboutTheManual);



        // The toolbar belongs to the activity, not to this layout, so it is looked up on the
        // activity.
        mFaqText = (TextView) getActivity().findViewById(R.id.toolbartext);
        mStore=StorageUtil.getInstance(getActivity().getApplicationContext());
        // Tags that Html.fromHtml does not handle itself are passed to MyTagHandler.
        appTourText.setText(Html.fromHtml(getString(R.string.SeeAlsoAppTour), null, new MyTagHandler()));
        // Both lists are built before the listeners below are set, so the first sizing uses the
        // initial, all-collapsed state.
        createExpandableHowToUse();
        createExpandableAboutTheManual();

        appTourText.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String sLink) {
                // Only a link whose target contains "App_Tour" does anything; every other link in
                // the text is ignored.
                if (sLink.contains("App_Tour")) {
                    try {
                        Intent intent = new Intent(getActivity().getBaseContext(), FeatureGuideActivity.class);
                        // Passes "FAQ" as the "FromPage" extra so the guide activity can tell
                        // which screen opened it.
                        intent.putExtra("FromPage", "FAQ");
                        startActivity(intent);
                    } catch (Exception ex) {
                        Log.w("EXCEPTION", ex);
                    }
                }
            }
        });
        initListeners();
        mFaqButton1.setOnClickListener(this);
        mFaqButton2.setOnClickListener(this);
        return view;
    }

    /**
     * Checks the network before asking the user; when offline it shows the error page and no
     * dialog appears. The value is later passed to createAlertDialog unchanged.
     */
    public void callAlertDialog(String value) {
        if (mFaqApplication.isNetworkAvailable()) {
            createAlertDialog(value);
        } else {
            // Brought to front first so the panel draws over both lists once it becomes visible.
            mFaqErrorPage.bringToFront();
            mFaqErrorPage.setVisibility(View.VISIBLE);
            mFaqErrTxt2.setText(R.string.not_connected);
        }
    }

    private void createExpandableHowToUse() {
        prepareListDataHowToUse();

        // The fragment passes itself to the adapter along with the headers and the
        // header-to-answers map.
        ELAdapterHowToUse = new FaqExpandableListAdapter(getActivity(), this, listDataHeaderHowToUse, listDataChildHowToUse);
        ELVHowToUse.setAdapter(ELAdapterHowToUse);
        // false selects the 180-pixel padding; the about list uses 220.
        setListViewHeight(ELVHowToUse, false);

        ELVHowToUse.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Resizes for the state the group will have after the click. Returning false lets
                // the list then do its normal expand or collapse.
                setListViewHeight(parent, groupPosition);
                return false;
            }
        });

        ELVHowToUse.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        ELVHowToUse.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        ELVHowToUse.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks unhandled, so the list's default behavior
                // applies.
                return false;
            }
        });
    }

    private void createExpandableAboutTheManual() {
        prepareListDataAboutTheManual();

        ELAdapterAboutTheManual = new FaqExpandableListAdapter(getActivity(), this, listDataHeaderAboutTheManual, listDataChildAboutTheManual);
        ELVAboutTheManual.setAdapter(ELAdapterAboutTheManual);
        // true selects the extra 220 pixels used for this list.
        setListViewHeight(ELVAboutTheManual, true);

        ELVAboutTheManual.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                setListViewHeight(parent, groupPosition);
                return false;
            }
        });

        ELVAboutTheManual.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        ELVAboutTheManual.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        ELVAboutTheManual.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

    }
    /*
     *  @param Nothing
     *  @return nothing
     */
    private void initListeners() {
        mFaqIvBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back-stack count only decides whether the call is wrapped in a try; both
                // paths end in the activity's back handling.
                if (getFragmentManager().getBackStackEntryCount()>0) {
                    try {
                        getActivity().onBackPressed();
                    }catch (Exception e){
                        Log.w("EXCEPTION", e);
                    }
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /*
     *  @param String
     *  @return nothing
     *  Alert Dialog for our app permission to open e-mail client
     */
    private void createAlertDialog(final String urlValue) {
        // Not cancelable, so the user must pick one of the two buttons.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(R.string.proceed_outside_app)
                .setNegativeButton(getString(R.string.noThanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a value containing the fixed contact address leads anywhere; for
                        // any other value the positive button does nothing beyond closing the
                        // dialog.
                        if (urlValue.contains("contact@app.example")) {
                            // The network is checked again here because it can drop while the
                            // dialog is open.
                            if (mFaqApplication.isNetworkAvailable()) {
                                String to = urlValue;
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("text/plain");
                                // EXTRA_EMAIL takes an array of recipients; the whole value passed
                                // in is used as the single address.
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "À partir de l'application du Manuel Exemple");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "Veuillez saisir votre adresse e-mail ici.\n\nRemarque\u00a0: Pour signaler un événement indésirable relatif à la prise d'un médicament pharmaceutique, n'envoyez pas de courrier électronique ici, mais suivez les instructions données à la page précédente.");

                                emailIntent.setType("text/plain");
                                // Flags 0 lists every activity that can take a plain-text send,
                                // not only default handlers.
                                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);
                                ResolveInfo best = null;

                                // Prefer the Gmail client when it is installed
                                for (final ResolveInfo info : matches)
                                    if (info.activityInfo.packageName.endsWith(".gm") ||
                                            info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
                                // With no preferred client found the intent stays implicit, and
                                // the system picks a mail app or lets the user choose one.
                                if (best != null)
                                    emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                                startActivity(emailIntent);
                            } else {
                                mFaqErrorPage.bringToFront();
                                mFaqErrorPage.setVisibility(View.VISIBLE);
                                mFaqErrTxt2.setText(R.string.not_connected);
                            }
                            // Runs for both the online and offline paths, so the error page is
                            // shown with the dialog already closed.
                            dialog.dismiss();
                        }

                    }
                }).show();

    }
    /***
     * setting Actionbar title based of string
     */
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so the title is read straight from the activity here.
        super.onAttach(activity);

        try {
            mFaqText = (TextView)getActivity().findViewById(R.id.toolbartext);
            // Saved before the title is changed, so onDetach can tell where the user came from and
            // restore that title.
            mFaqParentTitle = mFaqText.getText().toString();
            // Turned off so tapping the title does nothing while the FAQ is shown.
            mFaqText.setClickable(false);
            setAppBarText(R.string.faq);
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }
    }
    public void onDetach() {
        super.onDetach();
        try {
            // Both branches map the same stored "Home" values to the same titles and differ only
            // in their fallback. With a real saved title that is not the about title, an unknown
            // value restores the saved title; otherwise the about title is used. Example: saved
            // title "Settings" with "Home" = "Unknown" restores "Settings", and an empty saved
            // title with the same value gives the about title. Values are compared ignoring case,
            // so "videos" matches "Videos".
            if (!mFaqParentTitle.equalsIgnoreCase("") && !mFaqParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {

                if(mStore.getString("Home").equalsIgnoreCase("Videos"))
                {
                    setAppBarText(R.string.videos);
                }
               else   if(mStore.getString("Home").equalsIgnoreCase("Resources"))
                {
                    setAppBarText(R.string.resources);
                }
               else if(mStore.getString("Home").equalsIgnoreCase("News"))
               {
                   setAppBarText(R.string.news_commentary);
               }
               else if(mStore.getString("Home").equalsIgnoreCase("Favorites"))
               {
                   setAppBarText(R.string.favourites);
               }
               else  if(mStore.getString("Home").equalsIgnoreCase("Calculator"))
               {
                   setAppBarText(R.string.clinical_calculators);
               }
               else   if(mStore.getString("Home").equalsIgnoreCase("Settings"))
               {
                   setAppBarText(R.string.setting);
               }
               else   if(mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
               {
                   setAppBarText(R.string.medical_topics);
               }
               else   if(mStore.getString("Home").equalsIgnoreCase("AppsList"))
               {
                   setAppBarText(R.string.other_languages);
               }
               else   if(mStore.getString("Home").equalsIgnoreCase("About"))
               {
                   setAppBarText(R.string.about_the_merck_manuals);
               }
               else   if(mStore.getString("Home").equalsIgnoreCase("FAQ"))
               {
                   setAppBarText(R.string.faq);
               }

               else   if(mStore.getString("Home").equalsIgnoreCase("SyncNow"))
               {
                   setAppBarText(R.string.sync_now);
               }
                else {
                    // Used when the saved title is neither empty nor the about title and the
                    // stored value matches none of the names above.
                    setAppBarText(mFaqParentTitle);
                }
            } else {
                if(mStore.getString("Home").equalsIgnoreCase("Videos"))
                {
                    setAppBarText(R.string.videos);
                }
                else   if(mStore.getString("Home").equalsIgnoreCase("Resources"))
                {
                    setAppBarText(R.string.resources);
                }

                else   if(mStore.getString("Home").equalsIgnoreCase("Settings"))
                {
                    setAppBarText(R.string.setting);
                }

                else if(mStore.getString("Home").equalsIgnoreCase("News"))
                {
                    setAppBarText(R.string.news_commentary);
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Favorites"))
                {
                    setAppBarText(R.string.favourites);
                }  else   if(mStore.getString("Home").equalsIgnoreCase("AppsList"))
                {
                    setAppBarText(R.string.other_languages);
                }
                else  if(mStore.getString("Home").equalsIgnoreCase("Calculator"))
                {
                    setAppBarText(R.string.clinical_calculators);
                }
                else   if(mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                {
                    setAppBarText(R.string.medical_topics);
                }
                else   if(mStore.getString("Home").equalsIgnoreCase("About"))
                {
                    setAppBarText(R.string.about_the_merck_manuals);
                }
                else   if(mStore.getString("Home").equalsIgnoreCase("FAQ"))
                {
                    setAppBarText(R.string.faq);
                }

                else   if(mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                {
                    setAppBarText(R.string.sync_now);
                }
                else {
                    // Fallback when there was no saved title or it was already the about title.
                    setAppBarText(getString(R.string.about_the_merck_manuals));
                }

            }
        }
        catch (Exception e) {
            // Any failure here, such as the stored value missing, only prints the stack trace; the
            // title is then left as it is.
            e.printStackTrace();
        }
    }
    public void onResume() {
        super.onResume();
        try {
            // Looked up again on each resume and set back to the FAQ title, so the toolbar shows
            // it again after returning from another screen such as the app tour.
            mFaqText = (TextView) getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.faq);
        }
        catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }
    }

    /**
     * Builds seven headers, each with a one-answer list, in matching order. Each map key is the
     * header's text, so if two title strings were equal the later put would replace the earlier
     * answer and both headers would show the same content.
     */
    private void prepareListDataHowToUse() {
        listDataHeaderHowToUse = new ArrayList<>();
        listDataChildHowToUse = new HashMap<>();

        // Adding header data
        listDataHeaderHowToUse.add(getString(R.string.hTitle1));
        listDataHeaderHowToUse.add(getString(R.string.hTitle2));
        listDataHeaderHowToUse.add(getString(R.string.hTitle3));
        listDataHeaderHowToUse.add(getString(R.string.hTitle4));
        listDataHeaderHowToUse.add(getString(R.string.hTitle5));
        listDataHeaderHowToUse.add(getString(R.string.hTitle6));
        listDataHeaderHowToUse.add(getString(R.string.hTitle7));


        // Adding child data
        List<String> content1 = new ArrayList<>();
        content1.add(getString(R.string.hContent1));

        List<String> content2 = new ArrayList<>();
        content2.add(getString(R.string.hContent2));

        List<String> content3 = new ArrayList<>();
        content3.add(getString(R.string.hContent3));

        List<String> content4 = new ArrayList<>();
        content4.add(getString(R.string.hContent4));

        List<String> content5 = new ArrayList<>();
        content5.add(getString(R.string.hContent5));

        List<String> content6 = new ArrayList<>();
        content6.add(getString(R.string.hContent6));

        List<String> content7 = new ArrayList<>();
        content7.add(getString(R.string.hContent7));

        // Keyed by index, so the header and answer lists must keep the same order and length;
        // get(6) fails if a header is removed.
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(0), content1); // Header, Child data
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(1), content2);
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(2), content3);
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(3), content4);
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(4), content5);
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(5), content6);
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(6), content7);
    }

    /**
     * Same layout as the how-to data: seven titles, each mapped to a single answer in the same
     * position.
     */
    private void prepareListDataAboutTheManual() {
        listDataHeaderAboutTheManual = new ArrayList<>();
        listDataChildAboutTheManual = new HashMap<>();

        // Adding header data
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle1));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle2));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle3));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle4));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle5));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle6));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle7));

        List<String> content1 = new ArrayList<>();
        content1.add(getString(R.string.aContent1));

        List<String> content2 = new ArrayList<>();
        content2.add(getString(R.string.aContent2));

        List<String> content3 = new ArrayList<>();
        content3.add(getString(R.string.aContent3));

        List<String> content4 = new ArrayList<>();
        content4.add(getString(R.string.aContent4));

        List<String> content5 = new ArrayList<>();
        content5.add(getString(R.string.aContent5));

        List<String> content6 = new ArrayList<>();
        content6.add(getString(R.string.aContent6));

        List<String> content7 = new ArrayList<>();
        content7.add(getString(R.string.aContent7));

        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(0), content1); // Header, Child data
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(1), content2);
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(2), content3);
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(3), content4);
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(4), content5);
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(5), content6);
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(6), content7);

    }

    /**
     * Sets a fixed height for the whole list so it shows every row without scrolling. It adds the
     * group rows, the children of groups already expanded, the gaps between groups, and a fixed
     * padding. measure(0, 0) gives an unspecified size on both axes, so rows are measured at their
     * natural width. Example: 7 groups of 100 px, none expanded, divider 2: 700 + 2*6 = 712, plus
     * 220 gives 932 with about=true, or plus 180 gives 892 with about=false.
     */
    private void setListViewHeight(ExpandableListView exLV, boolean about) {
        try {
            ExpandableListAdapter listAdapter = exLV.getExpandableListAdapter();
            int totalHeight = 0, innerListViewHeight = 0;
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                // A new view is built per row (convertView null) only to measure it; none of these
                // views are attached to the list.
                View groupItem = listAdapter.getGroupView(i, true, null, exLV);
                groupItem.measure(0, 0);
                totalHeight += groupItem.getMeasuredHeight();
                // Uses the current expand state, which at startup is all collapsed, so only group
                // rows count.
                if (exLV.isGroupExpanded(i)) {
                    for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                        View listItem = listAdapter.getChildView(i, j, false, null, exLV);
                        listItem.measure(0, 0);
                        innerListViewHeight += listItem.getMeasuredHeight();
                    }
                }
            }

            ViewGroup.LayoutParams params = exLV.getLayoutParams();
            if (about) {
                // The divider count is groups minus one; with no groups the term becomes minus one
                // divider, which the fixed padding covers.
                params.height = totalHeight + innerListViewHeight + exLV.getDividerHeight() * (listAdapter.getGroupCount() - 1) + 220;
            } else {
                params.height = totalHeight + innerListViewHeight + exLV.getDividerHeight() * (listAdapter.getGroupCount() - 1) + 180;
            }
            exLV.setLayoutParams(params);
            exLV.requestLayout();
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }

    }

    /**
     * Recomputes the height for a click on the given group before the list toggles it. Unlike the
     * startup version, rows are measured at the list's real width, so wrapped answer text gets its
     * true height, and no padding is added. Example: group 0 expanded and group 2 clicked while
     * collapsed: both groups' children are counted, group 0 because it stays open and group 2
     * because it is about to open.
     */
    private void setListViewHeight(ExpandableListView exLV, int group) {
        try{
            ExpandableListAdapter listAdapter = exLV.getExpandableListAdapter();

            int totalHeight = 0, innerListViewHeight = 0;
            // If the list has not been laid out yet its width is 0, and rows are then measured at
            // zero width.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(exLV.getWidth(), View.MeasureSpec.EXACTLY);
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                View groupItem = listAdapter.getGroupView(i, false, null, exLV);
                groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += groupItem.getMeasuredHeight();
                // The clicked group is about to toggle, so count its children by its future state
                if (exLV.isGroupExpanded(i) && i != group
                        || !exLV.isGroupExpanded(i) && i == group) {
                    for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                        View listItem = listAdapter.getChildView(i, j, false, null, exLV);
                        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                        // Total height of ExpandableListView is equal to all children lengths plus all group item lengths
                        innerListViewHeight += listItem.getMeasuredHeight();
                    }
                }
            }

            ViewGroup.LayoutParams params = exLV.getLayoutParams();
            int height = totalHeight + innerListViewHeight
                    + (exLV.getDividerHeight() * (listAdapter.getGroupCount() - 1));

            // Guards against a near-zero or negative total, e.g. no groups with divider 2 gives 0
            // + 0 + 2*(-1) = -2, which becomes 200.
            if (height < 10)
                height = 200;
            params.height = height;
            exLV.setLayoutParams(params);

            exLV.requestLayout();
        }catch(Exception ex) {
            Log.w("EXCEPTION", ex);
        }

    }

    /**
     * Handles only the two error-page buttons; any other view passed in is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == mFaqButton1) {
            // Leaves the error page visible, so it stays up until mFaqButton2 is pressed.
            ProfessionalApplication.openWifiSettings(getActivity());
        } else if (v == mFaqButton2) {
            mFaqErrorPage.setVisibility(View.GONE);
        }
    }
}
