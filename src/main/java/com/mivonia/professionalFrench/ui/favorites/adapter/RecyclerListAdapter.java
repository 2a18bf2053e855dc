/*
 * Shows the user's saved shortcuts as a RecyclerView list. The list is backed by four parallel
 * string lists (topic name, URL, section, chapter), which StorageUtil persists under the
 * "*_shortcuts" keys. Every pin, unpin, reorder or delete rewrites all four lists so that index i
 * in each one still describes the same shortcut. A persisted "pinnedCount" marks the first N
 * entries as pinned: only those can be dragged, and toggling a pin rotates an entry to the front
 * or to the back. Tapping a row picks a detail fragment from the row's chapter (or section) label,
 * adds it over R.id.container_fragment on the "favorites" back stack, and passes a bundle carrying
 * "fragmentName" to FavoritesFragment.setNextBundle. Deleting a row clears that bundle again when
 * it points at the removed entry.
 */
package com.mivonia.professionalFrench.ui.favorites.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalFrench.ui.favorites.FavoritesFragment;
import com.mivonia.professionalFrench.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalFrench.ui.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalFrench.ui.helper.OnStartDragListener;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.news.NewsDetail;
import com.mivonia.professionalFrench.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalFrench.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalFrench.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceImageDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceLabTestDetailFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceTableDetail;
import com.mivonia.professionalFrench.ui.resources.SymtomsSubTopicFragment;
import com.mivonia.professionalFrench.ui.video.VideoPlayFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ItemTouchHelperAdapter so that the drag/swipe helper wired up by the owning screen
 * calls onItemMove while a row is dragged and onItemDismiss when a row is swiped away.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Receives the holder when a pinned row gets ACTION_DOWN, which starts a drag through the
     * touch helper.
     */
    private final OnStartDragListener mDragStartListener;
    /**
     * Shared StorageUtil instance, obtained from the application context. It holds the four
     * shortcut lists, "pinnedCount", the Favorite1..3 objects and the navigation flags.
     */
    private StorageUtil recyclerAdapterStore;
    /**
     * The hosting Activity. It supplies string resources, the fragment manager used for every
     * navigation, and the context for the delete dialog.
     */
    private Activity mContext;
    /**
     * Four lists aligned by index: entry i of each belongs to the same shortcut, so they must
     * always be the same length. getItemCount uses the topic list's size, and the pin code uses
     * the chapter or URL list's size as the common length.
     */
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
    /**
     * Position shared by all listeners. Each click or touch handler overwrites it with
     * holder.getAdapterPosition() at event time, so it holds whatever row was last touched or
     * clicked.
     */
    private int pos;
    /**
     * Owning favorites screen. Its ivBmNext view is hidden when the shortcut held in the pending
     * next bundle is deleted.
     */
    private FavoritesFragment favFragm;

    /**
     * Loads all four lists from storage once. Afterwards the adapter mostly works on these
     * in-memory copies, writing them back after each change.
     */
    public RecyclerListAdapter(Activity context, OnStartDragListener dragStartListener, FavoritesFragment favorites) {
        mContext = context;
        mDragStartListener = dragStartListener;
        recyclerAdapterStore = StorageUtil.getInstance(context.getApplicationContext());
        shortcut_TopicList = recyclerAdapterStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = recyclerAdapterStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = recyclerAdapterStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = recyclerAdapterStore.getListString("medicalChapterName_shortcuts");
        favFragm = favorites;
    }

    /**
     * Every row uses the single shortcuts_item_row layout, so viewType is not consulted.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shortcuts_item_row, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    /**
     * Fills the row's texts and pin styling, then attaches the click, touch and pin listeners. The
     * listeners capture the holder and read holder.getAdapterPosition() when the event fires
     * rather than using the bound position, because pinning and dragging move rows without
     * rebinding them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        // All text filling sits in one try. A missing index (for example, lists of different
        // lengths) is logged, and the row keeps whatever the recycled view held before.
        try {
            holder.textView1.setText(Html.fromHtml(shortcut_TopicList.get(position)));
            holder.textView2.setText(shortcut_SectionList.get(position));

            // Audio chapters may be stored as "label/description". Only the text before the first
            // slash is shown: "Audio/Heart sounds" displays "Audio", while the click handler later
            // passes "Heart sounds" as the description.
            if (shortcut_ChapterList.get(position).contains("Audio") && shortcut_ChapterList.get(position).contains("/")) {
                holder.textView3.setText(Html.fromHtml((shortcut_ChapterList.get(position).substring(0, shortcut_ChapterList.get(position).indexOf("/")))));
            } else{
                holder.textView3.setText(Html.fromHtml(shortcut_ChapterList.get(position)));
            }

            // Hyphen shown between the section and chapter texts.
            holder.textView4.setText("-");
            // The check runs against the whole section list rather than this row's entry, so once
            // any shortcut's section equals the videos string, every row bound afterwards hides
            // its chapter text and separator.
            if(shortcut_SectionList.contains(mContext.getString(R.string.videos))) {
                holder.textView3.setVisibility(View.GONE);
                holder.textView4.setVisibility(View.GONE);
            }

            // Rows with an index below the stored pinnedCount are the pinned ones. For example,
            // with pinnedCount 2, rows 0 and 1 get the active pin and accent color, and row 2
            // onward get the inactive styling.
            if (position < recyclerAdapterStore.getInt("pinnedCount")) {
                holder.pinIcon.setImageResource(R.drawable.pin_active);
                holder.textView1.setTextColor(Color.parseColor("#0076a3"));
            } else {
                holder.pinIcon.setImageResource(R.drawable.pin_inactive);
                holder.textView1.setTextColor(Color.parseColor("#727577"));
            }

        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        // Tapping the topic area opens the shortcut's content. The branch is chosen by comparing
        // the chapter label with resource strings or literals.
        holder.mLlTopic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String topicId = null;
                try {
                    // Read at click time because the row may have moved since it was bound. A
                    // stale holder yields RecyclerView.NO_POSITION (-1), and the list lookups then
                    // throw into the outer catch, which only logs.
                    pos = holder.getAdapterPosition();
                    // URL and topic lists are reloaded from storage here, replacing the in-memory
                    // copies. The section and chapter lists keep their in-memory values.
                    shortcut_UrlList = recyclerAdapterStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_TopicList = recyclerAdapterStore.getListString("medicalTopicName_shortcuts");

                    // Read once and handed on under different keys, depending on the fragment that
                    // receives it.
                    String url = shortcut_UrlList.get(pos);
                    Bundle bundle = new Bundle();

                    // Branches are tested in order and the first match wins. Most compare the
                    // chapter label by equality; audio uses contains, LabTests and 3D Models use
                    // fixed literals, symptoms tests the section instead, and anything unmatched
                    // opens TopicsFragment.
                    if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.figures))
                            || shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.images))) {
                        // These three storage flags are written before navigating in every branch
                        // except symptoms.
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.images))) {
                            // Images and figures share one fragment, told apart by the "Clicked"
                            // value and the "type" label.
                            bundle.putString("Clicked", "ImagesClicked");
                        } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.figures))) {
                            bundle.putString("Clicked", "FiguresClicked");
                        }
                        bundle.putSerializable("mediaResponse", url);
                        bundle.putString("figure_name", shortcut_TopicList.get(pos));
                        bundle.putString("type", shortcut_ChapterList.get(pos));
                        ResourceImageDetail imagedetail = new ResourceImageDetail();
                        imagedetail.setArguments(bundle);
                        // Uses add rather than replace, so the favorites list stays underneath.
                        // The "favorites" back-stack entry makes Back return to it.
                        mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment
                                , imagedetail).addToBackStack("favorites").commit();

                        // fragmentName is put into the bundle after the commit. This same bundle
                        // is later passed to setNextBundle, and onItemDismiss compares this key
                        // with the chapter and section labels.
                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));

                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.videos))) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        // For videos the stored URL is passed both as "mVideoURL" and "path", and
                        // the topic name as "videoResponse", in a fresh bundle.
                        String topicId1 = shortcut_UrlList.get(pos);

                        bundle = new Bundle();
                        bundle.putString("mVideoURL", topicId1);
                        bundle.putString("path", topicId1);
                        bundle.putString("videoResponse", shortcut_TopicList.get(pos));
                        VideoPlayFragment fragment = new VideoPlayFragment();
                        fragment.setArguments(bundle);
                        mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment
                                , fragment).addToBackStack("favorites").commit();

                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));

                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.tables))) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        // The stored URL doubles as the table's id; it is sent under both
                        // "topicId" and "url".
                        topicId = shortcut_UrlList.get(pos);
                        ResourceTableDetail resourceTableDetail = new ResourceTableDetail();
                        bundle.putString("mediaResponse", shortcut_TopicList.get(pos));
                        bundle.putString("topicId", topicId);
                        bundle.putString("url", topicId);
                        resourceTableDetail.setArguments(bundle);
                        mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment
                                , resourceTableDetail).addToBackStack("favorites").commit();

                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));
                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.clinical_calculators))) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        // Calculator shortcuts pass the stored URL and topic name directly to the
                        // web view fragment.
                        bundle.putString("calculatorUrl", shortcut_UrlList.get(pos));
                        bundle.putString("TopicName", shortcut_TopicList.get(pos));
                        CalculatorWebViewFragment resourceCalculatorFragment = new CalculatorWebViewFragment();
                        resourceCalculatorFragment.setArguments(bundle);
                        mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment
                                , resourceCalculatorFragment).addToBackStack("favorites").commit();

                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));
                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.labvalues))) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                        bundle.putString("labValuesResponse", url);
                        bundle.putString("lab_name", shortcut_TopicList.get(pos));
                        labValuesDetailFragment.setArguments(bundle);
                        // The commit has its own try so that a failure is logged and execution
                        // still reaches setNextBundle below.
                        try {
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment
                                    , labValuesDetailFragment).addToBackStack("favorites").commit();
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));

                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.quizzes))) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        QuizzesQuestionFragment gridQuestions = new QuizzesQuestionFragment();
                        // The quiz fragment is added with the tag "QuizzesQuestionFragment" so it
                        // can be found by tag. Calling addToBackStack before add does not change
                        // the transaction.
                        bundle.putString("quiz_res", url);
                        bundle.putString("quiz_name", shortcut_TopicList.get(pos));

                        gridQuestions.setArguments(bundle);
                        mContext.getFragmentManager().beginTransaction()
                                .addToBackStack("favorites")
                                .add(R.id.container_fragment
                                        , gridQuestions, "QuizzesQuestionFragment").commit();

                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));
                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.news_commentary))) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        NewsDetail newsDetail = new NewsDetail();
                        // News uses a fresh bundle and puts the URL and name as serializable
                        // values.
                        bundle = new Bundle();
                        bundle.putSerializable("mediaResponse", url);
                        bundle.putSerializable("mediaName", shortcut_TopicList.get(pos));
                        newsDetail.setArguments(bundle);
                        mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment
                                , newsDetail).addToBackStack("favorites").commit();

                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));
                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.abbreviations))) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        // Abbreviations open a local HTML file under the app's files directory,
                        // "abbreviations.html", in CommonWebView with the share icon turned off.
                        File destDir = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                        String url1 = new File(destDir.getAbsolutePath(), "abbreviations" + ".html").getAbsolutePath();
                        bundle.putBoolean("isshareIconEnable", false);
                        bundle.putString("parent", mContext.getString(R.string.abbreviations));
                        bundle.putString("commonUrl", url1);
                        CommonWebView commonWebView = new CommonWebView();

                        commonWebView.setArguments(bundle);

                        try {
                            mContext.getFragmentManager().beginTransaction()
                                    .addToBackStack("favorites")
                                    .add(R.id.container_fragment, commonWebView, "AbbrevationsFragment").commit();
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));
                    } else if (shortcut_ChapterList.get(pos).contains(mContext.getString(R.string.audio))) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        try {
                            // The audio fragment gets its own bundle. The outer bundle only
                            // receives "fragmentName" for setNextBundle.
                            Bundle audioBundle = new Bundle();
                            audioBundle.putString("audioName", shortcut_TopicList.get(pos));
                            audioBundle.putString("audioPath", shortcut_UrlList.get(pos));
                            String desc = shortcut_ChapterList.get(pos);
                            // Keeps the text after the first slash: "Audio/Heart sounds" becomes
                            // "Heart sounds". A label without a slash is passed whole.
                            if (desc.contains("/")) {
                                desc = desc.substring(desc.indexOf("/") + 1, desc.length());
                            }
                            audioBundle.putString("description", desc);
                            ResourceAudioDetailFragment audioDetailFragment = new ResourceAudioDetailFragment();
                            audioDetailFragment.setArguments(audioBundle);
                            mContext.getFragmentManager().beginTransaction()
                                    .addToBackStack("favorites")
                                    .add(R.id.container_fragment, audioDetailFragment).commit();

                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));
                    } else if (shortcut_ChapterList.get(pos).equals("LabTests")) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        ResourceLabTestDetailFragment resourceLabTestDetailFragment = new ResourceLabTestDetailFragment();
                        bundle.putString("calculatorUrl", url);
                        bundle.putString("TopicName", shortcut_TopicList.get(pos));
                        resourceLabTestDetailFragment.setArguments(bundle);
                        try {
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment
                                    , resourceLabTestDetailFragment).addToBackStack("favorites").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));
                    } else if (shortcut_ChapterList.get(pos).equals("3D Models")) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        Resource3DModelDetail resource3DModelDetail = new Resource3DModelDetail();
                        bundle.putString("3DModelResponse", url);
                        bundle.putString("3DModel_name", shortcut_TopicList.get(pos));
                        resource3DModelDetail.setArguments(bundle);

                        try {
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment
                                    , resource3DModelDetail).addToBackStack("favorites").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));

                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.conversion))) {
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        File destDir = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                        String url1 = new File(destDir.getAbsolutePath(), "ctable.html").getAbsolutePath();
                        bundle.putBoolean("isshareIconEnable", true);
                        bundle.putString("parent", mContext.getString(R.string.conversion));
                        bundle.putString("commonUrl", url1);
                        CommonWebView commonWebView = new CommonWebView();
                        commonWebView.setArguments(bundle);
                        try {
                            mContext.getFragmentManager().beginTransaction()
                                    .addToBackStack("favorites")
                                    .add(R.id.container_fragment, commonWebView).commit();
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));
                    } else if (shortcut_SectionList.get(pos).equalsIgnoreCase(mContext.getString(R.string.symptoms))) {
                        try {
                            String opening_symptomName = shortcut_TopicList.get(pos);
                            SymtomsSubTopicFragment symtomsSubTopicFragment = new SymtomsSubTopicFragment();
                            bundle = new Bundle();
                            bundle.putString("symptoms_name", shortcut_TopicList.get(pos));
                            bundle.putString("symptomsGroup_name", shortcut_ChapterList.get(pos));
                            bundle.putString("symptoms_id", url);
                            bundle.putString("topicName", shortcut_TopicList.get(pos));
                            symtomsSubTopicFragment.setArguments(bundle);

                            StorageUtil.getInstance(mContext.getApplicationContext()).setString("topicNameInS", opening_symptomName);
                            StorageUtil.getInstance(mContext.getApplicationContext()).setString("symtomGroupName", shortcut_ChapterList.get(pos));
                            StorageUtil.getInstance(mContext.getApplicationContext()).setString("symtopicid", url);
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment
                                    , symtomsSubTopicFragment, "SymptomsSubTopicFragment").addToBackStack("favorites"
                            ).commit();
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                        // The bundle is replaced inside the try, and fragmentName is the symptoms
                        // string rather than the chapter. onItemDismiss then finds the match
                        // through the section comparison.
                        bundle.putSerializable("fragmentName", mContext.getString(R.string.symptoms));
                    } else {

                        // Fallback for every other label: the entry is treated as a medical topic
                        // and opened by name only.
                        recyclerAdapterStore.setString("HomeRecycleFav", "Favorites");
                        recyclerAdapterStore.setString("HomeFav", "HomeFav");
                        recyclerAdapterStore.setString("Home", "HomePage");
                        TopicsFragment topicsFragment = new TopicsFragment();
                        bundle = new Bundle();
                        bundle.putString("topicName", shortcut_TopicList.get(pos));
                        topicsFragment.setArguments(bundle);
                        // The topic name is also saved to storage under "topicName", next to the
                        // fragment argument.
                        StorageUtil.getInstance(mContext.getApplicationContext()).setString("topicName", shortcut_TopicList.get(pos));
                        try {
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment
                                    , topicsFragment, "TopicFragment").addToBackStack("favorites").commit();
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }

                        bundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));
                    }

                    try {
                        // Hands over the last navigation's bundle. onItemDismiss reads it back to
                        // decide whether the pending next entry was deleted.
                        FavoritesFragment.setNextBundle(bundle);

                    } catch (Exception e) {
                        Log.w("EXCEPTION", e);
                    }

                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }
        });

        // Touching a pinned row starts a drag at once through mDragStartListener. Unpinned rows
        // never start one. Returning false lets the event continue, so clicks on the row still
        // work.
        holder.mLlShortCuts.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pos = holder.getAdapterPosition();
                int pinnedCount = recyclerAdapterStore.getInt("pinnedCount");
                if (pos < pinnedCount) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                }
                return false;
            }
        });

        // Toggles the pin. Pinning rotates the entry to index 0; unpinning moves it to the last
        // index. All four lists are rewritten so their alignment is kept.
        holder.pinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pos = holder.getAdapterPosition();
                    int pinnedCount = recyclerAdapterStore.getInt("pinnedCount");
                    // pos + 1 > pinnedCount is the same as pos >= pinnedCount, meaning the tapped
                    // row is currently unpinned.
                    if (pos + 1 > pinnedCount) {
                        // Pin: move the item to the top of every list
                        if (pos >= 0) {
                            // The count is raised before the lists are rearranged, so the moved
                            // entry at index 0 falls inside the pinned range.
                            recyclerAdapterStore.setInt("pinnedCount", pinnedCount + 1);
                            // Splits the list into chunks of pos + 1, so the first chunk ends with
                            // the tapped item. Rotating that chunk by 1 brings the tapped item to
                            // its front, and the entries after it follow unchanged. For [A,B,C,D]
                            // with pos 2, the chunks are [A,B,C],[D]; rotating gives [C,A,B], and
                            // the result is [C,A,B,D].
                            List<List<String>> itemUrl = Lists.partition(shortcut_UrlList, pos + 1);
                            List<String> list_new = new ArrayList<>();
                            Collections.rotate(itemUrl.get(0), 1);
                            list_new.addAll(itemUrl.get(0));
                            // When the tapped item is last, no entries follow it.
                            if (pos + 1 != shortcut_UrlList.size()) {
                                list_new.addAll(shortcut_UrlList.subList(pos + 1, shortcut_UrlList.size()));
                            }
                            // Storage receives list_new. The same ArrayList is then cleared and
                            // reused to build the next list.
                            recyclerAdapterStore.putListString("medicalTopicUrl_shortcuts", list_new);
                            list_new.clear();

                            List<List<String>> itemTopic = Lists.partition(shortcut_TopicList, pos + 1);
                            Collections.rotate(itemTopic.get(0), 1);
                            list_new.addAll(itemTopic.get(0));

                            // The topic list additionally checks that a second chunk exists before
                            // reading the entries after the tapped one.
                            if (itemTopic.size() > 1) {
                                if (pos + 1 != shortcut_UrlList.size()) {
                                    list_new.addAll(shortcut_TopicList.subList(pos + 1, shortcut_TopicList.size()));
                                }
                            }

                            recyclerAdapterStore.putListString("medicalTopicName_shortcuts", list_new);
                            list_new.clear();

                            List<List<String>> itemSection = Lists.partition(shortcut_SectionList, pos + 1);
                            Collections.rotate(itemSection.get(0), 1);
                            list_new.addAll(itemSection.get(0));

                            if (pos + 1 != shortcut_UrlList.size()) {
                                list_new.addAll(shortcut_SectionList.subList(pos + 1, shortcut_SectionList.size()));
                            }
                            recyclerAdapterStore.putListString("medicalSectionName_shortcuts", list_new);
                            list_new.clear();

                            List<List<String>> itemChapter = Lists.partition(shortcut_ChapterList, pos + 1);
                            Collections.rotate(itemChapter.get(0), 1);
                            list_new.addAll(itemChapter.get(0));
                            if (pos + 1 != shortcut_UrlList.size()) {
                                list_new.addAll(shortcut_ChapterList.subList(pos + 1, shortcut_ChapterList.size()));
                            }
                            recyclerAdapterStore.putListString("medicalChapterName_shortcuts", list_new);
                            list_new.clear();

                            // Redraws all rows so that pin styling follows the new order.
                            notifyDataSetChanged();
                            notifyItemMoved(pos, 0);

                            // Updates the tapped holder immediately, without waiting for a rebind.
                            holder.pinIcon.setImageResource(R.drawable.pin_active);
                            holder.textView1.setTextColor(Color.parseColor("#0076a3"));
                        }
                    } else {
                        // Unpin: move the item to the end of every list
                        recyclerAdapterStore.setInt("pinnedCount", pinnedCount - 1);
                        // For pos > 0, the list is split into a prefix [0, pos) and a tail [pos,
                        // size). Rotating the tail by -1 sends the tapped item to the end. For
                        // [A,B,C,D] with pos 1: prefix [A], tail [B,C,D] becomes [C,D,B], giving
                        // [A,C,D,B].
                        if (pos > 0) {
                            List<String> prevUrlItem = shortcut_UrlList.subList(0, pos);
                            // The chapter list's size is the common length used to cut the tail of
                            // every list.
                            List<String> selectedUrlItem = shortcut_UrlList.subList(pos, shortcut_ChapterList.size());

                            List<String> list_url = new ArrayList<>();
                            Collections.rotate(selectedUrlItem, -1);
                            list_url.addAll(prevUrlItem);
                            list_url.addAll(selectedUrlItem);
                            // The field is replaced with the rebuilt list, which is also what gets
                            // persisted.
                            shortcut_UrlList = list_url;

                            recyclerAdapterStore.putListString("medicalTopicUrl_shortcuts", list_url);

                            List<String> prevTopicItem = shortcut_TopicList.subList(0, pos);
                            List<String> selectedTopicItem = shortcut_TopicList.subList(pos, shortcut_ChapterList.size());

                            List<String> list_topic = new ArrayList<>();
                            Collections.rotate(selectedTopicItem, -1);
                            list_topic.addAll(prevTopicItem);
                            list_topic.addAll(selectedTopicItem);
                            shortcut_TopicList = list_topic;
                            recyclerAdapterStore.putListString("medicalTopicName_shortcuts", list_topic);

                            List<String> prevSectionItem = shortcut_SectionList.subList(0, pos);
                            List<String> selectedSectionItem = shortcut_SectionList.subList(pos, shortcut_ChapterList.size());

                            List<String> list_Section = new ArrayList<>();
                            Collections.rotate(selectedSectionItem, -1);
                            list_Section.addAll(prevSectionItem);
                            list_Section.addAll(selectedSectionItem);
                            shortcut_SectionList = list_Section;
                            recyclerAdapterStore.putListString("medicalSectionName_shortcuts", list_Section);

                            List<String> prevChapterItem = shortcut_ChapterList.subList(0, pos);

                            List<String> selectedChapterItem = shortcut_ChapterList.subList(pos, shortcut_ChapterList.size());

                            List<String> list_Chapter = new ArrayList<>();
                            Collections.rotate(selectedChapterItem, -1);
                            list_Chapter.addAll(prevChapterItem);
                            list_Chapter.addAll(selectedChapterItem);
                            shortcut_ChapterList = list_Chapter;
                            recyclerAdapterStore.putListString("medicalChapterName_shortcuts", list_Chapter);

                        } else {
                            Collections.rotate(shortcut_UrlList, -1);
                            recyclerAdapterStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);

                            Collections.rotate(shortcut_TopicList, -1);
                            recyclerAdapterStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);

                            Collections.rotate(shortcut_SectionList, -1);
                            recyclerAdapterStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);

                            Collections.rotate(shortcut_ChapterList, -1);
                            recyclerAdapterStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                        }
                        // Refreshes all rows, then reports the move to the last index.
                        notifyDataSetChanged();
                        notifyItemMoved(pos, shortcut_TopicList.size() - 1);
                        holder.pinIcon.setImageResource(R.drawable.pin_inactive);
                        holder.textView1.setTextColor(Color.parseColor("#727577"));
                    }

                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }
        });
    }

    /**
     * Called when a row is swiped away. It asks for confirmation in a dialog that cannot be
     * cancelled by tapping outside. Choosing No calls notifyDataSetChanged, which redraws the
     * swiped row in place.
     */
    @Override
    public void onItemDismiss(int position) {

        new AlertDialog.Builder(mContext, R.style.AlertDialogTheme).setCancelable(false)
                .setMessage(R.string.wouldYouLikeToDeleteShortcut)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            // On Yes, clears related state, removes the entry from all four lists and persists
            // them.
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // If the pending next bundle names this row's chapter or section, it is
                    // cleared and the owning screen's next button is hidden, so it no longer
                    // points at a deleted shortcut.
                    if (FavoritesFragment.getNextBundle() != null && FavoritesFragment.getNextBundle().containsKey("fragmentName")) {
                        String fragName = FavoritesFragment.getNextBundle().getString("fragmentName");
                        if (fragName != null) {
                            if (fragName.equals(shortcut_ChapterList.get(position))
                                    || (fragName.equals(shortcut_SectionList.get(position)))) {
                                FavoritesFragment.setNextBundle(null);
                                favFragm.ivBmNext.setVisibility(View.GONE);
                            }

                        }
                    }

                    // Deleting a pinned row shrinks the pinned range. With pinnedCount 3, deleting
                    // position 1 leaves 2, while deleting position 5 leaves 3.
                    int pinnedCount = recyclerAdapterStore.getInt("pinnedCount");
                    if (pinnedCount > position)
                        recyclerAdapterStore.setInt("pinnedCount", pinnedCount - 1);

                    // Three stored favorite slots. A slot is set to null when its name equals the
                    // topic of the swiped row.
                    Favorite1Items favItem1 = (Favorite1Items) recyclerAdapterStore.getObject("Favorite1", Favorite1Items.class);
                    Favorite1Items favItem2 = (Favorite1Items) recyclerAdapterStore.getObject("Favorite2", Favorite1Items.class);
                    Favorite1Items favItem3 = (Favorite1Items) recyclerAdapterStore.getObject("Favorite3", Favorite1Items.class);

                    if (favItem1.getName() != null && (favItem1.getName().equals(shortcut_TopicList.get(position)))) {
                        recyclerAdapterStore.putObject("Favorite1", null);
                    }
                    if (favItem2.getName() != null && (favItem2.getName().equals(shortcut_TopicList.get(position)))) {
                        recyclerAdapterStore.putObject("Favorite2", null);
                    }
                    if (favItem3.getName() != null && (favItem3.getName().equals(shortcut_TopicList.get(position)))) {
                        recyclerAdapterStore.putObject("Favorite3", null);
                    }

                    // The same index is removed from each list so they stay aligned, and all four
                    // are persisted afterwards.
                    shortcut_TopicList.remove(position);
                    shortcut_UrlList.remove(position);
                    shortcut_SectionList.remove(position);
                    shortcut_ChapterList.remove(position);
                    recyclerAdapterStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                    recyclerAdapterStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                    recyclerAdapterStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                    recyclerAdapterStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);

                    // notifyDataSetChanged is called after the catch, so the list is redrawn even
                    // if a step above failed.
                    notifyItemRemoved(position);
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
                notifyDataSetChanged();
                dialog.dismiss();
            }
        })
                .show();
    }

    /**
     * Called repeatedly by the touch helper while a pinned row is dragged. It swaps the two
     * positions in all four lists and persists them.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        try {
            int pinnedCount = recyclerAdapterStore.getInt("pinnedCount");
            // Only pinned items can be reordered
            if (fromPosition < pinnedCount && toPosition < pinnedCount) {
                Collections.swap(shortcut_TopicList, fromPosition, toPosition);
                Collections.swap(shortcut_UrlList, fromPosition, toPosition);
                Collections.swap(shortcut_SectionList, fromPosition, toPosition);
                Collections.swap(shortcut_ChapterList, fromPosition, toPosition);

                recyclerAdapterStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                recyclerAdapterStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                recyclerAdapterStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                recyclerAdapterStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                notifyItemMoved(fromPosition, toPosition);
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        // Returns true even when the move was ignored or failed.
        return true;
    }

    @Override
    public int getItemCount() {
        // Row count comes from the topic list, so the other three lists must be at least as long.
        return shortcut_TopicList.size();
    }

    /**
     * Holds one row's views. Through ItemTouchHelperViewHolder it is told when a drag picks the
     * row up or lets it go.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {


        final TextView textView1;
        final TextView textView2;
        final TextView textView3;
        final TextView textView4;
        final ImageView pinIcon;
        final ImageView favorite_icon;
        /**
         * The outer row layout; the touch listener that starts drags is attached here.
         */
        public final LinearLayout mLlShortCuts;
        /**
         * The inner topic area; the click listener that opens content is attached here.
         */
        public final LinearLayout mLlTopic;

        ItemViewHolder(View itemView) {
            super(itemView);
            mLlShortCuts = (LinearLayout) itemView.findViewById(R.id.mLlShortCuts);
            mLlTopic = (LinearLayout) itemView.findViewById(R.id.mLlTopic);
            textView1 = itemView.findViewById(R.id.mFavoriteTopicName);
            textView2 = itemView.findViewById(R.id.mFavouriteSectionName);
            textView3 = itemView.findViewById(R.id.mFavouriteChapterName);
            textView4 = itemView.findViewById(R.id.mFavoriteHiphan);
            pinIcon = itemView.findViewById(R.id.mpin);
            favorite_icon = itemView.findViewById(R.id.mFavorite_icon);

        }

        /**
         * Sets a white background while the row is dragged.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.WHITE);
        }

        /**
         * Leaves the row's background unchanged when the drag ends.
         */
        @Override
        public void onItemClear() {
        }
    }

}
