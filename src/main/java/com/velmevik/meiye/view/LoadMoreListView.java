/*
 * Shows a paged list of collected items of one category, cate, fetched page by page. Construction
 * builds the views, attaches an adapter over list and requests page 1. Each load-more event
 * advances page and requests again. A success appends the rows to list, tells the container
 * whether the whole list is empty and whether more exists, then refreshes the adapter. A failure
 * steps page back. Each row shows one of three content blocks chosen by cate (1, 2 or 3): a salon
 * name, a nickname with a five-star score, or a product with a price.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.CollectModel;
import com.app.meiye.library.view.MeiyeImageView;
import com.velmevik.meiye.R;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class LoadMoreListView extends LinearLayout {

    private LoadMoreListViewContainer loadMoreListViewContainer;
    private ListView listView;
    private BaseAdapter adapter;
    private ImageLoader imageLoader;
    /**
     * Prices get exactly two decimals, e.g. 12.5 becomes "12.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    /**
     * One-based number of the page last requested; onLoadMore raises it and the failure callback
     * lowers it, so the two stay paired.
     */
    int page = 1;
    /**
     * All rows received so far, in page order; the adapter reads it directly, and the code here
     * only appends to it.
     */
    private ArrayList<CollectModel> list = new ArrayList<CollectModel>();
    /**
     * Picks both the request category and the row layout; a value other than 1, 2 or 3 leaves a
     * row's content blocks as inflated or as last bound.
     */
    int cate;
    Context context;

    /**
     * Every constructor takes cate, so the view is built in code; none has the plain (Context,
     * AttributeSet) signature that layout inflation calls.
     */
    public LoadMoreListView(Context context, int cate) {
        super(context);
        this.cate = cate;
        this.context = context;
        initViews();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int cate) {
        super(context, attrs);
        this.cate = cate;
        this.context = context;
        initViews();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle, int cate) {
        super(context, attrs, defStyle);
        this.cate = cate;
        this.context = context;
        initViews();
    }

    /**
     * The imageLoader and context are set before inflation, and the container handler and adapter
     * are set before the first requestData, so its callbacks find every field they use already
     * assigned.
     */
    private void initViews() {
        imageLoader = ImageLoaderFactory.create(context);
        inflate(context, R.layout.load_more_list_layout, this);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        // load more
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // page is advanced before the request, so the request asks for the next page, e.g.
                // 1 -> 2; a failure steps it back, so the retry asks for the same page.
                page++;
                requestData();
            }
        });

        listView = (ListView) findViewById(R.id.list);
        adapter = new CollectAdapter();
        listView.setAdapter(adapter);
        // The first page is requested during construction, before any load-more event.
        requestData();
    }


    /**
     * The container is passed list.isEmpty() for the whole list, not for this page: if page 1 gave
     * 10 rows and page 2 gives none, loadMoreFinish(false, hasMore) is called and the empty
     * message is not shown.
     */
    private void requestData() {
        RequestInstance.requestCollectionList(cate, page, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object result, boolean hasMore) {
                // The result must be an ArrayList of CollectModel; the raw cast passes its
                // elements into list unchecked.
                list.addAll((ArrayList) result);
                loadMoreListViewContainer.loadMoreFinish(list.isEmpty(), hasMore);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int statusCode, String errMsg, boolean hasMore) {
                // Undoes the increment: if page 3 fails, page returns to 2 and the next load-more
                // asks for 3 again; if the first request fails, page becomes 0 and the next
                // load-more asks for page 1.
                page--;
                // A parse error ends paging by finishing with hasMore false; any other error shows
                // a retry message through loadMoreError.
                if (errorType == RequestUtils.ErrorType.PARSE_ERROR)
                    loadMoreListViewContainer.loadMoreFinish(list.isEmpty(), false);
                else
                    loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
            }
        });
    }

    /**
     * Rows come straight from list by position, and the item id is the position itself.
     */
    private class CollectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CollectModel getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder pattern inflates and looks up a row's views once and keeps the holder as
            // the view's tag; a recycled row brings its old visibility and text, so every branch
            // below sets all three content blocks.
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = View.inflate(context, R.layout.collect_item_1, null);
                holder.findViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            CollectModel model = getItem(position);
            // The header image is loaded on every bind, so a recycled row does not keep the
            // previous item's image.
            holder.image.loadImage(imageLoader, model.headerImg);
            if (cate == 1) {// 美容院
                holder.content1.setVisibility(View.VISIBLE);
                holder.content2.setVisibility(View.GONE);
                holder.content3.setVisibility(View.GONE);
                holder.title1.setText(model.salonName);
                holder.subTitle1.setText(model.branchName);
            } else if (cate == 2) {// 美容师
                holder.content1.setVisibility(View.GONE);
                holder.content2.setVisibility(View.VISIBLE);
                holder.content3.setVisibility(View.GONE);
                holder.title2.setText(model.nickName);
                holder.setStars(model.score);
            } else if (cate == 3) {// 美容项目
                holder.content1.setVisibility(View.GONE);
                holder.content2.setVisibility(View.GONE);
                holder.content3.setVisibility(View.VISIBLE);
                holder.title3.setText(model.productName);
                holder.subTitle3.setText(model.standard);
                // A price of 88 shows as "￥ 88.00".
                holder.price.setText("￥ " + df.format(model.price));
            }
            return convertView;
        }

        private class ItemHolder {
            MeiyeImageView image;
            View content1, content2, content3;
            TextView title1, title2, title3;
            TextView subTitle1, subTitle3;
            TextView price;

            ImageView check;
            public ImageView[] stars;

            /**
             * Stars are tagged 1 to 5 and stored in that order, so stars[i] is star i + 1.
             */
            void findViews(View convertView) {
                image = (MeiyeImageView) convertView.findViewById(R.id.image);
                content1 = convertView.findViewById(R.id.content1);
                content2 = convertView.findViewById(R.id.content2);
                content3 = convertView.findViewById(R.id.content3);
                title1 = (TextView) convertView.findViewById(R.id.title1);
                title2 = (TextView) convertView.findViewById(R.id.title2);
                title3 = (TextView) convertView.findViewById(R.id.title3);
                subTitle1 = (TextView) convertView.findViewById(R.id.sub_title1);
                subTitle3 = (TextView) convertView.findViewById(R.id.sub_title3);
                price = (TextView) convertView.findViewById(R.id.price);

                check = (ImageView) convertView.findViewById(R.id.check);
                ImageView star1 = (ImageView) convertView.findViewById(R.id.star1);
                star1.setTag(1);
                ImageView star2 = (ImageView) convertView.findViewById(R.id.star2);
                star2.setTag(2);
                ImageView star3 = (ImageView) convertView.findViewById(R.id.star3);
                star3.setTag(3);
                ImageView star4 = (ImageView) convertView.findViewById(R.id.star4);
                star4.setTag(4);
                ImageView star5 = (ImageView) convertView.findViewById(R.id.star5);
                star5.setTag(5);
                stars = new ImageView[]{star1, star2, star3, star4, star5};
            }

            /**
             * The score becomes a whole number by rounding half up from its decimal string, then
             * the first scoreInt stars are selected: 3.5 gives 4, so stars[0] to stars[3] are
             * selected and stars[4] is not; 2.4 gives 2. Scores of 5 or more select all five,
             * scores of 0 or below select none, and NaN makes the BigDecimal constructor throw
             * NumberFormatException.
             */
            private void setStars(double score) {
                int scoreInt = new BigDecimal(score + "").setScale(0,
                        BigDecimal.ROUND_HALF_UP).intValue();
                for (int i = 0; i < stars.length; i++) {
                    // The comparison i <= scoreInt - 1 is the same as i < scoreInt.
                    stars[i].setSelected(i <= scoreInt - 1);
                }
            }
        }

    }
}
