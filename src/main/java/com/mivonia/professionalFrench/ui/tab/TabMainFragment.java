/*
 * Hosts the chapter and topic tabs in a ViewPager linked to a TabLayout, with a button that closes
 * the end-side drawer of the host activity. The fragment's own arguments are passed unchanged to
 * both tab fragments, so each sees the same topicName and topicId. setCurrentTab lets callers
 * switch pages once the view exists.
 */
package com.mivonia.professionalFrench.ui.tab;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivonia.professionalFrench.R;

public class TabMainFragment extends Fragment {

    private ViewPager viewPager;
    /**
     * Captured in onCreateView and read later by MyAdapter.getItem; the same Bundle object is
     * given to both tabs.
     */
    private Bundle bundle = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_layout, null);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        bundle = getArguments();
        // The child fragment manager ties the tab pages to this fragment's lifecycle instead of
        // the activity's.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // Tab labels come from MyAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // ViewPager clamps an index past the last page to the last one, so with two pages this
        // opens index 1, the topic tab.
        viewPager.setCurrentItem(2);
        return rootView;
    }
    /**
     * Must be called after onCreateView, since viewPager is only assigned there.
     */
    public void setCurrentTab(int currentItem) {
        viewPager.setCurrentItem(currentItem);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The drawer is found in the host activity's layout; requireActivity throws if the
        // fragment is not attached.
        DrawerLayout drawerLayout = (DrawerLayout) requireActivity().findViewById(R.id.drawer_layout);
        view.findViewById(R.id.tableOfContentCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
    }

    /**
     * Inner class so it can read bundle and call getString on the outer fragment.
     */
    class MyAdapter extends FragmentPagerAdapter {


        MyAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 and 1, the only cases handled.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new TabChapterFragment();
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new TabTopicFragment();
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0:
                    return getString(R.string.chapter);
                case 1:
                    return getString(R.string.topic);
            }
            // Positions other than 0 and 1 get no title.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
