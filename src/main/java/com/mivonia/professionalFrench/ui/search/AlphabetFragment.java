/*
 * Builds an alphabetical index of all topics read from the downloaded JSON and shows it in a
 * ListView with two row kinds. onCreateView reads the file through readList and lets buildRows
 * sort it and fill two parallel row lists. It then hands those lists to an inline BaseAdapter,
 * where a null topic marks a letter header that is drawn differently and cannot be tapped. A tap
 * on a topic row passes its arguments bundle to a new TopicsFragment. readList and plain are
 * package-level helpers that SearchActivity reuses to load other files and to match without
 * accents.
 */
package com.mivonia.professionalFrench.ui.search;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;

import java.io.File;
import java.lang.reflect.Type;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The A-Z index of every topic in MSD/Json/allchapterstopics.json: the topics sorted by title
 * under a header for each letter. A tap on a topic opens its page.
 */
public class AlphabetFragment extends BaseFragment {

    /** One entry of allchapterstopics.json: a topic with the chapter and section it is in. */
    static class AtoZTopic {
        /**
         * Fields are filled by Gson from the JSON keys of the same names.
         */
        String title;
        String topicId;
        String chapterId;
        String chapterName;
        String sectionId;
        String sectionName;

        /** The arguments TopicsFragment reads. */
        Bundle arguments() {
            // A new bundle is built on each call, so callers such as SearchActivity can add their
            // own extras to it without touching another result's.
            Bundle bundle = new Bundle();
            bundle.putString("topicName", title);
            bundle.putString("topicId", topicId);
            bundle.putString("chapterId", chapterId);
            bundle.putString("chapterName", chapterName);
            bundle.putString("sectionId", sectionId);
            bundle.putString("sectionName", sectionName);
            return bundle;
        }
    }

    /** Rows of the list: a letter header (topic null) or a topic. */
    private final List<String> mRowLetters = new ArrayList<>();
    /**
     * Always the same length as mRowLetters, because buildRows appends to both together; a null
     * here marks a header row.
     */
    private final List<AtoZTopic> mRowTopics = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alphabet, container, false);
        ListView listView = view.findViewById(R.id.alphabet_topics);

        // Runs before the adapter is set, so the row lists are full when the list first asks for
        // its count; a missing file gives an empty index.
        buildRows(readList("allchapterstopics.json", new TypeToken<List<AtoZTopic>>() {
        }.getType()));

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Counts all rows, headers included.
                return mRowLetters.size();
            }

            @Override
            public Object getItem(int position) {
                // Null for a header row.
                return mRowTopics.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // With two view types, a recycled convertView passed to getView is always of the
                // kind its position needs: a list_group header or a home_item_row topic.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return mRowTopics.get(position) == null ? 0 : 1;
            }

            @Override
            public boolean isEnabled(int position) {
                // Header rows are disabled, so they do not act as clickable items.
                return mRowTopics.get(position) != null;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AtoZTopic topic = mRowTopics.get(position);
                if (topic == null) {
                    View row = convertView != null ? convertView
                            : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group, parent, false);
                    ((TextView) row.findViewById(R.id.lblListHeader)).setText(mRowLetters.get(position));
                    return row;
                }
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_row, parent, false);
                ((TextView) row.findViewById(R.id.item_title)).setText(Html.fromHtml(topic.title));
                ((TextView) row.findViewById(R.id.item_kind)).setText(topic.chapterName);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Header rows carry a null topic and are ignored here.
                AtoZTopic topic = mRowTopics.get(position);
                if (topic != null) {
                    openTopic(topic);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the app bar title whenever the fragment resumes, not only on creation.
        setAppBarText(R.string.atoz);
    }

    private void openTopic(AtoZTopic topic) {
        TopicsFragment topicsFragment = new TopicsFragment();
        topicsFragment.setArguments(topic.arguments());
        addFragment(topicsFragment, "TopicFragment", "topicFragment");
    }

    /** Sorts the topics by title, the French way, and puts a header row before each new letter. */
    private void buildRows(List<AtoZTopic> topics) {
        final Collator collator = Collator.getInstance(Locale.FRENCH);
        // PRIMARY strength makes the collator ignore case and accent differences, on top of the
        // accents that plain already strips.
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(topics, new Comparator<AtoZTopic>() {
            @Override
            public int compare(AtoZTopic a, AtoZTopic b) {
                // Compares plain titles, so HTML tags do not affect the order; for example,
                // <i>Abcès</i> sorts as Abces.
                return collator.compare(plain(a.title), plain(b.title));
            }
        });
        String current = null;
        for (AtoZTopic topic : topics) {
            // The letter comes from the same plain text, so Élan and Ecg share the header E.
            String letter = letterOf(topic.title);
            // A header row is inserted whenever the letter differs from the previous topic's; for
            // example, Abcès, Acné, Bacille gives the rows A, Abcès, Acné, B, Bacille.
            if (!letter.equals(current)) {
                current = letter;
                mRowLetters.add(letter);
                mRowTopics.add(null);
            }
            mRowLetters.add(letter);
            mRowTopics.add(topic);
        }
    }

    /** A list from MSD/Json; empty when the file is missing or unreadable. */
    static <T> List<T> readList(String fileName, Type type) {
        List<T> items = new ArrayList<>();
        try {
            // Files live under the app files directory in MSDProfessionalFR/Json/fileName.
            File root = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            File json = new File(new File(root.getAbsolutePath(), "Json"), fileName);
            if (json.exists()) {
                // Any read or parse failure is caught and logged before anything is added, so the
                // result is either the whole file or empty.
                items.addAll(new Gson().<List<T>>fromJson(HomeActivity.readFile(json.getAbsolutePath()), type));
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        return items;
    }

    /** The title without markup or accents, and with œ and æ as oe and ae, for sorting and matching. */
    static String plain(String text) {
        // Strips anything between angle brackets, so markup never reaches sorting or matching.
        String noTags = text.replaceAll("<[^>]*>", "").trim();
        // NFD splits é into e plus a combining mark, which \p{M} then removes; œ and æ do not
        // decompose, so they are spelled out. For example, <b>Cœur</b> é gives Coeur e.
        return Normalizer.normalize(noTags, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace("œ", "oe").replace("Œ", "Oe").replace("æ", "ae").replace("Æ", "Ae");
    }

    /** "A" to "Z" for titles starting with a letter (accents dropped), "#" for the others. */
    private static String letterOf(String title) {
        String plain = plain(title);
        // Empty titles and titles starting with a digit or symbol go under #; for example, 5-FU
        // gives #.
        if (plain.isEmpty() || !Character.isLetter(plain.charAt(0))) {
            return "#";
        }
        // Upper-cases the first accent-free letter; for example, éclampsie gives E.
        return plain.substring(0, 1).toUpperCase(Locale.FRENCH);
    }
}
