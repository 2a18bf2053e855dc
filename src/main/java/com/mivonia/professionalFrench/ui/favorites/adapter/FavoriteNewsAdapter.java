/*
 * Shows the saved news favourites in a RecyclerView, each a title and a category held at the same
 * index in three parallel lists (titles, article addresses, categories). Tapping a row opens the
 * article in NewsDetail and leaves its bundle for FavNewsFragment's Next arrow. Tapping the row's
 * icon adds the article to, or removes it from, the four parallel shortcut lists. A confirmed
 * swipe removes it from the favourite lists, the shortcut lists and the Favorite1-3 slots.
 */
package com.mivonia.professionalFrench.ui.favorites.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.ui.favorites.FavNewsFragment;
import com.mivonia.professionalFrench.ui.news.NewsDetail;

import java.util.List;

public class FavoriteNewsAdapter extends FavoriteListAdapter {

    private FavNewsFragment favNewsFragment;

    public FavoriteNewsAdapter(Activity context, FavNewsFragment favNewsFragment, List<String> itemNameList, List<String> itemUrlList, List<String> itemCategoryList, boolean pin) {
        super(context, itemNameList, itemUrlList, itemCategoryList, pin,
                R.string.news, "newsTopicName_fav", "newsTopicUrl_fav", "newsCategoryName_fav");
        this.favNewsFragment = favNewsFragment;
    }

    /**
     * Opens the article over the list; Back returns to the list through the
     * "favoriteNewsFragment" entry.
     */
    @Override
    protected void openItem(int position) {
        mStore.setString("HomeFav", "NewsFavorite");
        Bundle bundle = new Bundle();
        bundle.putSerializable("mediaResponse", urlList.get(position));
        bundle.putSerializable("mediaName", itemList.get(position));
        NewsDetail newsDetail = new NewsDetail();
        newsDetail.setArguments(bundle);
        mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, newsDetail).addToBackStack("favoriteNewsFragment").commit();
        FavNewsFragment.setBundle(bundle);
    }

    @Override
    protected void onVisitedItemDeleted() {
        FavNewsFragment.setBundle(null);
        favNewsFragment.ivBmNext.setVisibility(View.GONE);
    }
}
