/*
 * Shows the saved favourite calculators in a RecyclerView, each a title and a category held at
 * the same index in three parallel lists (titles, URLs, categories). Tapping a row opens the
 * calculator page and leaves its bundle for FavCalculatorsFragment's Next arrow. Tapping the
 * row's icon adds the calculator to, or removes it from, the four parallel shortcut lists. A
 * confirmed swipe removes it from the favourite lists, the shortcut lists and the Favorite1-3
 * slots.
 */
package com.mivonia.professionalFrench.ui.favorites.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalFrench.ui.favorites.FavCalculatorsFragment;

import java.util.List;

public class FavoriteCalculatorsAdapter extends FavoriteListAdapter {

    private FavCalculatorsFragment favCalculatorsFragment;

    public FavoriteCalculatorsAdapter(Activity context, FavCalculatorsFragment favCalculatorsFragment, List<String> itemNameList, List<String> itemUrlList, List<String> itemCategoryList, boolean pin) {
        super(context, itemNameList, itemUrlList, itemCategoryList, pin,
                R.string.resources, "calculatorsTopicName_fav", "calculatorsTopicUrl_fav", "calculatorsCategoryName_fav");
        this.favCalculatorsFragment = favCalculatorsFragment;
    }

    /**
     * Opens the calculator page over the list; Back returns to the list through the
     * "favoriteCalculatorFragment" entry.
     */
    @Override
    protected void openItem(int position) {
        mStore.setString("HomeFav", "CalculatorsFavorite");
        Bundle bundle = new Bundle();
        bundle.putString("calculatorUrl", urlList.get(position));
        bundle.putString("TopicName", itemList.get(position));
        CalculatorWebViewFragment calculatorWebViewFragment = new CalculatorWebViewFragment();
        calculatorWebViewFragment.setArguments(bundle);
        mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, calculatorWebViewFragment).addToBackStack("favoriteCalculatorFragment").commit();
        FavCalculatorsFragment.setBundle(bundle);
    }

    @Override
    protected void onVisitedItemDeleted() {
        FavCalculatorsFragment.setBundle(null);
        favCalculatorsFragment.mFavCalcIvBmNext.setVisibility(View.GONE);
    }
}
