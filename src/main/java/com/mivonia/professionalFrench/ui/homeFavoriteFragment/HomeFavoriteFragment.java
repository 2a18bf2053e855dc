package com.mivonia.professionalFrench.ui.homeFavoriteFragment;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker for one of the three home slots. It lists the saved favourites (medical topics,
 * resources, calculators, videos, news) and the shortcuts, and stores the one tapped as a
 * Favorite1Items under the slot's key (the "fromInstance" argument: "Favorite1", "Favorite2" or
 * "Favorite3"). The stored type is the text HomeFragment dispatches on when the slot is opened.
 */
public class HomeFavoriteFragment extends BaseFragment {

    private StorageUtil mStore;
    private String mFromInstance;
    private final List<Favorite1Items> mItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_favorite, container, false);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        mFromInstance = getArguments().getString("fromInstance");

        loadItems();

        ListView listView = view.findViewById(R.id.home_favorite_list);
        TextView emptyView = view.findViewById(R.id.home_favorite_empty);
        if (mItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        listView.setAdapter(new ArrayAdapter<Favorite1Items>(getActivity(), R.layout.home_item_row, R.id.item_title, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Favorite1Items item = getItem(position);
                ((TextView) row.findViewById(R.id.item_title)).setText(Html.fromHtml(item.getName()));
                ((TextView) row.findViewById(R.id.item_kind)).setText(kindLabel(item.getType()));
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                choose(mItems.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setAppBarText(R.string.choose_home_favourite);
    }

    /**
     * Keeps the chosen item under the slot's key and goes back to the home page, which reads the
     * slots again when it is shown.
     */
    private void choose(Favorite1Items item) {
        mStore.putObject(mFromInstance, item);
        try {
            getFragmentManager().popBackStack();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Favourites first, category by category, then the shortcuts not already listed. Each list
     * family is aligned by index, as the screens that fill them keep it.
     */
    private void loadItems() {
        mItems.clear();
        List<String> names = mStore.getListString("medicalTopicName_fav");
        List<String> urls = mStore.getListString("medicalTopicUrl_fav");
        List<String> sections = mStore.getListString("medicalSectionName_fav");
        for (int i = 0; i < names.size(); i++) {
            // A favourite saved from a symptom page carries the symptoms section.
            String type = get(sections, i).equalsIgnoreCase(getString(R.string.symptoms))
                    ? getString(R.string.symptoms) : getString(R.string.medical_topics);
            add(names.get(i), get(urls, i), type);
        }

        addFavourites("resource");
        addFavourites("calculators");
        addFavourites("videos");
        addFavourites("news");

        names = mStore.getListString("medicalTopicName_shortcuts");
        urls = mStore.getListString("medicalTopicUrl_shortcuts");
        sections = mStore.getListString("medicalSectionName_shortcuts");
        List<String> chapters = mStore.getListString("medicalChapterName_shortcuts");
        for (int i = 0; i < names.size(); i++) {
            add(names.get(i), get(urls, i), shortcutType(get(sections, i), get(chapters, i)));
        }
    }

    /**
     * The favourites of one family ("resource", "calculators", ...): its lists TopicName_fav,
     * TopicUrl_fav and CategoryName_fav. The category is the type HomeFragment opens them by.
     */
    private void addFavourites(String family) {
        List<String> names = mStore.getListString(family + "TopicName_fav");
        List<String> urls = mStore.getListString(family + "TopicUrl_fav");
        List<String> categories = mStore.getListString(family + "CategoryName_fav");
        for (int i = 0; i < names.size(); i++) {
            add(names.get(i), get(urls, i), get(categories, i));
        }
    }

    /**
     * A shortcut's kind is told by its chapter label (resources, calculators, videos, news keep
     * their category there), or by a symptoms section; any other shortcut is a medical topic.
     */
    private String shortcutType(String section, String chapter) {
        if (section.equalsIgnoreCase(getString(R.string.symptoms))) {
            return getString(R.string.symptoms);
        }
        int[] kinds = {R.string.images, R.string.figures, R.string.videos, R.string.tables,
                R.string.clinical_calculators, R.string.labvalues, R.string.quizzes,
                R.string.news_commentary, R.string.abbreviations, R.string.conversion};
        for (int kind : kinds) {
            if (chapter.equals(getString(kind))) {
                return chapter;
            }
        }
        if (chapter.contains(getString(R.string.audio)) || chapter.equals("LabTests") || chapter.equals("3D Models")) {
            return chapter;
        }
        return getString(R.string.medical_topics);
    }

    private void add(String name, String url, String type) {
        if (name == null || name.equals("")) {
            return;
        }
        for (Favorite1Items item : mItems) {
            if (item.getName().equals(name) && item.getType().equals(type)) {
                return;
            }
        }
        Favorite1Items item = new Favorite1Items();
        item.setName(name);
        item.setUrl(url);
        item.setType(type);
        mItems.add(item);
    }

    /** An audio type is kept as "label/description"; only the label is shown. */
    private static String kindLabel(String type) {
        return type.contains("/") ? type.substring(0, type.indexOf("/")) : type;
    }

    private static String get(List<String> list, int index) {
        return index < list.size() ? list.get(index) : "";
    }
}
