/*
 * Builds the main screen. It inflates activity_main and gives its ViewPager an adapter whose page
 * count and tab titles both come from the tab_titles string array, and whose pages are the four
 * tab fragments, chosen by position.
 */
package com.fenmevex.actualitefoot.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.fenmevex.actualitefoot.R;
import com.fenmevex.actualitefoot.fragments.NewsFragment;
import com.fenmevex.actualitefoot.fragments.Top10Fragment;
import com.fenmevex.actualitefoot.fragments.TransfersFragment;
import com.fenmevex.actualitefoot.fragments.VideosFragment;

/**
 * Opened by the splash screen: the four tabs, news, transfers, top 10 and videos, in a ViewPager
 * with a tab strip.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps each page's fragment in the support fragment manager under a
        // tag built from the pager id and the position. It calls getItem only when no fragment has
        // that tag yet, so a page swiped back to is reused rather than built again.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return NewsFragment.newInstance(position);
                    case 1:
                        return TransfersFragment.newInstance(position);
                    case 2:
                        return Top10Fragment.newInstance(position);
                    // Position 3 lands here, and so would any higher position, giving a videos
                    // page.
                    default:
                        return VideosFragment.newInstance(position);
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
