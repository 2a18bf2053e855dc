package com.mivonia.professionalFrench.ui.medicaltopics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.db.DbData;
import com.mivonia.professionalFrench.db.DbHelper;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.model.Chapters;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.model.RecentTopic;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.tab.TabMainFragment;
import com.mivonia.professionalFrench.ui.video.VideoTopicActivity;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A topic page: MSDProfessionalFR/<topicId>.html in a WebView. The topic is given by id, by name,
 * or by the Chapters/ChapterTopics it was tapped in; the rest (section, chapter) is looked up with
 * DbHelper. Opening a topic records it among the recent topics and fills the end drawer's table of
 * contents. Links to other topic pages open them over this one; "video:<name>" links start
 * VideoTopicActivity.
 */
public class TopicsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The topic page last shown or brought back; the table of contents talks to it.
     */
    private static TopicsFragment instance;

    public WebView mTopicsWebView;
    private ImageView mIvLcFavorite;
    private StorageUtil mStore;
    private String topicName;
    private String topicId;
    private String sectionId;
    private String sectionName;
    private String chapterName;
    private String chapterId;
    /**
     * An anchor of the page to open at, from a link "<topicId>.html#<anchor>".
     */
    private String anchor;
    private String parentTitle = "";

    public static TopicsFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topics, container, false);
        instance = this;
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        mTopicsWebView = view.findViewById(R.id.topicsWebView);
        mIvLcFavorite = view.findViewById(R.id.mIvLcFavorite);
        view.findViewById(R.id.mIvBmbPrevious).setOnClickListener(this);
        view.findViewById(R.id.mIvLcAbout).setOnClickListener(this);
        view.findViewById(R.id.mIvTableOfContent).setOnClickListener(this);
        mIvLcFavorite.setOnClickListener(this);

        readArguments();
        setUpWebView();
        resolveTopic();
        showTopic();
        return view;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        topicName = args.getString("topicName");
        topicId = args.getString("topicId");
        sectionId = args.getString("sectionId");
        sectionName = args.getString("sectionName");
        chapterName = args.getString("chapterName");
        chapterId = args.getString("chapterId");
        anchor = args.getString("anchor");
        // A chapter without topics is its own page, so either model names the page to show.
        Serializable response = args.getSerializable("chapterTopicResponse");
        if (response instanceof ChapterTopics) {
            if (isEmpty(topicId)) {
                topicId = ((ChapterTopics) response).getTopicId();
            }
            if (isEmpty(topicName)) {
                topicName = ((ChapterTopics) response).getTitle();
            }
        } else if (response instanceof Chapters) {
            if (isEmpty(topicId)) {
                topicId = ((Chapters) response).getChapterId();
            }
            if (isEmpty(topicName)) {
                topicName = ((Chapters) response).getTitle();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        WebSettings settings = mTopicsWebView.getSettings();
        // The pages read their scripts (customscript/*.js) from the content folder.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        mTopicsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleLink(url);
            }
        });
    }

    /**
     * Fills in what the caller did not give: the topic id from the name, the name, section and
     * chapter from the id. The content's title replaces a given name, so favourites and recent
     * topics use the name the lookups find.
     */
    private void resolveTopic() {
        try {
            DbHelper dbHelper = new DbHelper(getActivity());
            DbData data = null;
            if (!isEmpty(topicId)) {
                data = dbHelper.getSingleDataWithTopicID(topicId);
            }
            if (data == null && !isEmpty(topicName)) {
                data = dbHelper.getSingleData(topicName);
            }
            if (data != null) {
                topicId = data.getTopicId();
                topicName = data.getTopicName();
                sectionId = data.getSectionId();
                sectionName = data.getSectionName();
                chapterId = data.getChapterId();
                chapterName = data.getChapterName();
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    private void showTopic() {
        File page = new File(new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR"), topicId + ".html");
        if (!isEmpty(topicId) && page.exists()) {
            String url = Uri.fromFile(page).toString();
            if (!isEmpty(anchor)) {
                url = url + "#" + anchor;
            }
            mTopicsWebView.loadUrl(url);
            new DbHelper(getActivity()).insertRecentTopic(new RecentTopic(topicId, orEmpty(topicName), orEmpty(sectionName), orEmpty(chapterName)));
        } else {
            Toast.makeText(getActivity(), R.string.topic_not_available, Toast.LENGTH_LONG).show();
        }
        updateFavoriteIcon();
        createBreadCrumb();
    }

    /**
     * Shows another topic in this page (the table of contents' chapter tab), when the topic page
     * is the current screen. The chapter tab calls both this page and the symptom page whenever
     * their instances exist, and both can (the other in the HomeActivity that search opened this
     * one over); mCurntTabFragm tells which one the table of contents belongs to.
     */
    public void setValues(String name, String id) {
        if (!"Topic".equals(HomeActivity.getmCurntTabFragm())) {
            return;
        }
        topicName = name;
        topicId = id;
        sectionId = null;
        sectionName = null;
        chapterId = null;
        chapterName = null;
        anchor = null;
        resolveTopic();
        showTopic();
    }

    /**
     * Makes this page the current one: toolbar title and breadcrumb, the end drawer and its table
     * of contents. HomeActivity calls it whenever this page comes back on top.
     */
    public void createBreadCrumb() {
        instance = this;
        HomeActivity.setmCurntTabFragm("Topic");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        setAppBarText(Html.fromHtml(orEmpty(topicName)));
        activity.findViewById(R.id.toolbartext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && instance == TopicsFragment.this) {
                    showBreadCrumb(v);
                }
            }
        });
        activity.findViewById(R.id.navViewReader).setVisibility(View.VISIBLE);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
        fillTableOfContents(activity, topicName, topicId);
    }

    /**
     * Puts TabMainFragment for the topic into the end drawer, unless it already shows that topic.
     */
    public static void fillTableOfContents(Activity activity, String name, String id) {
        try {
            androidx.fragment.app.FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
            androidx.fragment.app.Fragment current = manager.findFragmentById(R.id.tableOfContentContainer);
            if (current instanceof TabMainFragment && current.getArguments() != null
                    && orEmpty(name).equals(orEmpty(current.getArguments().getString("topicName")))
                    && orEmpty(id).equals(orEmpty(current.getArguments().getString("topicId")))) {
                return;
            }
            TabMainFragment tabMainFragment = new TabMainFragment();
            Bundle bundle = new Bundle();
            bundle.putString("topicName", name);
            bundle.putString("topicId", id);
            tabMainFragment.setArguments(bundle);
            manager.beginTransaction().replace(R.id.tableOfContentContainer, tabMainFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * The breadcrumb: the medical topics, the section and the chapter of this topic, each opening
     * its list.
     */
    private void showBreadCrumb(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchorView);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, 0, 0, R.string.medical_topics);
        if (!isEmpty(sectionId) && !isEmpty(sectionName)) {
            menu.add(Menu.NONE, 1, 1, Html.fromHtml(sectionName));
            if (!isEmpty(chapterName)) {
                menu.add(Menu.NONE, 2, 2, Html.fromHtml(chapterName));
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    addFragment(new SectionFragment(), "SectionFragment", "topicFragment");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("chapterListResponse", sectionId);
                    bundle.putString("sectionName", sectionName);
                    // ChaptersFragment opens with this chapter expanded.
                    if (item.getItemId() == 2) {
                        bundle.putString("chapterName", chapterName);
                    }
                    ChaptersFragment chaptersFragment = new ChaptersFragment();
                    chaptersFragment.setArguments(bundle);
                    addFragment(chaptersFragment, "ChapterFragment", "topicFragment");
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Returns true when the link was handled here instead of loading in the page.
     */
    private boolean handleLink(String url) {
        if (url == null || getActivity() == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase() : "";
        if (scheme.equals("video")) {
            startVideo(uri.getSchemeSpecificPart());
            return true;
        }
        if (scheme.equals("file") && CommonWebView.isConversionTable(url)) {
            addFragment(CommonWebView.conversionTable(getActivity()), null, "topicFragment");
            return true;
        }
        if (scheme.equals("file")) {
            String path = uri.getPath();
            if (path == null || !path.endsWith(".html")) {
                return false;
            }
            String linkedId = new File(path).getName();
            linkedId = linkedId.substring(0, linkedId.length() - ".html".length());
            // Anchors of this page stay in it.
            if (linkedId.equals(topicId)) {
                return false;
            }
            File page = new File(new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR"), linkedId + ".html");
            if (page.exists()) {
                TopicsFragment topicsFragment = new TopicsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("topicId", linkedId);
                bundle.putString("anchor", uri.getFragment());
                topicsFragment.setArguments(bundle);
                addFragment(topicsFragment, "TopicFragment", "topicFragment");
            } else {
                Toast.makeText(getActivity(), R.string.topic_not_available, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (scheme.equals("http") || scheme.equals("https")) {
            openOutside(uri);
            return true;
        }
        return false;
    }

    private void startVideo(String videoName) {
        if (isEmpty(videoName)) {
            Toast.makeText(getActivity(), R.string.video_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), VideoTopicActivity.class);
        intent.putExtra("videoName", videoName);
        startActivity(intent);
    }

    private void openOutside(final Uri uri) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(R.string.proceed_outside_app)
                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                    }
                }).show();
    }

    /**
     * Back leaves the page: to the screen below, or, with nothing below (opened from search),
     * closes the activity.
     */
    public void internalBackpress() {
        try {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mIvBmbPrevious) {
            getActivity().onBackPressed();
        } else if (id == R.id.mIvLcAbout) {
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", "");
            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            aboutHomeFragment.setArguments(bundle);
            addFragment(aboutHomeFragment, "AboutHomeFragment", "topicFragment");
        } else if (id == R.id.mIvTableOfContent) {
            fillTableOfContents(getActivity(), topicName, topicId);
            ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END);
        } else if (id == R.id.mIvLcFavorite) {
            if (!isEmpty(topicName)) {
                toggleMedicalFavorite(mStore, topicName, orEmpty(topicId), orEmpty(sectionName), orEmpty(chapterName));
                updateFavoriteIcon();
            }
        }
    }

    /**
     * Adds the page to the four aligned medical favourites lists (name, id, section, chapter) or
     * removes it from them; a removed page also leaves the home favourite slots and the shortcuts.
     * The topic page and the symptom page keep their favourites here.
     */
    public static void toggleMedicalFavorite(StorageUtil store, String name, String id, String section, String chapter) {
        List<String> names = store.getListString("medicalTopicName_fav");
        List<String> urls = store.getListString("medicalTopicUrl_fav");
        List<String> sections = store.getListString("medicalSectionName_fav");
        List<String> chapters = store.getListString("medicalChapterName_fav");
        int index = names.indexOf(name);
        if (index == -1) {
            names.add(name);
            urls.add(id);
            sections.add(section);
            chapters.add(chapter);
        } else {
            names.remove(index);
            urls.remove(index);
            sections.remove(index);
            chapters.remove(index);
            removeFromHomeAndShortcuts(store, name);
        }
        store.putListString("medicalTopicName_fav", names);
        store.putListString("medicalTopicUrl_fav", urls);
        store.putListString("medicalSectionName_fav", sections);
        store.putListString("medicalChapterName_fav", chapters);
    }

    /**
     * Clears the home favourite slots holding the name and drops it from the shortcut lists,
     * keeping pinnedCount (the leading pinned shortcuts) in step.
     */
    public static void removeFromHomeAndShortcuts(StorageUtil store, String name) {
        for (String slot : new String[]{"Favorite1", "Favorite2", "Favorite3"}) {
            Favorite1Items item = store.getObject(slot, Favorite1Items.class);
            if (item != null && name.equals(item.getName())) {
                store.putObject(slot, null);
            }
        }
        List<String> shortcutNames = store.getListString("medicalTopicName_shortcuts");
        int index = shortcutNames.indexOf(name);
        if (index == -1) {
            return;
        }
        int pinnedCount = store.getInt("pinnedCount");
        if (index < pinnedCount) {
            store.setInt("pinnedCount", pinnedCount - 1);
        }
        for (String key : new String[]{"medicalTopicName_shortcuts", "medicalTopicUrl_shortcuts", "medicalSectionName_shortcuts", "medicalChapterName_shortcuts"}) {
            List<String> list = store.getListString(key);
            list.remove(index);
            store.putListString(key, list);
        }
    }

    private void updateFavoriteIcon() {
        boolean favorite = !isEmpty(topicName) && mStore.getListString("medicalTopicName_fav").contains(topicName);
        mIvLcFavorite.setImageResource(favorite ? R.drawable.favoriteactive : R.drawable.bm_favorite_inactive);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (instance == this || instance == null) {
            createBreadCrumb();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            TextView toolbarText = activity.findViewById(R.id.toolbartext);
            parentTitle = toolbarText.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // As ChaptersFragment does: after a drawer choice (stored under "Home") the title is
            // that screen's; otherwise, as after back, the title found when this was attached.
            int[] titles = {R.string.videos, R.string.resources, R.string.news_commentary, R.string.setting,
                    R.string.favourites, R.string.clinical_calculators, R.string.medical_topics,
                    R.string.about_the_merck_manuals, R.string.other_languages, R.string.faq, R.string.sync_now};
            int chosen = Arrays.asList("Videos", "Resources", "News", "Settings", "Favorites", "Calculator",
                    "MedicalTopics", "About", "AppsList", "FAQ", "SyncNow").indexOf(mStore.getString("Home"));
            if (chosen == -1) {
                setAppBarText(parentTitle);
            } else {
                setAppBarText(titles[chosen]);
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
