/*
 * Loads every searchable title, from the downloaded JSON files and the FAQ strings, once in
 * onCreate. Each title is paired with a label and a bundle of extras and stored in mAllItems.
 * Every text change reruns filter, which refills mResults in place and notifies the ArrayAdapter
 * that shows it. A tapped result starts HomeActivity with that item's extras, whose SearchActivity
 * key names the screen to show. The empty view shows a missing-content message when nothing
 * loaded, and a no-result message when a non-blank query matches nothing.
 */
package com.mivonia.professionalFrench.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.model.CalculatorsModel;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.ThreeDModel;
import com.mivonia.professionalFrench.model.VideoResponse;
import com.mivonia.professionalFrench.ui.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the downloaded content by title: the topics (allchapterstopics.json), videos,
 * calculators, tables, figures and images, 3D models, and the FAQ questions. A tapped result
 * reopens HomeActivity with the "SearchActivity" extra naming its kind and the arguments that
 * kind's screen reads; this screen stays underneath, so leaving the result comes back here. The
 * A-Z button opens the index the same way, with "PopOnSearch", so that searching from the index
 * returns here instead of stacking another search.
 */
public class SearchActivity extends AppCompatActivity {

    /** A searchable item: what is shown, and the extras that open it. */
    private static class SearchItem {
        /**
         * Kept with its HTML; markup is stripped only for matching and rendered for display.
         */
        final String title;
        final String kindLabel;
        /**
         * Always starts with the SearchActivity key set by kind, followed by the arguments that
         * kind's screen reads.
         */
        final Bundle extras;

        SearchItem(String title, String kindLabel, Bundle extras) {
            this.title = title;
            this.kindLabel = kindLabel;
            this.extras = extras;
        }
    }

    /**
     * Filled once by loadItems; items without a title are left out.
     */
    private final List<SearchItem> mAllItems = new ArrayList<>();
    /**
     * The adapter's backing list; filter clears and refills it rather than replacing it, so the
     * adapter keeps reading the same list.
     */
    private final List<SearchItem> mResults = new ArrayList<>();
    private ArrayAdapter<SearchItem> mAdapter;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Runs before any view is wired, so the empty-content check at the end of onCreate sees
        // the final item count.
        loadItems();

        EditText searchText = findViewById(R.id.search_text);
        ListView resultList = findViewById(R.id.search_results);
        mEmptyView = findViewById(R.id.search_empty);
        Button atozButton = findViewById(R.id.search_atoz);

