/*
 * Builds two vertical RecyclerViews from fixed title arrays: one through OtherLanguagesAdapter and
 * one through RelatedAppsSettingsAdapter. Each array is copied into a new ArrayList, so every
 * adapter gets its own mutable list. Each adapter also gets an icon list generated to the same
 * length, so titles and icons line up by index.
 */
package com.mivonia.professionalFrench.ui.otherlanuguages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.ui.otherlanuguages.adapter.OtherLanguagesAdapter;
import com.mivonia.professionalFrench.ui.otherlanuguages.adapter.RelatedAppsSettingsAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The sibling apps: the professional manual in the other languages, then the related apps. A tap
 * asks for confirmation and opens the app's store page (see the adapters). The titles must stay
 * exactly those the adapters switch on.
 */
public class AppListFragement extends BaseFragment {

    /**
     * Rows appear in array order; each title is passed unchanged to OtherLanguagesAdapter.
     */
    private static final String[] OTHER_LANGUAGES = {
            "MSD Manual Professional",
            "Manual MSD versión pro",
            "MSDマニュアルプロフェッショナル版",
            "默沙东诊疗手册（医学专业人士版）",
            "Manual MSD para Profissionais",
            "Manuale MSD Professionisti",
            "Справочник MSD профи"};

    /**
     * Eight titles in row order, passed unchanged to RelatedAppsSettingsAdapter.
     */
    private static final String[] RELATED_APPS = {
            "MSD Manual Consumer",
            "Manual MSD público general",
            "Le Manuel MSD grand public",
            "MSDマニュアル家庭版",
            "默沙东诊疗手册（大众版）",
            "أدلة MSD للمستخدم",
            "MSD Manual Guide to Obstetrics",
            "MSD Vet Manual"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);

        RecyclerView otherLanguages = view.findViewById(R.id.other_languages_list);
        otherLanguages.setLayoutManager(new LinearLayoutManager(getActivity()));
        otherLanguages.setAdapter(new OtherLanguagesAdapter(getActivity(),
                new ArrayList<>(Arrays.asList(OTHER_LANGUAGES)), icons(OTHER_LANGUAGES.length)));

        RecyclerView relatedApps = view.findViewById(R.id.related_apps_list);
        relatedApps.setLayoutManager(new LinearLayoutManager(getActivity()));
        relatedApps.setAdapter(new RelatedAppsSettingsAdapter(getActivity(),
                new ArrayList<>(Arrays.asList(RELATED_APPS)), icons(RELATED_APPS.length)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on resume rather than on creation, so the title comes back whenever this screen
        // returns to the front.
        setAppBarText(R.string.other_languages);
    }

    /**
     * Returns count copies of the same launcher drawable. For example, the seven language titles
     * get 7 entries, so every row has an icon at its index.
     */
    private static ArrayList<Integer> icons(int count) {
        ArrayList<Integer> icons = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            icons.add(R.drawable.ic_launcher);
        }
        return icons;
    }
}
