/*
 * Loads an article URL from the fragment arguments into a WebView that has JavaScript enabled. One
 * onClick routes the previous, next and favourite buttons. The three favourite lists are read from
 * StorageUtil once in onCreateView and kept in fields. toggleFavorite edits and saves all three
 * together. The favourite state is matched by article title, not by URL.
 */
package com.mivonia.professionalFrench.ui.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.List;

/**
 * Shows a news article ("mediaResponse" is its address, "mediaName" its title) in a WebView. The
 * favourite icon adds the article to, or removes it from, the three parallel news favourite lists
 * that FavNewsFragment lists.
 */
public class NewsDetail extends BaseFragment implements View.OnClickListener {

    private WebView mNewsDetailWebView;
    private ImageView mNewsDetailIvBmPrevious, mNewsDetailIvBmNext, mNewsDetailIvLcFavorite;
    private String mNewsDetailUrl, mNewsDetailName;
    private StorageUtil mNewsDetailStore;
    /**
     * Entry i of each list belongs to the same article. This holds only while every change appends
     * to all three lists, or removes the same index from all three.
     */
    private List<String> mNewsDetailFavCategoryList, mNewsDetailFavTopicList, mNewsDetailFavUrlList;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        mNewsDetailWebView = view.findViewById(R.id.news_detail_webview);
        mNewsDetailIvBmPrevious = view.findViewById(R.id.mIvBmbPrevious);
        mNewsDetailIvBmNext = view.findViewById(R.id.mIvBmbNext);
        mNewsDetailIvLcFavorite = view.findViewById(R.id.mIvLcFavorite);

        mNewsDetailStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        // Callers put both values with putString or putSerializable; either reads back as a String.
        mNewsDetailUrl = getArguments().getString("mediaResponse");
        mNewsDetailName = getArguments().getString("mediaName");

        mNewsDetailFavCategoryList = mNewsDetailStore.getListString("newsCategoryName_fav");
        mNewsDetailFavTopicList = mNewsDetailStore.getListString("newsTopicName_fav");
        mNewsDetailFavUrlList = mNewsDetailStore.getListString("newsTopicUrl_fav");
        // The match is by title, so two articles with the same title share one favourite state.
        if (mNewsDetailFavTopicList.contains(mNewsDetailName)) {
            mNewsDetailIvLcFavorite.setImageResource(R.drawable.favoriteactive);
        } else {
            mNewsDetailIvLcFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        }

        // DOM storage is enabled alongside JavaScript so that pages keeping state in web storage
        // work. Both settings are applied before loadUrl.
        mNewsDetailWebView.getSettings().setJavaScriptEnabled(true);
        mNewsDetailWebView.getSettings().setDomStorageEnabled(true);
        mNewsDetailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Checked after every page load. After the user goes back, the page they left
                // becomes forward history, so onPageFinished shows the next button.
                mNewsDetailIvBmNext.setVisibility(mNewsDetailWebView.canGoForward() ? View.VISIBLE : View.GONE);
            }
        });
        mNewsDetailWebView.loadUrl(mNewsDetailUrl);

        mNewsDetailIvBmPrevious.setOnClickListener(this);
        mNewsDetailIvBmNext.setOnClickListener(this);
        mNewsDetailIvLcFavorite.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            setAppBarText(R.string.news_commentary);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mNewsDetailIvBmPrevious) {
            // Back first walks the WebView's history. Only when there is no earlier page does the
            // button fall through to the activity's back handling and leave the fragment.
            if (mNewsDetailWebView.canGoBack()) {
                mNewsDetailWebView.goBack();
            } else {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }
        } else if (v == mNewsDetailIvBmNext) {
            if (mNewsDetailWebView.canGoForward()) {
                mNewsDetailWebView.goForward();
            }
        } else if (v == mNewsDetailIvLcFavorite) {
            toggleFavorite();
        }
    }

    /**
     * Appends the article to the three favourite lists, or removes it from them at its index. A
     * removed article also leaves the Favorite1-3 slots and the shortcut lists.
     */
    private void toggleFavorite() {
        if (!mNewsDetailFavTopicList.contains(mNewsDetailName)) {
            mNewsDetailFavCategoryList.add(getString(R.string.news_commentary));
            mNewsDetailFavTopicList.add(mNewsDetailName);
            mNewsDetailFavUrlList.add(mNewsDetailUrl);
            mNewsDetailIvLcFavorite.setImageResource(R.drawable.favoriteactive);
        } else {
            // The title's index in the topic list locates the matching entries in the category and
            // URL lists, since the three are always appended together.
            int index = mNewsDetailFavTopicList.indexOf(mNewsDetailName);
            mNewsDetailFavCategoryList.remove(index);
            mNewsDetailFavTopicList.remove(index);
            mNewsDetailFavUrlList.remove(index);
            TopicsFragment.removeFromHomeAndShortcuts(mNewsDetailStore, mNewsDetailName);
            mNewsDetailIvLcFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        }
        // All three lists are saved after either branch, so the stored lists stay the same length
        // as one another.
        mNewsDetailStore.putListString("newsCategoryName_fav", mNewsDetailFavCategoryList);
        mNewsDetailStore.putListString("newsTopicName_fav", mNewsDetailFavTopicList);
        mNewsDetailStore.putListString("newsTopicUrl_fav", mNewsDetailFavUrlList);
    }
}
