/*
 * Shows one salon's details as four swipeable pages under a tab strip, each page a view built up
 * front from the salon passed in the launching intent. The detail page reports the loaded detail
 * back through getDetail, which stores it and sets the heart icon. The heart button does nothing
 * until that detail is stored. A successful follow request flips the stored follow flag and
 * redraws the icon. The pager adapter reads the shared views list and the titles list by the same
 * position.
 */
package com.velmevik.meiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.logic.request.model.MeiRongYDetail;
import com.app.meiye.library.utils.AddConcernUtils;
import com.app.meiye.library.utils.ShareUtil;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.MeiRongShiListView;
import com.velmevik.meiye.view.MeiRongYDetailView;
import com.velmevik.meiye.view.MeiRongcpListView;
import com.velmevik.meiye.view.ServiceGridView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeiRongYDetailActivity extends Activity implements MeiRongYDetailView.DetailCallback {
    /**
     * Tab titles, read by getPageTitle at the same index as views, so their order must match the
     * order pages are added in initViews.
     */
    private List<String> titles = Arrays.asList("详细信息", "美容师", "美容产品", "服务项目");
    private TabPageIndicator indicator;
    private ViewPager pager;
    private ArrayList<View> views = new ArrayList<View>();
    private MeiRongY meiRongY;
    /**
     * Stays null until the detail page calls getDetail; the heart click checks this and ignores
     * taps before then.
     */
    private MeiRongYDetail meiRongYDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meirongyuan_detail);
        meiRongY = getIntent().getParcelableExtra("data");
        // Must run after meiRongY is read from the intent, because every page is given it, and
        // before the adapter is set, because getCount returns views.size().
        initViews();
        initTitleBar();
        indicator = (TabPageIndicator) findViewById(R.id.tab);
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new MeiRongYDetailPagerAdapter());
        indicator.setViewPager(pager, 0);
    }

    private void initViews() {
        MeiRongYDetailView detailView = new MeiRongYDetailView(this);
        detailView.setCallback(this);
        detailView.setMeiRongY(meiRongY);
        views.add(detailView);
        MeiRongShiListView meiRongShiListView = new MeiRongShiListView(this);
        meiRongShiListView.setMeiRongY(meiRongY);
        views.add(meiRongShiListView);
        MeiRongcpListView meiRongcpListView = new MeiRongcpListView(this);
        meiRongcpListView.setMeiRongY(meiRongY);
        views.add(meiRongcpListView);
        ServiceGridView serviceGridView = new ServiceGridView(this);
        serviceGridView.setParams(meiRongY.salonId, "", false, false);
        views.add(serviceGridView);
    }

    TitleBar titleBar;

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("美容院详情");
        titleBar.setRightBtnEnable(false, "", 0, null);
        titleBar.setLikeBtnEnable(true, R.drawable.heart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meiRongYDetail != null) {
                    // A user who needs to log in is sent to the login screen, and no follow
                    // request is made; they must tap again afterwards.
                    if (LocalUserManager.getInstance().needLogin()) {
                        Intent intent = new Intent(MeiRongYDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        AddConcernUtils addConcernUtils = new AddConcernUtils(MeiRongYDetailActivity.this);
                        // The current state is passed as a boolean (true when isConcern is 1), so
                        // the utility is told whether the salon is already followed.
                        addConcernUtils.addConcern(meiRongYDetail.isConcern == 1, meiRongY.salonId, 1, new RequestCallBack() {
                            @Override
                            public void onRequestSuccess(Object content, boolean hasMore) {
                                // The flag is flipped only here, on success; onRequestFailed is
                                // empty, so a failed request leaves the flag and icon as they
                                // were.
                                if (meiRongYDetail.isConcern == 1) {
                                    meiRongYDetail.isConcern = 0;
                                } else {
                                    meiRongYDetail.isConcern = 1;
                                }
                                Log.i("concern", "log result " + titleBar.getLike().isSelected());
                                // A flag of 1 selects heart_c; any other value selects heart. The
                                // same rule sets the first icon in getDetail.
                                titleBar.getLike().setImageResource(meiRongYDetail.isConcern == 1 ? R.drawable.heart_c : R.drawable.heart);
                                Toast.makeText(MeiRongYDetailActivity.this,meiRongYDetail.isConcern == 1 ? "关注成功" : "取消关注成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestFailed(RequestUtils.ErrorType errorType, int statusCode, String errorMessage, boolean hasMore) {

                            }
                        });
                    }
                }
            }
        });
        titleBar.setShareBtnEnable(true, R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.shareToWeiXin(MeiRongYDetailActivity.this, "title", "内容", "http://img0.imgtn.bdimg.com/it/u=1016002730,1771513408&fm=21&gp=0.jpg", "url", 2);
            }
        });
    }


    @Override
    public void getDetail(MeiRongYDetail detail) {
        this.meiRongYDetail = detail;
        // Sets the icon from the follow state the detail page loaded, so the heart matches before
        // any tap.
        titleBar.getLike().setImageResource(meiRongYDetail.isConcern == 1 ? R.drawable.heart_c : R.drawable.heart);
    }

    /**
     * Serves the views built in initViews, so no page is inflated per position.
     */
    private class MeiRongYDetailPagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same instance is added and returned as the page key, which lets isViewFromObject
            // match pages by identity.
            container.addView(views.get(position), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in views, so the pager re-adds that same instance
            // when the page comes back.
            container.removeView((View) object);
        }
    }
}
