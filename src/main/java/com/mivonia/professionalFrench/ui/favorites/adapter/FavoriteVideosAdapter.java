/*
 * Shows the saved favourite videos in a RecyclerView, each a name and a category held at the same
 * index in three parallel lists (names, video ids, categories). Tapping a row plays the video and
 * leaves its bundle for FavVideosFragment's Next arrow. Tapping the row's icon adds the video to,
 * or removes it from, the four parallel shortcut lists. A confirmed swipe removes it from the
 * favourite lists, the shortcut lists and the Favorite1-3 slots.
 */
package com.mivonia.professionalFrench.ui.favorites.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.services.ConnectionDetector;
import com.mivonia.professionalFrench.ui.favorites.FavVideosFragment;
import com.mivonia.professionalFrench.ui.video.VideoPlayFragment;
import com.mivonia.professionalFrench.utils.VideoUtils;

import java.util.List;

public class FavoriteVideosAdapter extends FavoriteListAdapter {

    private FavVideosFragment favVideosFragment;

    public FavoriteVideosAdapter(Activity context, FavVideosFragment favVideosFragment, List<String> itemNameList, List<String> itemUrlList, List<String> itemCategoryList, boolean pin) {
        super(context, itemNameList, itemUrlList, itemCategoryList, pin,
                R.string.videos, "videosTopicName_fav", "videosTopicUrl_fav", "videosCategoryName_fav");
        this.favVideosFragment = favVideosFragment;
    }

    /**
     * Plays the video over the list; Back returns to the list through the
     * "favoriteVideoFragment" entry.
     */
    @Override
    protected void openItem(int position) {
        mStore.setString("HomeFav", "VideosFavorite");
        // A video plays from its downloaded file or, online, from the catalogue.
        String checkFile = VideoUtils.checkVideoFileExist(itemList.get(position));
        if (checkFile.equals("false") && !new ConnectionDetector(mContext.getApplicationContext()).isConnectingToInternet()) {
            Toast.makeText(mContext, R.string.turnOnInternet, Toast.LENGTH_LONG).show();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("mVideoURL", urlList.get(position));
        bundle.putString("path", urlList.get(position));
        bundle.putString("videoResponse", itemList.get(position));
        VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
        videoPlayFragment.setArguments(bundle);
        mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, videoPlayFragment).addToBackStack("favoriteVideoFragment").commit();
        FavVideosFragment.setBundle(bundle);
    }

    @Override
    protected void onVisitedItemDeleted() {
        FavVideosFragment.setBundle(null);
        favVideosFragment.mFavVideoIvBmNext.setVisibility(View.GONE);
    }
}
