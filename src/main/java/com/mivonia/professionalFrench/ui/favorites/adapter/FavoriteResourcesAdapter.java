/*
 * Shows a list of favorited resources, each a name and a category, in a RecyclerView, and handles
 * taps and swipes on each row. Each favorite is held at the same index in three parallel lists:
 * names, URLs and categories. Tapping a row opens a detail fragment picked by its category.
 * Tapping the row's icon adds the item to, or removes it from, four parallel shortcut lists saved
 * in StorageUtil. A confirmed swipe removes the item from the favorite lists, the shortcut lists
 * and the Favorite1–3 slots. The bind and click code all read and write the `position` field and
 * the static bundle on FavResourcesFragment.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.ui.favorites.FavResourcesFragment;
import com.mivonia.professionalFrench.ui.favorites.FavoriteMedicalWebViewFragment;
import com.mivonia.professionalFrench.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalFrench.ui.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalFrench.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalFrench.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceImageDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceTableDetail;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.util.List;

/**
 * Acts as the ItemTouchHelperAdapter for the list: moves are refused and swipe dismissals go
 * through a confirmation dialog.
 */
public class FavoriteResourcesAdapter extends RecyclerView.Adapter<FavoriteResourcesAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Used for string lookups, the fragment manager that opens detail screens, and the dismiss
     * dialog.
     */
    private Activity mContext;
    /**
     * itemList, urlList and categoryList are parallel: index i in each describes the same
     * favorite. Every removal must hit all three at the same index, and getItemCount relies on
     * their lengths matching.
     */
    private List<String> itemList;
    private List<String> urlList;
    private List<String> categoryList;
    /**
     * Storage holding the shortcut lists, the favorite lists, "pinnedCount", "visited", "HomeFav"
     * and the Favorite1–3 objects.
     */
    private StorageUtil favResAdapterStore;
    /**
     * Four parallel shortcut lists, aligned by index: topic name, URL, section and chapter. They
     * are loaded in the constructor and reloaded on each icon tap (the names also after a
     * deletion), so other code can change storage without these fields seeing it until the next
     * reload.
     */
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
    /**
     * Shared by onBindViewHolder and both click listeners and overwritten on each bind. Each
     * listener reads it again from its holder before use, so a value set by a later bind is never
     * used.
     */
    private int position;
    /**
     * When true, the pin icon stays visible and rows get no click listeners from this adapter.
     */
    private boolean pin;
    private FavResourcesFragment favResourcesFragment;

    /**
     * Keeps the given lists as they are, without copying, and removes from them directly in
     * onItemDismiss. It also takes a first snapshot of the shortcut lists so bind can choose icons
     * without reading storage for each row.
     */
    public FavoriteResourcesAdapter(Activity context, FavResourcesFragment favResourcesFragment, List<String> itemNameList, List<String> itemUrlList, List<String> itemCategoryList, boolean pin) {

        this.favResourcesFragment = favResourcesFragment;
        this.itemList = itemNameList;
        this.urlList = itemUrlList;
        this.categoryList = itemCategoryList;
        this.mContext = context;
        this.pin = pin;

        // The application context is passed to getInstance, so the storage helper does not keep a
        // reference to this Activity.
        favResAdapterStore = StorageUtil.getInstance(mContext.getApplicationContext());

        shortcut_TopicList = favResAdapterStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = favResAdapterStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = favResAdapterStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = favResAdapterStore.getListString("medicalChapterName_shortcuts");

    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_resource_item_row, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, @SuppressLint("RecyclerView") int i) {

        // Uses the holder's adapter position rather than the bound index i, and stores it in the
        // shared field.
        position = holder.getAdapterPosition();

        if (!pin) {
            // hide the pin icon when pinning is off
            holder.mpin.setVisibility(View.GONE);
        }

        // If the lists differ in length, get throws IndexOutOfBoundsException here. It is logged,
        // setText is never called, and a recycled holder keeps whatever text it showed before.
        try {
            String itemName = itemList.get(position);
            holder.mTopicName.setText(Html.fromHtml(itemName));
            String category = categoryList.get(position);
            // Audio categories are stored as "label/description". Only the part before the first
            // slash is shown: "<audio label>/Cardiac" displays "<audio label>", and the click
            // handler passes "Cardiac" on as the description.
            if (category.contains(mContext.getString(R.string.audio)) && category.contains("/")) {
                category = category.substring(0, category.indexOf("/"));
            }
            holder.mCategoryname.setText(category);
        } catch (Exception exception) {
            Log.w("EXCEPTION", exception);
        }

        // Matching is by name only, so two favorites with the same name show the same shortcut
        // state. The check uses the snapshot field, not fresh storage.
        if (shortcut_TopicList.contains(itemList.get(position))) {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
        } else {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
        }

        // Listeners are attached only when pin is false, so rows in pin mode do nothing on tap
        // from this adapter.
        if (!pin) {

            // redirect to fragment section by each resource
            holder.mLlTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Read again because removals since the bind may have shifted this row's
                        // index.
                        position = holder.getAdapterPosition();

                        //store in shared preference
                        int visited = holder.getAdapterPosition();
                        favResAdapterStore.setInt("visited", visited);

                        String urlBundle = urlList.get(position);
                        Bundle bundle = new Bundle();
                        // Categories are compared with localized strings, in order. Audio uses
                        // contains, so it is tested after the exact matches. Any category that
                        // matches nothing falls through to the medical web view.
                        if (categoryList.get(position).equals(mContext.getString(R.string.images)) || categoryList.get(position).equals(mContext.getString(R.string.figures))) {
                            // Each branch writes a "HomeFav" marker naming the kind of resource
                            // that was opened.
                            favResAdapterStore.setString("HomeFav", "ImageFavorite");

                            if (categoryList.get(position).equals(mContext.getString(R.string.images)))
                                bundle.putString("Clicked", "ImagesClicked");
                            else if (categoryList.get(position).equals(mContext.getString(R.string.figures)))
                                bundle.putString("Clicked", "FiguresClicked");

                            bundle.putSerializable("mediaResponse", urlBundle);
                            bundle.putString("figure_name", itemList.get(position));
                            bundle.putString("type", categoryList.get(position));
                            bundle.putString("next", "ResourceImageDetail");
                            // The tag receives the bundle saved by the previous click, because
                            // setBundle below runs only after the fragment is launched.
                            view.setTag(FavResourcesFragment.getBundle());
                            ResourceImageDetail resourceImageDetail = new ResourceImageDetail();
                            resourceImageDetail.setArguments(bundle);
                            // add keeps the favorites fragment underneath the detail screen, and
                            // the "favoriteResourceFragment" back-stack entry lets Back return to
                            // it.
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, resourceImageDetail).addToBackStack("favoriteResourceFragment").commit();
                        } else if (categoryList.get(position).equals(mContext.getString(R.string.tables))) {

                            favResAdapterStore.setString("HomeFav", "TableFavorite");
                            ResourceTableDetail resourceTableDetail = new ResourceTableDetail();
                            // The table detail gets the item name as mediaResponse and the same
                            // URL under both "topicId" and "url".
                            bundle.putString("mediaResponse", itemList.get(position));
                            bundle.putString("topicId", urlList.get(position));
                            bundle.putString("url", urlList.get(position));
                            bundle.putString("next", "Tables");
                            resourceTableDetail.setArguments(bundle);
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, resourceTableDetail).addToBackStack("favoriteResourceFragment").commit();
                        } else if (categoryList.get(position).equals(mContext.getString(R.string.quizzes))) {

                            favResAdapterStore.setString("HomeFav", "QuizzesFavorite");
                            QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                            bundle.putString("quiz_res", urlBundle);
                            bundle.putString("quiz_name", itemList.get(position));
                            bundle.putString("next", "QuizzesCaseStudies");
                            quizzesQuestionFragment.setArguments(bundle);
                            mContext.getFragmentManager().beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, quizzesQuestionFragment, "QuizzesQuestionFragment").commit();
                        } else if (categoryList.get(position).equals("3D Models")) {

                            favResAdapterStore.setString("HomeFav", "3DModelFavorite");
                            Resource3DModelDetail resource3DModelDetail = new Resource3DModelDetail();
                            bundle.putString("3DModelResponse", urlBundle);
                            bundle.putString("3DModel_name", itemList.get(position));
                            bundle.putString("next", "Res3DModel");
                            resource3DModelDetail.setArguments(bundle);
                            try {
                                mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, resource3DModelDetail).addToBackStack("favoriteResourceFragment").commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (categoryList.get(position).equals(mContext.getString(R.string.labvalues))) {
                            favResAdapterStore.setString("HomeFav", "NormalLabValuesFavorite");
                            LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                            bundle.putString("labValuesResponse", urlBundle);
                            bundle.putString("lab_name", itemList.get(position));
                            bundle.putString("next", "Normal Lab Values");
                            labValuesDetailFragment.setArguments(bundle);
                            try {
                                mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, labValuesDetailFragment).addToBackStack("favoriteResourceFragment").commit();
                            } catch (Exception exception) {
                                Log.w("EXCEPTION", exception);
                            }
                        } else if (categoryList.get(position).equals(mContext.getString(R.string.abbreviations))) {
                            favResAdapterStore.setString("HomeFav", "AbbreviationFavorite");
                            // Abbreviations load a local HTML file under the app's files
                            // directory. Sharing is off here, while the conversion-table branch
                            // below turns it on.
                            File resourceFolder = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                            String commonFilePath = new File(resourceFolder.getAbsolutePath(), "abbreviations.html").getAbsolutePath();
                            bundle.putBoolean("isshareIconEnable", false);
                            bundle.putString("parent", mContext.getString(R.string.abbreviations));
                            bundle.putString("commonUrl", commonFilePath);
                            bundle.putString("next", "Abbreviations");
                            CommonWebView commonWebView = new CommonWebView();
                            commonWebView.setArguments(bundle);
                            try {
                                mContext.getFragmentManager().beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, commonWebView, "AbbrevationsFragment").commit();
                            } catch (Exception exception) {
                                Log.w("EXCEPTION", exception);
                            }
                        } else if (categoryList.get(position).equals(mContext.getString(R.string.conversion))) {
                            favResAdapterStore.setString("HomeFav", "ConversionTableFavorite");
                            File resourceFolder = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                            String commonFilePath = new File(resourceFolder.getAbsolutePath(), "ctable.html").getAbsolutePath();
                            bundle.putBoolean("isshareIconEnable", true);
                            bundle.putString("parent", mContext.getString(R.string.conversion));
                            bundle.putString("commonUrl", commonFilePath);
                            bundle.putString("next", "Conversion Tables");
                            CommonWebView commonWebView = new CommonWebView();
                            commonWebView.setArguments(bundle);
                            try {
                                mContext.getFragmentManager().beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, commonWebView).commit();
                            } catch (Exception exception) {
                                Log.w("EXCEPTION", exception);
                            }
                        } else if (categoryList.get(position).contains(mContext.getString(R.string.audio))) {
                            try {
                                favResAdapterStore.setString("HomeFav", "AudioFavorite");
                                // Replaces the bundle made above, which had nothing in it yet, so
                                // the audio arguments start from an empty bundle.
                                bundle = new Bundle();
                                bundle.putString("audioName", itemList.get(position));
                                bundle.putString("audioPath", urlList.get(position));
                                bundle.putString("next", "Audios");

                                // Takes everything after the first slash: "A/B/C" becomes "B/C". A
                                // category with no slash is passed through whole.
                                String description = categoryList.get(position);
                                if (description.contains("/")) {
                                    description = description.substring(description.indexOf("/") + 1, description.length());
                                }
                                bundle.putString("description", description);

                                ResourceAudioDetailFragment resourceAudioDetailFragment = new ResourceAudioDetailFragment();
                                resourceAudioDetailFragment.setArguments(bundle);
                                mContext.getFragmentManager().beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, resourceAudioDetailFragment).commit();
                            } catch (Exception exception) {
                                Log.w("EXCEPTION", exception);
                            }
                        } else {
                            bundle.putString("medical_favorite_url", urlBundle);
                            bundle.putString("page_name", itemList.get(position));
                            bundle.putString("next", "FavoriteMedicalWebViewFragment");
                            view.setTag(FavResourcesFragment.getBundle());
                            FavoriteMedicalWebViewFragment favoriteMedicalWebViewFragment = new FavoriteMedicalWebViewFragment();
                            favoriteMedicalWebViewFragment.setArguments(bundle);
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, favoriteMedicalWebViewFragment, "FavoriteMedicalWebViewFragment").addToBackStack("favoriteResourceFragment").commit();
                        }
                        // Saves this click's bundle statically for FavResourcesFragment. In
                        // branches whose commit has its own try, a failed commit is only logged
                        // and this line still runs.
                        FavResourcesFragment.setBundle(bundle);
                    } catch (Exception exception) {
                        Log.w("EXCEPTION", exception);
                    }
                }
            });

            // Toggles the tapped item in the shortcut lists and saves all four lists afterwards.
            holder.mfavoriteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    position = holder.getAdapterPosition();

                    // Reloads from storage before editing, so changes made elsewhere are kept.
                    // This also refreshes the fields that bind reads.
                    shortcut_TopicList = favResAdapterStore.getListString("medicalTopicName_shortcuts");
                    shortcut_UrlList = favResAdapterStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_SectionList = favResAdapterStore.getListString("medicalSectionName_shortcuts");
                    shortcut_ChapterList = favResAdapterStore.getListString("medicalChapterName_shortcuts");

                    // Entries below index pinnedCount are counted by this stored value, so
                    // removing one of them has to lower it.
                    int pinnedCount = favResAdapterStore.getInt("pinnedCount");

                    try {
                        // Adding appends to the end of all four lists: name, URL, the "resources"
                        // string as section, and the category as chapter, which keeps them
                        // aligned.
                        if (!shortcut_TopicList.contains(itemList.get(position))) {
                            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
                            shortcut_TopicList.add(itemList.get(position));
                            shortcut_UrlList.add(urlList.get(position));
                            shortcut_SectionList.add(mContext.getString(R.string.resources));
                            shortcut_ChapterList.add(categoryList.get(position));
                        } else {
                            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
                            try {
                                // Example: with pinnedCount 3, removing index 1 stores 2, while
                                // removing index 5 leaves it at 3.
                                int index = shortcut_TopicList.indexOf(itemList.get(position));
                                if (index < pinnedCount) {
                                    favResAdapterStore.setInt("pinnedCount", pinnedCount - 1);
                                }
                                // If the name is not in the list, index is -1 and remove throws.
                                // The inner catch logs it and the unchanged lists are still
                                // written back below.
                                shortcut_TopicList.remove(index);
                                shortcut_UrlList.remove(index);
                                shortcut_SectionList.remove(index);
                                shortcut_ChapterList.remove(index);
                            } catch (Exception exception) {
                                Log.w("EXCEPTION", exception);
                            }

                        }

                        // All four lists are saved after either branch, so stored index alignment
                        // is kept.
                        favResAdapterStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                        favResAdapterStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                        favResAdapterStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                        favResAdapterStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                    } catch (Exception exception) {
                        Log.w("EXCEPTION", exception);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from itemList alone; the other two lists are expected to be the same
        // length.
        return itemList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false rejects every drag move, so the order never changes.
        return false;
    }

    /**
     * Called after a swipe, when the row already looks removed. Choosing No calls
     * notifyDataSetChanged so the row is drawn again. The dialog cannot be cancelled, so one of
     * the two buttons must be chosen.
     */
    @Override
    public void onItemDismiss(final int loc) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
        alertDialogBuilder
                .setCancelable(false)
                .setMessage(R.string.wouldYouLikeToDeleteFav)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // When loc is out of range, nothing is removed and the list is only
                        // refreshed.
                        if (itemList.size() != 0 && loc < itemList.size()) {
                            // The home slots and shortcuts naming the deleted item are cleared from
                            // storage as it stands now; bind reads the shortcut names again.
                            TopicsFragment.removeFromHomeAndShortcuts(favResAdapterStore, itemList.get(loc));
                            shortcut_TopicList = favResAdapterStore.getListString("medicalTopicName_shortcuts");

                            // Removes the same index from all three lists, then saves them under
                            // the "_fav" keys so stored order matches the adapter.
                            urlList.remove(loc);
                            itemList.remove(loc);
                            categoryList.remove(loc);

                            favResAdapterStore.putListString("resourceTopicUrl_fav", urlList);
                            favResAdapterStore.putListString("resourceTopicName_fav", itemList);
                            favResAdapterStore.putListString("resourceCategoryName_fav", categoryList);
                        }

                        notifyDataSetChanged();
                        dialog.dismiss();

                        // Passes the new favorite count to HomeActivity.
                        HomeActivity.setCountValue(itemList.size());

                        // Compares indexes, not items. Example: with visited 2, deleting row 2
                        // clears the bundle and hides the next control, but deleting row 0 does
                        // not, and the stored index is lowered to 1 to follow the opened item.
                        int visit = favResAdapterStore.getInt("visited");
                        if (loc == visit) {
                            FavResourcesFragment.setBundle(null);
                            favResourcesFragment.mFavResourcesNext.setVisibility(View.GONE);
                        } else if (loc < visit) {
                            favResAdapterStore.setInt("visited", visit - 1);
                        }
                    }
                }).show();
    }

    /**
     * Looks up the row's views once so rebinding does not call findViewById again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private TextView mTopicName, mCategoryname;
        private ImageView mfavoriteicon, mpin;
        public LinearLayout mLlShortCuts, mLlTopic;

        ItemViewHolder(View itemView) {
            super(itemView);
            mTopicName = itemView.findViewById(R.id.mFavoriteTopicName);
            mCategoryname = itemView.findViewById(R.id.mFavouriteCategoryName);
            mfavoriteicon = itemView.findViewById(R.id.mFavorite_icon);
            mpin = itemView.findViewById(R.id.mpin);
            mLlShortCuts = itemView.findViewById(R.id.mLlShortCuts);
            mLlTopic = itemView.findViewById(R.id.mLlTopic);
        }

        @Override
        public void onItemSelected() {
            // Sets a white background on selection. onItemClear does nothing, so the background
            // stays white after the drag or swipe ends.
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {
        }
    }
}