        // Given mResults itself, so the changes filter makes to that list show after
        // notifyDataSetChanged.
        mAdapter = new ArrayAdapter<SearchItem>(this, R.layout.home_item_row, R.id.item_title, mResults) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base view fills item_title from the item's toString; both texts are then set
                // explicitly, with the title rendered from HTML.
                View row = super.getView(position, convertView, parent);
                SearchItem item = getItem(position);
                ((TextView) row.findViewById(R.id.item_title)).setText(Html.fromHtml(item.title));
                ((TextView) row.findViewById(R.id.item_kind)).setText(item.kindLabel);
                return row;
            }
        };
        resultList.setAdapter(mAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from mResults, which holds exactly the rows the adapter shows.
                open(mResults.get(position));
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit, deletions included, so clearing the box empties the
                // results.
                filter(s.toString());
            }
        });

        atozButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, HomeActivity.class);
                intent.putExtra("SearchActivity", "alphabetList");
                intent.putExtra("PopOnSearch", true);
                startActivity(intent);
            }
        });

        // With no content this message stays, because filter hides the empty view only when
        // mAllItems is non-empty.
        if (mAllItems.isEmpty()) {
            mEmptyView.setText(R.string.search_content_missing);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /** Keeps the items whose title holds every word typed, ignoring case and accents. */
    private void filter(String query) {
        mResults.clear();
        // The query is normalised the same way as the titles, so cœur matches a title containing
        // Coeur, and accents on either side are ignored.
        String[] words = AlphabetFragment.plain(query).toLowerCase(Locale.FRENCH).split("\\s+");
        // A blank query adds nothing. A query with leading spaces splits into an empty first word,
        // which every title contains, so that word does not narrow the matches.
        if (!query.trim().isEmpty()) {
            for (SearchItem item : mAllItems) {
                String title = AlphabetFragment.plain(item.title).toLowerCase(Locale.FRENCH);
                boolean matches = true;
                // Every word must appear in the title as a substring, in any order; for example,
                // car insuf matches Insuffisance cardiaque.
                for (String word : words) {
                    if (!title.contains(word)) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    mResults.add(item);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        // A blank query hides the view, but the missing-content message set in onCreate stays.
        if (!query.trim().isEmpty() && mResults.isEmpty()) {
            mEmptyView.setText(R.string.search_no_result);
            mEmptyView.setVisibility(View.VISIBLE);
        } else if (!mAllItems.isEmpty()) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void open(SearchItem item) {
        Intent intent = new Intent(this, HomeActivity.class);
        // Each tap builds a new intent from the stored extras of that result.
        intent.putExtras(item.extras);
        startActivity(intent);
    }

    private void loadItems() {
        List<AlphabetFragment.AtoZTopic> topics = AlphabetFragment.readList("allchapterstopics.json",
                new TypeToken<List<AlphabetFragment.AtoZTopic>>() {
                }.getType());
        for (AlphabetFragment.AtoZTopic topic : topics) {
            // A new bundle per topic, merged with that topic's arguments, so no two results share
            // extras.
            Bundle extras = kind("topics");
            extras.putAll(topic.arguments());
            add(topic.title, getString(R.string.search_kind_topics), extras);
        }

        List<VideoResponse> videos = AlphabetFragment.readList("video.json", new TypeToken<List<VideoResponse>>() {
        }.getType());
        for (VideoResponse video : videos) {
            // VideoPlayFragment reads a "searchType" URL as: the name is the argument, "path" the id.
            Bundle extras = kind("videos");
            extras.putSerializable("videoResponse", video.getName());
            extras.putString("path", video.getVideoId());
            extras.putString("mVideoURL", "searchType");
            add(video.getName(), getString(R.string.videos), extras);
        }

        List<CalculatorsModel> calculators = AlphabetFragment.readList("calculators.json", new TypeToken<List<CalculatorsModel>>() {
        }.getType());
        for (CalculatorsModel calculator : calculators) {
            Bundle extras = kind("calculators");
            // The calculator's file name travels as calculatorUrl and its title as TopicName.
            extras.putString("calculatorUrl", calculator.getFileName());
            extras.putString("TopicName", calculator.getTitle());
            add(calculator.getTitle(), getString(R.string.clinical_calculators), extras);
        }

        List<MediaResponse> tables = AlphabetFragment.readList("tables.json", new TypeToken<List<MediaResponse>>() {
        }.getType());
        for (MediaResponse table : tables) {
            Bundle extras = kind("tables");
            // The whole table object travels in the bundle, unlike figures and images, which pass
            // only title, type and url.
            extras.putSerializable("mediaResponse", table);
            add(table.getTitle(), getString(R.string.tables), extras);
        }

        // Figures and images share one loader and differ only in the file, the label and the
        // Clicked value.
        addMedia("figures.json", R.string.figures, "FiguresClicked");
        addMedia("images.json", R.string.images, "ImagesClicked");

        List<ThreeDModel> models = AlphabetFragment.readList("threedmodels.json", new TypeToken<List<ThreeDModel>>() {
        }.getType());
        for (ThreeDModel model : models) {
            Bundle extras = kind("3D Models");
            // The model object travels whole under 3DModelResponse.
            extras.putSerializable("3DModelResponse", model);
            add(model.getTitle(), getString(R.string.search_kind_3d_models), extras);
        }

        // The FAQ's questions are the app's own strings; FAQFragment shows them all.
        int[] questions = {R.string.hTitle1, R.string.hTitle2, R.string.hTitle3, R.string.hTitle4,
                R.string.hTitle5, R.string.hTitle6, R.string.hTitle7, R.string.aTitle1,
                R.string.aTitle2, R.string.aTitle3, R.string.aTitle4, R.string.aTitle5,
                R.string.aTitle6, R.string.aTitle7};
        // All fourteen questions carry identical faq extras with no further argument, so each of
        // these results leads to the same place.
        for (int question : questions) {
            add(getString(question), getString(R.string.search_kind_faq), kind("faq"));
        }
    }

    /** Figures and images: ResourceImageDetail reads title, type and url when opened from search. */
    private void addMedia(String fileName, int typeRes, String clicked) {
        List<MediaResponse> list = AlphabetFragment.readList(fileName, new TypeToken<List<MediaResponse>>() {
        }.getType());
        for (MediaResponse media : list) {
            Bundle extras = kind("figures/images");
            extras.putSerializable("title", media.getTitle());
            // The type is the localised label, the same text that is shown as the result's kind.
            extras.putSerializable("type", getString(typeRes));
            extras.putSerializable("url", media.getUrl());
            extras.putString("Clicked", clicked);
            add(media.getTitle(), getString(typeRes), extras);
        }
    }

    private void add(String title, String kindLabel, Bundle extras) {
        // Null or empty titles are dropped, so filter never receives a null title to pass to
        // plain.
        if (title != null && !title.isEmpty()) {
            mAllItems.add(new SearchItem(title, kindLabel, extras));
        }
    }

    private static Bundle kind(String kind) {
        Bundle extras = new Bundle();
        // Every result bundle starts here, so HomeActivity can tell the kinds apart by this single
        // key.
        extras.putString("SearchActivity", kind);
        return extras;
    }
}
