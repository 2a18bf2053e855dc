/*
 * Shared base of the favourite calculators, news and videos lists. Each favourite is a title and a
 * category held at the same index in three parallel lists (titles, URLs, categories). Tapping a
 * row marks it as visited and hands it to openItem. Tapping the row's icon adds the favourite to,
 * or removes it from, the four parallel shortcut lists. A confirmed swipe removes it from the
 * favourite lists, the shortcut lists and the Favorite1-3 slots.
 */
package com.mivonia.professionalFrench.ui.favorites.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalFrench.ui.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.List;

/**
 * Moves are refused; swipe dismissals go through a confirmation dialog.
 */
public abstract class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    protected Activity mContext;
    protected List<String> itemList;
    protected List<String> urlList;
    private List<String> categoryList;
    protected StorageUtil mStore;
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
    private int position;
    /**
     * When true, the pin icon stays visible and rows get no click listeners.
     */
    private boolean pin;
    /**
     * Section name saved with a new shortcut, and the store keys of the three favourite lists.
     */
    private final int shortcutSectionName;
    private final String nameKey, urlKey, categoryKey;

    FavoriteListAdapter(Activity context, List<String> itemNameList, List<String> itemUrlList, List<String> itemCategoryList, boolean pin,
                        int shortcutSectionName, String nameKey, String urlKey, String categoryKey) {
        this.itemList = itemNameList;
        this.urlList = itemUrlList;
        this.categoryList = itemCategoryList;
        this.mContext = context;
        this.pin = pin;
        this.shortcutSectionName = shortcutSectionName;
        this.nameKey = nameKey;
        this.urlKey = urlKey;
        this.categoryKey = categoryKey;

        mStore = StorageUtil.getInstance(mContext.getApplicationContext());
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
    }

    /**
     * Opens the tapped favourite over the list, after "visited" has been set to its position, and
     * leaves its bundle for the fragment's Next arrow. Exceptions are logged by the caller.
     */
    protected abstract void openItem(int position);

    /**
     * Called when the deleted row is the one last opened: drops the pending Next bundle and hides
     * the fragment's Next arrow.
     */
    protected abstract void onVisitedItemDeleted();

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_resource_item_row, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, @SuppressLint("RecyclerView") int i) {
        position = holder.getAdapterPosition();
        if (!pin) {
            holder.mpin.setVisibility(View.GONE);
        }
        try {
            holder.mTopicName.setText(Html.fromHtml(itemList.get(position)));
            holder.mCategoryname.setText(categoryList.get(position));
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        if (shortcut_TopicList.contains(itemList.get(position))) {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
        } else {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
        }

        if (!pin) {
            holder.mLlTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        position = holder.getAdapterPosition();
                        mStore.setInt("visited", position);
                        openItem(position);
                    } catch (Exception e) {
                        Log.w("EXCEPTION", e);
                    }
                }
            });

            // Toggles the favourite in the shortcut lists and saves all four.
            holder.mfavoriteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    position = holder.getAdapterPosition();
                    shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                    shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                    shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
                    int pinnedCount = mStore.getInt("pinnedCount");
                    try {
                        if (!shortcut_TopicList.contains(itemList.get(position))) {
                            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
                            shortcut_TopicList.add(itemList.get(position));
                            shortcut_UrlList.add(urlList.get(position));
                            shortcut_SectionList.add(mContext.getString(shortcutSectionName));
                            shortcut_ChapterList.add(categoryList.get(position));
                        } else {
                            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
                            int index = shortcut_TopicList.indexOf(itemList.get(position));
                            if (index < pinnedCount) {
                                mStore.setInt("pinnedCount", pinnedCount - 1);
                            }
                            shortcut_TopicList.remove(index);
                            shortcut_UrlList.remove(index);
                            shortcut_SectionList.remove(index);
                            shortcut_ChapterList.remove(index);
                        }
                    } catch (Exception e) {
                        Log.w("EXCEPTION", e);
                    }
                    mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                    mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                    mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                    mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Called after a swipe. No redraws the row in place; Yes deletes the favourite.
     */
    @Override
    public void onItemDismiss(final int loc) {
        new AlertDialog.Builder(mContext, R.style.AlertDialogTheme)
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
                        if (loc < itemList.size()) {
                            TopicsFragment.removeFromHomeAndShortcuts(mStore, itemList.get(loc));
                            urlList.remove(loc);
                            itemList.remove(loc);
                            categoryList.remove(loc);
                            mStore.putListString(urlKey, urlList);
                            mStore.putListString(nameKey, itemList);
                            mStore.putListString(categoryKey, categoryList);
                        }

                        notifyDataSetChanged();
                        dialog.dismiss();
                        HomeActivity.setCountValue(itemList.size());

                        // The pending Next bundle is dropped when the row last opened is deleted;
                        // deleting an earlier row shifts the stored index down by one.
                        int visited = mStore.getInt("visited");
                        if (loc == visited) {
                            onVisitedItemDeleted();
                        } else if (loc < visited) {
                            mStore.setInt("visited", visited - 1);
                        }
                    }
                }).show();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private TextView mTopicName, mCategoryname;
        private ImageView mfavoriteicon, mpin;
        private LinearLayout mLlTopic;

        ItemViewHolder(View itemView) {
            super(itemView);
            mTopicName = itemView.findViewById(R.id.mFavoriteTopicName);
            mCategoryname = itemView.findViewById(R.id.mFavouriteCategoryName);
            mfavoriteicon = itemView.findViewById(R.id.mFavorite_icon);
            mpin = itemView.findViewById(R.id.mpin);
            mLlTopic = itemView.findViewById(R.id.mLlTopic);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {
        }
    }
}
