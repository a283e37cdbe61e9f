/*
 * Shows a two-tab pager of activity lists in which the first tab holds a searchable list with
 * pull-to-refresh and load-more, fed by paged requests. onViewCreated attaches ActivePagerAdapter.
 * Its instantiateItem builds each tab and, for tab 0 only, creates the ActivityAdapter, the
 * refresh frame and the search and click listeners, and stores that tab's load-more container in a
 * field. Refresh, search and load-more all go through requestActivityList, which shares the page
 * counter leftPage and the keyword lastKeyInfo across calls and appends results to the one
 * adapter. The delayed first request depends on tab 0 having been instantiated, since it uses the
 * adapter and refresh frame set there.
 */
package com.velmevik.meiye.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.ActivityModel;
import com.app.meiye.library.view.MeiyeImageView;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.FreeProductActivity;
import com.viewpagerindicator.TabPageIndicator;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityFragment extends Fragment {
    /**
     * Tab labels; ActivePagerAdapter takes both its page count and its titles from this list, so
     * the pager has two pages.
     */
    private List<String> titles = Arrays.asList("店内活动", "商城活动");
    private ViewPager pager;
    private TabPageIndicator indicator;
    /**
     * 1-based number of the page to request next; refresh and search set it to 1, load-more raises
     * it, and a failed request lowers it again so a retry asks for the same page.
     */
    private int leftPage = 1;
    /**
     * Keyword of the latest request, reused by load-more so that later pages match the current
     * search; a refresh sets it back to "".
     */
    private String lastKeyInfo = "";
    private PtrClassicFrameLayout mPtrFrameLayout;
    /**
     * Holds tab 0's load-more container only; the request callbacks report success or failure to
     * it.
     */
    LoadMoreListViewContainer loadMoreListViewContainer;
    private ActivityAdapter activityAdapter;
    private ImageLoader imageLoader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before inflation so that ActivityAdapter.getView can hand it to each row's image
        // view.
        imageLoader = ImageLoaderFactory.create(getActivity());
        return inflater.inflate(R.layout.activity_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        indicator = (TabPageIndicator) view.findViewById(R.id.tab);
        pager = (ViewPager) view.findViewById(R.id.viewPager);
        pager.setAdapter(new ActivePagerAdapter());
        // Starts on tab 0, the tab whose list the requests fill.
        indicator.setViewPager(pager, 0);

        initTitleBar();

        // load the first page after a short delay
        Handler handler = new Handler();
        // The delayed call uses activityAdapter and mPtrFrameLayout, which exist only once the
        // pager has instantiated tab 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestlist();
            }
        }, 3000);
    }

    /**
     * Loads with no keyword at whatever leftPage currently holds; it does not reset the page
     * number.
     */
    public void requestlist() {
        requestActivityList("");
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) getView().findViewById(R.id.title_bar);
        titleBar.setBackEnable(getActivity(), false);
        titleBar.setTitle("活动");
    }

    /**
     * Row adapter for tab 0 that keeps ActivityModel items in load order; addAll and clear notify
     * the list view so it redraws at once.
     */
    private class ActivityAdapter extends BaseAdapter {
        ArrayList<ActivityModel> list = new ArrayList<>();

        public void addAll(ArrayList<ActivityModel> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ActivityModel getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across a clear.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates only when the list view supplies no recycled row to reuse.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.activity_list_item, null);
            }

            MeiyeImageView imageView = (MeiyeImageView) view.findViewById(R.id.image);
            imageView.loadImage(imageLoader, getItem(position).headerImg);

            ImageView tag = (ImageView) view.findViewById(R.id.tag);
            // Every branch sets the tag's visibility because a recycled row may still show its
            // previous item's tag; e.g. a row reused for activType 5 after activType 2 would
            // otherwise keep the type-2 drawable.
            switch (getItem(position).activType) {
                case 1:
                    tag.setImageResource(R.drawable.manjian_tag);
                    tag.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    tag.setImageResource(R.drawable.manzeng_tag);
                    tag.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    tag.setImageResource(R.drawable.mianfeizengsong_tag);
                    tag.setVisibility(View.VISIBLE);
                    break;

                default:
                    tag.setVisibility(View.GONE);
                    break;
            }
            return view;
        }
    }

    private void requestActivityList(String keyInfo) {
        // A first page replaces the list; load-more appends to it with the same keyword.
        if (leftPage == 1) activityAdapter.clear();
        lastKeyInfo = keyInfo;
        RequestInstance.requestActivityList(keyInfo, leftPage, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object response, boolean hasMore) {
                // Ends any running pull-to-refresh animation, even when this request came from
                // load-more or search.
                mPtrFrameLayout.refreshComplete();
                // Appends the page to the rows already shown, so page 3 follows pages 1 and 2; for
                // page 1 the list was cleared before the request.
                activityAdapter.addAll((ArrayList) response);
                // The first argument tells the container the list is empty, the second whether
                // another load-more may fire.
                loadMoreListViewContainer.loadMoreFinish(activityAdapter.getCount() == 0, hasMore);
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean hasMore) {
                // Undoes the load-more increment so the next attempt asks for the same page; e.g.
                // a failed page 3 leaves leftPage at 2, and the next load-more requests 3 again.
                leftPage--;
                mPtrFrameLayout.refreshComplete();
                // A parse error ends loading as though no data remained; any other error shows a
                // tappable retry message in the footer.
                if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
                    loadMoreListViewContainer.loadMoreFinish(activityAdapter.getCount() == 0, false);
                } else {
                    loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                }
            }
        });
    }

    /**
     * Builds tabs on demand and uses the inflated view itself as the page key, which
     * isViewFromObject and destroyItem depend on.
     */
    private class ActivePagerAdapter extends PagerAdapter {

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
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(getActivity(), R.layout.list_with_search, null);
            // The page view has to be in the container before it is returned, or the pager shows
            // nothing for that position.
            container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            final ListView listView = (ListView) view.findViewById(R.id.list);
            //init loadmore list
            LoadMoreListViewContainer pageContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
            // Only tab 0's container is kept, so request callbacks always update tab 0's footer.
            if (position == 0) loadMoreListViewContainer = pageContainer;
            pageContainer.useDefaultHeader();
            // Set on each tab's container; either one advances the shared leftPage and fills the
            // single activityAdapter.
            pageContainer.setLoadMoreHandler(new LoadMoreHandler() {
                @Override
                public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                    // Load-more asks for the next page of the last search.
                    leftPage++;
                    requestActivityList(lastKeyInfo);
                }
            });
            if (position == 0) {
                activityAdapter = new ActivityAdapter();
                listView.setAdapter(activityAdapter);
                TextView search = (TextView) view.findViewById(R.id.search);
                final EditText editText = (EditText) view.findViewById(R.id.search_edit);

                //init pull to refresh
                mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
                // Keeps the refresh header visible for at least 1000 ms, even when the response
                // arrives sooner.
                mPtrFrameLayout.setLoadingMinTime(1000);
                mPtrFrameLayout.setPtrHandler(new PtrHandler() {
                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        // Tests the list view rather than the frame's content, so a pull starts a
                        // refresh only when the list is scrolled to its top.
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
                    }

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        // A refresh restarts at page 1 with an empty keyword, which drops any
                        // active search.
                        leftPage = 1;
                        requestActivityList("");
                    }
                });

                //set search listener
                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String keyInfo = editText.getText().toString();
                        // Empty input is ignored, so the current list and keyword stay as they
                        // are.
                        if (!TextUtils.isEmpty(keyInfo)) {
                            leftPage = 1;
                            activityAdapter.clear();
                            requestActivityList(keyInfo);
                        }
                    }
                });

                //set item click listener
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), FreeProductActivity.class);
                        // The tapped row's salonId and activType go along with a fixed type of 7;
                        // activType is sent under the key couponOrd.
                        intent.putExtra("type", 7);
                        intent.putExtra("salonId", activityAdapter.getItem(position).salonId);
                        intent.putExtra("couponOrd", activityAdapter.getItem(position).activType);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                // Tab 1 gets no search box, no adapter and no refresh handler of its own.
                view.findViewById(R.id.search_layout).setVisibility(View.GONE);
            }
            return view;
        }
    }
}
