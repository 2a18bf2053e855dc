/*
 * Shows the user's saved medical topic favorites as RecyclerView rows, each built from four
 * parallel lists (topic, url, section, chapter) that share one index. Tapping a row opens either a
 * symptoms subtopic fragment or a topics fragment, chosen by the row's section, and records
 * navigation state in StorageUtil. Tapping the shortcut icon adds or removes the topic in four
 * parallel shortcut lists kept in StorageUtil, and lowers a stored pinned count when a pinned
 * entry is removed. A swipe dismissal asks for confirmation, then removes the row from the
 * favorites lists, the shortcut lists and the three Favorite slots, and saves them back.
 */
package com.mivonia.professionalFrench.ui.favorites.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.ui.favorites.FavMedicaltopicsFragment;
import com.mivonia.professionalFrench.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalFrench.ui.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.resources.SymtomsSubTopicFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.List;

/**
 * Every add and remove touches all four favorite lists, or all four shortcut lists, at the same
 * index, so each group must stay the same length and aligned by index.
 */
public class FavoriteMedicalTopicsAdapter extends RecyclerView.Adapter<FavoriteMedicalTopicsAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private List<String> urlList;
    private List<String> itemList;
    private List<String> sectionList;
    private List<String> chapterList;
    private FavMedicaltopicsFragment favMedicaltopicsFragment;
    private Activity mContext;
    /**
     * Holds the adapter position last read in binding or in a click; the row click listener reads
     * it through the qualified name, so it is refreshed at the start of each click.
     */
    private int position;
    /**
     * The three Favorite slots are loaded from storage only inside the delete confirmation, where
     * they are compared with the removed topic's name.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    /**
     * Loaded from storage at construction and reloaded on every shortcut icon tap, so a toggle
     * starts from the stored state rather than this adapter's earlier copy.
     */
    private List<String> favTopAdapShortcutTopicList;
    private List<String> favTopAdapShortcutUrlList;
    private List<String> favTopAdapShortcutSectionList;
    private List<String> favTopAdapShortcutChapterList;
    private StorageUtil mStore;
    /**
     * When true, the pin icon keeps its layout visibility and no click listeners are attached, so
     * rows only display data.
     */
    private boolean pin;

    public FavoriteMedicalTopicsAdapter(Activity mContext, FavMedicaltopicsFragment favMedicaltopicsFragment, List<String> itemList, List<String> urlList, List<String> sectionList, List<String> chapterList, boolean pin) {
        this.favMedicaltopicsFragment = favMedicaltopicsFragment;
        this.itemList = itemList;
        this.urlList = urlList;
        this.sectionList = sectionList;
        this.chapterList = chapterList;
        this.mContext = mContext;
        this.pin = pin;
        // The shortcut names read here decide each row's icon in onBindViewHolder until a tap
        // reloads them.
        mStore = StorageUtil.getInstance(mContext.getApplicationContext());
        favTopAdapShortcutTopicList = mStore.getListString("medicalTopicName_shortcuts");
        favTopAdapShortcutUrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        favTopAdapShortcutSectionList = mStore.getListString("medicalSectionName_shortcuts");
        favTopAdapShortcutChapterList = mStore.getListString("medicalChapterName_shortcuts");
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourites_item_row, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int listPosition) {
        // Reads the holder's current adapter position into the field instead of using
        // listPosition.
        position = holder.getAdapterPosition();
        if (!pin) {
            holder.mpin.setVisibility(View.GONE);
        }
        String name = itemList.get(position);
        holder.mTopicName.setText(name);
        holder.mSectionName.setText(sectionList.get(position));
        holder.mChapterName.setText(chapterList.get(position));
        // Shortcut membership is checked by topic name, so two favorites with the same name share
        // one icon state.
        if (favTopAdapShortcutTopicList.contains(itemList.get(position))) {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
        } else {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
        }
        // Listeners are set again on every bind so they capture the current holder, and they are
        // attached only in non-pin mode.
        if (!pin && !itemList.isEmpty()) {
            holder.mLlShortCuts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read again at click time because rows may have been removed
                    // since this holder was bound.
                    position = holder.getAdapterPosition();
                    int position = holder.getAdapterPosition();
                    // Records the clicked row index so onItemDismiss can tell whether the deleted
                    // row is the one last opened.
                    mStore.setInt("visited", position);
                    mStore.setString("HomeFav", "MedicalTopicsFavorite");

                    // A case-insensitive match of the section with the localized symptoms string
                    // selects the symptoms fragment; every other section falls through to
                    // TopicsFragment.
                    if (sectionList.get(FavoriteMedicalTopicsAdapter.this.position).equalsIgnoreCase(mContext.getString(R.string.symptoms))) {
                        SymtomsSubTopicFragment medicalTopicsFragment = new SymtomsSubTopicFragment();
                        mStore.setString("NextFavorite", "Symptoms");
                        Bundle bundle = new Bundle();
                        bundle.putString("symptoms_name", itemList.get(FavoriteMedicalTopicsAdapter.this.position));
                        bundle.putString("symptomsGroup_name", chapterList.get(FavoriteMedicalTopicsAdapter.this.position));
                        bundle.putString("symptoms_id", urlList.get(FavoriteMedicalTopicsAdapter.this.position));
                        bundle.putString("topicName", itemList.get(FavoriteMedicalTopicsAdapter.this.position));
                        // The same bundle goes to FavMedicaltopicsFragment's static holder;
                        // onItemDismiss sets it back to null when the visited row is deleted.
                        FavMedicaltopicsFragment.setBundle(bundle);
                        medicalTopicsFragment.setArguments(bundle);
                        // The symptom name, group and id are also saved under separate storage
                        // keys alongside the bundle.
                        StorageUtil.getInstance(mContext.getApplicationContext()).setString(("topicNameInS"), itemList.get(FavoriteMedicalTopicsAdapter.this.position));
                        StorageUtil.getInstance(mContext.getApplicationContext()).setString(("symtomGroupName"), chapterList.get(FavoriteMedicalTopicsAdapter.this.position));
                        StorageUtil.getInstance(mContext.getApplicationContext()).setString(("symtopicid"), urlList.get(FavoriteMedicalTopicsAdapter.this.position));
                        try {
                            // The fragment is added over the container with a back stack entry, so
                            // Back returns to the favorites list; an exception from the commit is
                            // printed and the click ends.
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, medicalTopicsFragment, "TopicFragment").addToBackStack("favoriteMedicalFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Non-symptom topics open TopicsFragment with only the topic name in the
                        // bundle.
                        TopicsFragment medicalTopicsFragment = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("topicName", itemList.get(FavoriteMedicalTopicsAdapter.this.position));
                        FavMedicaltopicsFragment.setBundle(bundle);
                        medicalTopicsFragment.setArguments(bundle);
                        // The topic name is stored under both "topicName" and "topicId".
                        StorageUtil.getInstance(mContext.getApplicationContext()).setString(("topicName"), itemList.get(FavoriteMedicalTopicsAdapter.this.position));
                        StorageUtil.getInstance(mContext.getApplicationContext()).setString(("topicId"), itemList.get(FavoriteMedicalTopicsAdapter.this.position));
                        try {
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, medicalTopicsFragment, "TopicFragment").addToBackStack("favoriteMedicalFragment").commit();
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                    }

                }
            });
            holder.mfavoriteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position and all four shortcut lists are refreshed before toggling so the
                    // indices used below match stored data.
                    position = holder.getAdapterPosition();
                    favTopAdapShortcutTopicList = mStore.getListString("medicalTopicName_shortcuts");
                    favTopAdapShortcutUrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                    favTopAdapShortcutSectionList = mStore.getListString("medicalSectionName_shortcuts");
                    favTopAdapShortcutChapterList = mStore.getListString("medicalChapterName_shortcuts");
                    // Shortcuts at indices below pinnedCount count as pinned. For example, with
                    // pinnedCount 3, removing index 1 stores 2, while removing index 4 leaves 3.
                    int pinnedCount = mStore.getInt("pinnedCount");
                    if (!favTopAdapShortcutTopicList.contains(itemList.get(position))) {
                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
                        // A new shortcut is appended at the end of all four lists, after any
                        // pinned entries, and the icon switches to active before saving.
                        favTopAdapShortcutTopicList.add(itemList.get(position));
                        favTopAdapShortcutUrlList.add(urlList.get(position));
                        favTopAdapShortcutSectionList.add(sectionList.get(position));
                        favTopAdapShortcutChapterList.add(chapterList.get(position));
                    } else {
                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
                        try {
                            // The index found by name is removed from each of the four lists in
                            // turn; if the name is missing, the -1 index makes remove throw, the
                            // exception is logged and the lists are saved unchanged.
                            int index = favTopAdapShortcutTopicList.indexOf(itemList.get(position));
                            if (index != -1 && index < pinnedCount) {
                                mStore.setInt("pinnedCount", pinnedCount - 1);
                            }
                            favTopAdapShortcutTopicList.remove(index);
                            favTopAdapShortcutUrlList.remove(index);
                            favTopAdapShortcutSectionList.remove(index);
                            favTopAdapShortcutChapterList.remove(index);
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                    }
                    // All four shortcut lists are written back after either branch.
                    mStore.putListString("medicalTopicUrl_shortcuts", favTopAdapShortcutUrlList);
                    mStore.putListString("medicalTopicName_shortcuts", favTopAdapShortcutTopicList);
                    mStore.putListString("medicalSectionName_shortcuts", favTopAdapShortcutSectionList);
                    mStore.putListString("medicalChapterName_shortcuts", favTopAdapShortcutChapterList);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from itemList alone; the other three lists are read at the same
        // positions.
        return itemList.size();
    }

    /**
     * Runs after a swipe. Choosing No calls notifyDataSetChanged so the swiped row is redrawn in
     * place, and the lists stay unchanged.
     */
    @Override
    public void onItemDismiss(final int loc) {
        new AlertDialog.Builder(mContext, R.style.AlertDialogTheme).setCancelable(false)
                .setMessage(R.string.wouldYouLikeToDeleteFav)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The three Favorite slots are loaded fresh so they can be compared with
                        // the topic being deleted.
                        favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                        favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                        favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                        try {
                            // The shortcut search runs only when loc is within itemList and
                            // shortcuts exist; a topic found there is removed from all four
                            // shortcut lists, which are then saved.
                            if (loc < itemList.size() && !favTopAdapShortcutTopicList.isEmpty()) {
                                int shortcutIndex = favTopAdapShortcutTopicList.indexOf(itemList.get(loc));
                                int pinnedCount = mStore.getInt("pinnedCount");
                                if (shortcutIndex != -1) {
                                    if (shortcutIndex < pinnedCount) {
                                        mStore.setInt("pinnedCount", pinnedCount - 1);
                                    }
                                    favTopAdapShortcutTopicList.remove(shortcutIndex);
                                    favTopAdapShortcutUrlList.remove(shortcutIndex);
                                    favTopAdapShortcutSectionList.remove(shortcutIndex);
                                    favTopAdapShortcutChapterList.remove(shortcutIndex);
                                    mStore.putListString("medicalTopicUrl_shortcuts", favTopAdapShortcutUrlList);
                                    mStore.putListString("medicalTopicName_shortcuts", favTopAdapShortcutTopicList);
                                    mStore.putListString("medicalSectionName_shortcuts", favTopAdapShortcutSectionList);
                                    mStore.putListString("medicalChapterName_shortcuts", favTopAdapShortcutChapterList);
                                }
                            }
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                        // Any Favorite slot whose name equals the deleted topic is cleared by
                        // storing null under its key.
                        if (!itemList.isEmpty() && loc < itemList.size()) {
                            if (favorite1.getName() != null && favorite1.getName().equals(itemList.get(loc))) {
                                mStore.putObject("Favorite1", null);
                            }
                            if (favorite2.getName() != null && favorite2.getName().equals(itemList.get(loc))) {
                                mStore.putObject("Favorite2", null);
                            }
                            if (favorite3.getName() != null && favorite3.getName().equals(itemList.get(loc))) {
                                mStore.putObject("Favorite3", null);
                            }
                            // The same index is removed from all four favorite lists, which are
                            // then persisted under the "_fav" keys even when loc was out of range.
                            urlList.remove(loc);
                            itemList.remove(loc);
                            sectionList.remove(loc);
                            chapterList.remove(loc);
                        }
                        mStore.putListString("medicalTopicUrl_fav", urlList);
                        mStore.putListString("medicalTopicName_fav", itemList);
                        mStore.putListString("medicalSectionName_fav", sectionList);
                        mStore.putListString("medicalChapterName_fav", chapterList);
                        notifyDataSetChanged();
                        dialog.dismiss();
                        // HomeActivity receives the new favorites count after the list is redrawn.
                        HomeActivity.setCountValue(itemList.size());
                        int visited = mStore.getInt("visited");
                        // Compares index values only. For example, if row 2 was last opened and
                        // row 2 is deleted, the stored bundle is cleared and the fragment's next
                        // button is hidden.
                        if (loc == visited) {
                            FavMedicaltopicsFragment.setBundle(null);
                            favMedicaltopicsFragment.mFavMedicalTopicsIvBmNext.setVisibility(View.GONE);
                        } else if (loc < visited) {
                            // Rows below the deleted one move up by one, so the stored index follows.
                            mStore.setInt("visited", visited - 1);
                        }
                    }
                }).show();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returns false and never changes the lists, so rows keep their order.
        return false;
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets text, icons
     * and listeners.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private TextView mTopicName;
        private TextView mSectionName;
        private TextView mChapterName;
        private ImageView mfavoriteicon;
        private ImageView mpin;
        LinearLayout mLlShortCuts;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mTopicName = itemView.findViewById(R.id.mFavoriteTopicName);
            this.mChapterName = itemView.findViewById(R.id.mFavouriteChapterName);
            this.mSectionName = itemView.findViewById(R.id.mFavouriteSectionName);
            this.mfavoriteicon = itemView.findViewById(R.id.mFavorite_icon);
            this.mpin = itemView.findViewById(R.id.mpin);
            this.mLlShortCuts = itemView.findViewById(R.id.mLlShortCuts);
        }

        @Override
        public void onItemSelected() {
            // Paints the row white when the touch helper selects it; onItemClear leaves the
            // background as set here.
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {
        }
    }
}
