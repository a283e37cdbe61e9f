/*
 * Shows the user's coupons for one salon in three swipeable tabs, one per coupon state, with a tab
 * indicator bound to a pager. Each page is a CouponListView built for its tab and kept in views,
 * so onResume can forward to the visible page.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.CouponListView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Arrays;
import java.util.List;

public class CouponActivity extends BaseActivity {

    /**
     * Tab labels: their count sets the page count, and the page at position i shows type i + 1.
     */
    private List<String> titles = Arrays.asList("未使用","已使用","已过期");
    private int[] typeCode = {1,2,3};
    private TabPageIndicator indicator;
    private ViewPager pager;
    private int salonId;
    private SparseArray<CouponListView> views = new SparseArray<CouponListView>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is -1 when the caller passes no salon id, and it is handed unchanged to every page.
        salonId = getIntent().getIntExtra("salonId", -1);
        setContentView(R.layout.meirongyuan_detail);
        initTitleBar();
        indicator = (TabPageIndicator) findViewById(R.id.tab);
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new CoupListPagerAdapter());
        indicator.setViewPager(pager);
        indicator.setCurrentItem(0);

	}

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponActivity.this.finish();
            }
        });
        titleBar.setTitle("我的优惠券");
        titleBar.setRightBtnEnable(false, "", 0, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the pager has built its current page, views holds no entry at that position, and
        // the exception from this call is caught and ignored.
        try{
            views.get(pager.getCurrentItem()).onResume();
        }catch (Exception e){

        }
    }

    private class CoupListPagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, since instantiateItem returns the view it adds.
            return view == object;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Tab positions 0, 1 and 2 map to list types 1, 2 and 3, matching the order of titles.
            CouponListView couponListView = new CouponListView(CouponActivity.this, position + 1);
            couponListView.setSalonId(salonId);
            // views keeps the page now shown at each position; a recreated page replaces the old one.
            views.put(position, couponListView);
            container.addView(couponListView);
            return couponListView;
        }
    }

}
