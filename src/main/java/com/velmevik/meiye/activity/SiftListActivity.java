/*
 * Filterable, paged list of one of three item kinds, chosen by the "type" intent extra. onCreate
 * picks the adapter, backing list, title and empty text for that kind, and currentList aliases the
 * chosen list so the shared reset and filter code can clear it without knowing its element type.
 * Every filter change, pull-to-refresh and load-more ends in requestData, which sends page and
 * siftParams for the current kind and appends the results to the backing list. page and that list
 * move together: reset sets page to 1 and empties the list, load-more increments page, and a
 * failed request steps it back.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.SiftParams;
import com.app.meiye.library.logic.manager.ConfigManager;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongShi;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.MeiRongShiAdapter;
import com.velmevik.meiye.adapter.MeiRongYAdapter;
import com.velmevik.meiye.adapter.MeiRongcpAdapter;
import com.velmevik.meiye.view.CustomLoadMoreView;
import com.velmevik.meiye.view.PopupWindowUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class SiftListActivity extends BaseActivity {

    /**
     * Set in onCreate's switch before findViews runs, since findViews hands it to the load-more
     * view at construction.
     */
    private String emptyMessage;
    private View tab;
    private TitleBar titleBar;
    private Button selectArea;
    private Button selectDistance;
    private Button selectSift;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * One of the three TYPE_ constants below; it selects both the adapter in onCreate and the
     * request made in requestData.
     */
    private int viewType;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private Button categorySift;
    private SiftParams siftParams = new SiftParams();
    /**
     * 1-based page number sent with each request; the next load-more asks for page + 1.
     */
    private int page = 1;
    private ArrayList<MeiRongY> meirongYs = new ArrayList<>();
    private ArrayList<MeiRongShi> meiRongShis = new ArrayList<>();
    private ArrayList<MeiRongcp> meiRongcps = new ArrayList<>();
    //当前adapter 数据源
    private ArrayList<?> currentList;


    /**
     * Values callers put in the "type" extra; TYPE_SIST_MEIRONGY is also the default when the
     * extra is absent.
     */
    public static final int TYPE_SIST_MEIRONGY = 1;
    public static final int TYPE_SIFT_MEIRONGSHI = 2;
    public static final int TYPE_SIFT_MEIRONGCHANPIN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meirongy_layout);
        viewType = getIntent().getIntExtra("type", TYPE_SIST_MEIRONGY);
        categorySift = (Button) findViewById(R.id.category_select);
        String title = "";
        switch (viewType) {
            case TYPE_SIST_MEIRONGY:
                adapter = new MeiRongYAdapter(this, meirongYs);
                title = "美容院";
                currentList = meirongYs;
                // The category button is shown only for products, the one kind whose request reads
                // ConfigManager.currentCate.
                categorySift.setVisibility(View.GONE);
                this.emptyMessage = "暂无符合条件的美容院";
                break;
            case TYPE_SIFT_MEIRONGSHI:
                adapter = new MeiRongShiAdapter(this, meiRongShis);
                title = "美容师";
                currentList = meiRongShis;
                categorySift.setVisibility(View.GONE);
                this.emptyMessage = "暂无符合条件的美容师";
                break;
            case TYPE_SIFT_MEIRONGCHANPIN:
                adapter = new MeiRongcpAdapter(this, meiRongcps);
                title = "美容产品";
                currentList = meiRongcps;
                this.emptyMessage = "暂无符合条件的美容产品";
                break;
        }
        // Runs after the switch so emptyMessage is already set when the load-more view is built.
        findViews();
        initTitleBar(title);
        listView.setAdapter(adapter);
        // Initial load of page 1 with default siftParams.
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        selectArea = (Button) findViewById(R.id.area_select);
        selectDistance = (Button) findViewById(R.id.distance_select);
        selectSift = (Button) findViewById(R.id.sift);
        listView = (ListView) findViewById(R.id.list);
        tab = findViewById(R.id.tab);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // The same view serves as the footer and as the UI handler, so loadMoreFinish and
        // loadMoreError calls update it directly.
        CustomLoadMoreView customLoadMoreView = new CustomLoadMoreView(this);
        customLoadMoreView.setEmptyMessage(emptyMessage);
        loadMoreListViewContainer.setLoadMoreView(customLoadMoreView);
        loadMoreListViewContainer.setLoadMoreUIHandler(customLoadMoreView);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                //加载更多时请求后一页数据
                page++;
                // If this request fails, its failure callback decrements page again, so the next
                // load-more retries the same page.
                requestData();
            }
        });

        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header visible for at least 1000 ms even when the response arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clears before fetching, so the refreshed page 1 replaces the old rows instead of
                // being appended after them.
                reset();
                requestData();
            }
        });
        // Shows the fallback label when no region is stored, otherwise the stored region.
        if (TextUtils.isEmpty(LocalUserManager.getInstance().getLocation().region)) {
            selectArea.setText("全部");
        } else {
            selectArea.setText(LocalUserManager.getInstance().getLocation().region);
        }
        selectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The region choice is written into the shared location object held by
                // LocalUserManager, not into siftParams; position 0 clears it.
                PopupWindowUtils.createAndShowAreaSelect(SiftListActivity.this, LocalUserManager.getInstance().getLocation().city, tab, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //设置地区的变量
                        if (position == 0) {
                            LocalUserManager.getInstance().getLocation().region = "";
                        } else {
                            LocalUserManager.getInstance().getLocation().region = (String) parent.getAdapter().getItem(position);
                        }
                        // Resets page and list by hand instead of calling reset(), so the refresh
                        // header is not completed here.
                        page = 1;
                        currentList.clear();
                        adapter.notifyDataSetChanged();
                        requestData();
                        selectArea.setSelected(false);
                        selectArea.setText(TextUtils.isEmpty(LocalUserManager.getInstance().getLocation().region)
                                ? "全部" : LocalUserManager.getInstance().getLocation().region);
                    }
                });
                // Marked selected while the popup is open and cleared once an entry is picked.
                selectArea.setSelected(true);
            }
        });

        selectDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowUtils.createAndShowDistanceSelect(siftParams.getDistance(), SiftListActivity.this, tab, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clears before changing the distance so the new page 1 replaces the rows;
                        // the popup's adapter items must be Integer for this cast.
                        reset();
                        siftParams.setDistance((Integer) parent.getAdapter().getItem(position));
                        requestData();
                        selectDistance.setSelected(false);
                    }
                });
                selectDistance.setSelected(true);
            }
        });

        selectSift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 2 for products and 1 for the other kinds; any dismissal, even with no
                // change, resets and reloads from page 1.
                PopupWindowUtils.createAndShowSiftOrder(siftParams, SiftListActivity.this, tab, viewType == TYPE_SIFT_MEIRONGCHANPIN ? 2 : 1).setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        reset();
                        requestData();
                    }
                });
            }
        });

        categorySift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler stores nothing itself; the reload picks up whatever
                // ConfigManager.currentCate holds when requestData runs.
                PopupWindowUtils.createAndShowCateSelect(tab, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        reset();
                        requestData();
                    }
                });
            }
        });
    }


    private void initTitleBar(String title) {
        titleBar.setBackEnable(this, true);
        titleBar.setTitle(title);
        // The map button is enabled only for TYPE_SIST_MEIRONGY and maps whichever salons are
        // loaded so far.
        titleBar.setRightBtnEnable(viewType == TYPE_SIST_MEIRONGY, "地图", R.drawable.transpant,new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //打开地图获取美容院数据
                if (meirongYs == null || meirongYs.isEmpty()) {
                    return;
                }
                ArrayList<MeiYeMapActivity.MapParams> mapParamses = new ArrayList<>();
                // The break comes after adding, so indices 0 through 5 are added: a list of 10
                // yields 6 markers, a list of 3 yields all 3.
                for (int i = 0; i < meirongYs.size(); i++) {
                    MeiRongY y = meirongYs.get(i);
                    MeiYeMapActivity.MapParams params = new MeiYeMapActivity.MapParams(y.address,  y.latitude, y.longitude , y.salonName);
                    mapParamses.add(params);
                    //最多展示前 6 个美容院
                    if (i > 4) {
                        break;
                    }
                }
                MapActivity.startMapActivity(SiftListActivity.this, mapParamses);
            }
        });
    }

    /**
     * Ends any running refresh animation, then returns to page 1 with an empty list; callers
     * follow it with requestData.
     */
    private void reset() {
        mPtrFrameLayout.refreshComplete();
        page = 1;
        currentList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Each branch calls the request method for the current kind, and the three signatures order
     * page and siftParams differently.
     */
    private void requestData() {
        switch (viewType) {
            case TYPE_SIST_MEIRONGY:
                RequestInstance.requestMeirongYList(0, siftParams, page, new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(Object result, boolean hasMore) {

                        // Ends the refresh, appends the page, then tells the footer whether the
                        // list is empty and whether more pages exist; the toast appears only when
                        // nothing came back and no further page exists.
                        mPtrFrameLayout.refreshComplete();
                        ArrayList<MeiRongY> list = (ArrayList<MeiRongY>) result;
                        meirongYs.addAll(list);
                        loadMoreListViewContainer.loadMoreFinish(meirongYs.isEmpty(), hasMore);
                        adapter.notifyDataSetChanged();
                        if (meirongYs.isEmpty() && !hasMore) {
                            Toast.makeText(SiftListActivity.this, "没有相关地区数据", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onRequestFailed(RequestUtils.ErrorType type, int code, String msg, boolean hasMore) {

                        // Undoes the page++ from load-more; a parse error ends paging as if no
                        // more data remained, while other errors show a footer that retries on
                        // tap.
                        page--;
                        mPtrFrameLayout.refreshComplete();
                        if (type == RequestUtils.ErrorType.PARSE_ERROR) {
                            loadMoreListViewContainer.loadMoreFinish(meirongYs.isEmpty(), false);
                        } else {
                            loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                        }
                    }
                });
                break;
            case TYPE_SIFT_MEIRONGSHI:
                RequestInstance.requestMeiRongShiList(0, page, siftParams, new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(Object result, boolean hasMore) {

                        mPtrFrameLayout.refreshComplete();
                        ArrayList<MeiRongShi> list = (ArrayList<MeiRongShi>) result;
                        meiRongShis.addAll(list);
                        loadMoreListViewContainer.loadMoreFinish(meiRongShis.isEmpty(), hasMore);
                        adapter.notifyDataSetChanged();
                        if (meiRongShis.isEmpty() && !hasMore) {
                            Toast.makeText(SiftListActivity.this, "没有相关地区数据", Toast.LENGTH_SHORT).show();
                        }
                    }


                    @Override
                    public void onRequestFailed(RequestUtils.ErrorType type, int code, String msg, boolean hasMore) {

                        page--;
                        mPtrFrameLayout.refreshComplete();
                        if (type == RequestUtils.ErrorType.PARSE_ERROR) {
                            loadMoreListViewContainer.loadMoreFinish(meiRongShis.isEmpty(), false);
                        } else {
                            loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                        }
                    }
                });
                break;
            case TYPE_SIFT_MEIRONGCHANPIN:
                // The category sent is the entry of ConfigManager.product_cate at index
                // ConfigManager.currentCate.
                RequestInstance.requestMeirongCp(0, ConfigManager.product_cate.get(ConfigManager.currentCate), siftParams, page, new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(Object result, boolean hasMore) {

                        mPtrFrameLayout.refreshComplete();
                        ArrayList<MeiRongcp> list = (ArrayList<MeiRongcp>) result;
                        meiRongcps.addAll(list);
                        loadMoreListViewContainer.loadMoreFinish(meiRongcps.isEmpty(), hasMore);
                        adapter.notifyDataSetChanged();
                        if (meiRongcps.isEmpty() && !hasMore) {
                            Toast.makeText(SiftListActivity.this, "没有相关地区数据", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestFailed(RequestUtils.ErrorType type, int code, String msg, boolean hasMore) {

                        // Same failure handling as the other two kinds: page steps back, and only
                        // non-parse errors offer a tap-to-retry footer.
                        page--;
                        mPtrFrameLayout.refreshComplete();
                        if (type == RequestUtils.ErrorType.PARSE_ERROR) {
                            loadMoreListViewContainer.loadMoreFinish(meiRongcps.isEmpty(), false);
                        } else {
                            loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                        }
                    }
                });
                break;
        }
    }


}
