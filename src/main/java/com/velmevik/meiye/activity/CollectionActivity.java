/*
 * Shows three tabbed pages of collected items, each page a LoadMoreListView, in a ViewPager driven
 * by a TabPageIndicator. onCreate gives the pager its adapter before binding the indicator to it.
 * The indicator then reads the page count and tab titles from CollectPagerAdapter, which creates
 * each list on demand.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.LoadMoreListView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @FileName : CollectionActivity.java
 * @Description : 已收藏页面
 */
public class CollectionActivity extends BaseActivity {

    private List<String> titles = Arrays.asList("美容院", "美容师", "美容产品");
    private ViewPager pager;
    private TabPageIndicator indicator;
    /**
     * Every list the adapter instantiates is appended here, and destroyItem does not remove
     * entries from it.
     */
    private ArrayList<LoadMoreListView> views = new ArrayList<LoadMoreListView>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meirongyuan_detail);
        indicator = (TabPageIndicator) findViewById(R.id.tab);
        pager = (ViewPager) findViewById(R.id.viewPager);
        // With a limit of 7 and only three pages, every page stays attached once created, so a
        // list is not rebuilt when the user switches tabs.
        pager.setOffscreenPageLimit(7);
        pager.setAdapter(new CollectPagerAdapter());
        // setViewPager needs a pager that already has an adapter, so this must follow setAdapter.
        indicator.setViewPager(pager);
        indicator.setCurrentItem(0);
        initTitleBar();
    }

    private void initTitleBar() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBack(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CollectionActivity.this.finish();
            }
        });
        titleBar.setTitle("我的收藏");
        titleBar.setRightBtnEnable(false, "", 0, null);
    }

    private class CollectPagerAdapter extends PagerAdapter {

        @Override public boolean isViewFromObject(View view, Object object) {
            // Pages are matched to the view itself, because instantiateItem returns the view it
            // added.
            return view == object;
        }

        @Override public int getCount() {
            return titles.size();
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            // Each list gets its 1-based position, so the three tabs pass 1, 2 and 3.
            LoadMoreListView listView = new LoadMoreListView(CollectionActivity.this, position + 1);
            views.add(listView);
            container.addView(listView);
            return listView;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
