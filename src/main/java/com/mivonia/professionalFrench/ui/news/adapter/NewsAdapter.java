/*
 * Binds the list it is given, kept by reference, to news_row views and launches NewsDetail when a
 * row is tapped. Each row's second line is the item's type, a bullet, and the date as rewritten by
 * formatDate. The tap handler is reattached on every bind. It passes the URL and title under the
 * two keys that NewsDetail reads.
 */
package com.mivonia.professionalFrench.ui.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.model.NewsMediaResponse;
import com.mivonia.professionalFrench.ui.news.NewsDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the news list: title, type and publication date of each item. The list is the
 * fragment's own, so the pages it appends show after notifyDataSetChanged. A tap opens the
 * article in NewsDetail over the list.
 */
public class NewsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<NewsMediaResponse> mNewsList;

    public NewsAdapter(Context context, List<NewsMediaResponse> newsList) {
        this.mContext = context;
        this.mNewsList = newsList;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must not be null.
        return mNewsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_row, parent, false);
        }
        final NewsMediaResponse news = mNewsList.get(position);
        TextView title = convertView.findViewById(R.id.tvNewsTitle);
        TextView details = convertView.findViewById(R.id.tvNewsDetails);
        title.setText(news.getTitle());
        details.setText(news.getType() + " \u2022 " + formatDate(news.getPublishedDate()));
        // Reattached on each bind, so a recycled row opens the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNews(news);
            }
        });
        return convertView;
    }

    /**
     * mContext must be an Activity, because the transaction goes through its framework
     * FragmentManager. Any failure, including a failed cast, is logged, and the tap then does
     * nothing.
     */
    private void openNews(NewsMediaResponse news) {
        try {
            // These keys match what NewsDetail reads with getString in onCreateView.
            Bundle args = new Bundle();
            args.putString("mediaResponse", news.getUrl());
            args.putString("mediaName", news.getTitle());
            NewsDetail newsDetail = new NewsDetail();
            newsDetail.setArguments(args);
            ((Activity) mContext).getFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, newsDetail, "NewsDetail").addToBackStack("newsFragment").commit();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /** "2024-06-03T00:00:00" as "3 juin 2024"; an unreadable date shows as it came. */
    private static String formatDate(String publishedDate) {
        try {
            // Locale.US keeps the parse independent of the device locale, while the output uses
            // French month names. A null date throws inside the try, is logged, and null is
            // returned.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(publishedDate);
            return new SimpleDateFormat("d MMMM yyyy", Locale.FRENCH).format(date);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
            return publishedDate;
        }
    }
}
