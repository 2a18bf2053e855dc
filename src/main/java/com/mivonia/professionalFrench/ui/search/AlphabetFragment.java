package com.mivonia.professionalFrench.ui.search;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The A-Z index of every topic in MSD/Json/allchapterstopics.json: a strip of the letters that
 * have topics, and the topics sorted by title under a header for each letter. A tap on a letter
 * scrolls to it; a tap on a topic opens its page.
 */
public class AlphabetFragment extends BaseFragment {

    /** One entry of allchapterstopics.json: a topic with the chapter and section it is in. */
    static class AtoZTopic {
        String title;
        String topicId;
        String chapterId;
        String chapterName;
        String sectionId;
        String sectionName;
    }

    /** Rows of the list: a letter header (topic null) or a topic. */
    private final List<String> mRowLetters = new ArrayList<>();
    private final List<AtoZTopic> mRowTopics = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alphabet, container, false);
        final ListView listView = view.findViewById(R.id.alphabet_topics);
        LinearLayout letters = view.findViewById(R.id.alphabet_letters);

        buildRows(readTopics());

        for (int i = 0; i < mRowLetters.size(); i++) {
            if (mRowTopics.get(i) != null) {
                continue;
            }
            final int headerRow = i;
            TextView letter = new TextView(getActivity());
            letter.setText(mRowLetters.get(i));
            letter.setGravity(Gravity.CENTER);
            letter.setPadding(24, 16, 24, 16);
            letter.setTextColor(getResources().getColor(R.color.colorPrimary));
            letter.setTypeface(Typeface.DEFAULT_BOLD);
            letter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.setSelection(headerRow);
                }
            });
            letters.addView(letter);
        }

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mRowLetters.size();
            }

            @Override
            public Object getItem(int position) {
                return mRowTopics.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return mRowTopics.get(position) == null ? 0 : 1;
            }

            @Override
            public boolean isEnabled(int position) {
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
                ((TextView) row.findViewById(R.id.item_kind)).setText(topic.chapterName != null ? topic.chapterName : "");
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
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
        setAppBarText(R.string.atoz);
    }

    private void openTopic(AtoZTopic topic) {
        Bundle bundle = new Bundle();
        bundle.putString("topicName", topic.title);
        bundle.putString("topicId", topic.topicId);
        bundle.putString("chapterId", topic.chapterId);
        bundle.putString("chapterName", topic.chapterName);
        bundle.putString("sectionId", topic.sectionId);
        bundle.putString("sectionName", topic.sectionName);
        StorageUtil store = StorageUtil.getInstance(getActivity().getApplicationContext());
        store.setString("topicName", topic.title);
        store.setString("topicId", topic.topicId);
        TopicsFragment topicsFragment = new TopicsFragment();
        topicsFragment.setArguments(bundle);
        addFragment(topicsFragment, "TopicFragment", "topicFragment");
    }

    /** Sorts the topics by title, the French way, and puts a header row before each new letter. */
    private void buildRows(List<AtoZTopic> topics) {
        final Collator collator = Collator.getInstance(Locale.FRENCH);
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(topics, new Comparator<AtoZTopic>() {
            @Override
            public int compare(AtoZTopic a, AtoZTopic b) {
                return collator.compare(plain(a.title), plain(b.title));
            }
        });
        String current = null;
        for (AtoZTopic topic : topics) {
            String letter = letterOf(topic.title);
            if (!letter.equals(current)) {
                current = letter;
                mRowLetters.add(letter);
                mRowTopics.add(null);
            }
            mRowLetters.add(letter);
            mRowTopics.add(topic);
        }
    }

    /**
     * The topics of allchapterstopics.json that have a title and an id; an empty list when the
     * file is missing or unreadable.
     */
    static List<AtoZTopic> readTopics() {
        List<AtoZTopic> topics = new ArrayList<>();
        try {
            File root = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            File json = new File(new File(root.getAbsolutePath(), "Json"), "allchapterstopics.json");
            List<AtoZTopic> all = new Gson().fromJson(HomeActivity.readFile(json.getAbsolutePath()),
                    new TypeToken<List<AtoZTopic>>() {
                    }.getType());
            if (all != null) {
                for (AtoZTopic topic : all) {
                    if (topic != null && topic.title != null && topic.topicId != null) {
                        topics.add(topic);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        return topics;
    }

    /** The title without markup or accents, for sorting and matching. */
    static String plain(String text) {
        String noTags = text.replaceAll("<[^>]*>", "").trim();
        return Normalizer.normalize(noTags, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** "A" to "Z" for titles starting with a letter (accents dropped), "#" for the others. */
    private static String letterOf(String title) {
        String plain = plain(title);
        if (plain.isEmpty() || !Character.isLetter(plain.charAt(0))) {
            return "#";
        }
        return plain.substring(0, 1).toUpperCase(Locale.FRENCH);
    }
}
