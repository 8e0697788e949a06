/*
 * Serves pages from a fragment list and titles from a parallel array to a FragmentPagerAdapter;
 * TopSlidingMenu reads the titles through getPageTitle.
 */
package com.telmelio.controls;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/***
 * @Description 类描述：TopSlidingMenu 所绑 ViewPager 的页面适配器。页数取 Fragment 个数，标题取 titles
 */
public class TopSlidingMenuAdapter extends FragmentPagerAdapter {

    private final List<Fragment> list;
    private final String[] titles;

    public TopSlidingMenuAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
        super(fm);
        this.list = list;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions beyond the titles get null, so that tab shows empty text.
        return position < titles.length ? titles[position] : null;
    }
}
