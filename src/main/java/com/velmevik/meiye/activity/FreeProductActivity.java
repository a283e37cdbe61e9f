/*
 * Shows a paged grid of the products of one promotion kind. onCreate reads the kind, builds the
 * grid and its adapter over the shared meiRongcps list, sets the title, then asks for page 1. Each
 * load-more raises page before calling requestData, and a failed request lowers it again so the
 * next attempt asks for the same page. Each page that arrives is appended to the list the adapter
 * reads directly, so notifyDataSetChanged is enough to show it. Tapping a cell opens
 * MeirongCPDetailActivity for that product.
 */
package com.velmevik.meiye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.ServiceGridAdapter;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Grid of the products of one promotion kind (the "couponOrd" extra: 1 满减, 2 满赠, 3 免费赠送, the
 * default) for the salon whose id comes from the "salonId" extra, or 0 if it is missing. Pages are
 * loaded one at a time and appended.
 */
public class FreeProductActivity extends BaseActivity  {
	
	private TitleBar titleBar;
	private GridViewWithHeaderAndFooter gridView;
	private LoadMoreGridViewContainer loadMoreGridViewContainer;
	private ArrayList<MeiRongcp> meiRongcps = new ArrayList<MeiRongcp>();
	private FreeAdapter adapter;
	/**
	 * One-based number of the page most recently asked for; load-more raises it before the request
	 * and a failure lowers it back.
	 */
	private int page = 1;
	private int couponOrd;
	/**
	 * Prices are shown with two decimals, so 12.5 becomes "12.50" and 8 becomes "8.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_product_layout);
		couponOrd = getIntent().getIntExtra("couponOrd", 3);
		initView();
		initTitleBar();
		// The request must come after initView, because its callbacks use the load-more container
		// and the adapter.
		requestData();
	}


	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.load_more_grid_view);
		
		loadMoreGridViewContainer = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
		loadMoreGridViewContainer.useDefaultHeader();
		loadMoreGridViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Raised before the request so requestData asks for the next page; onRequestFailed
				// undoes this.
				page++;
				requestData();
			}
		});
		// For free gifts every price is shown struck through next to the free marker.
		adapter = new FreeAdapter(this, meiRongcps, couponOrd == 3);
		gridView.setAdapter(adapter);
	}
	
	private void requestData() {
		RequestInstance.requestDetailActivity(getIntent().getIntExtra("salonId", 0), couponOrd, page, new RequestCallBack() {

			@Override
			public void onRequestSuccess(Object response, boolean hasDataRemain) {

				// The response is cast to a list of MeiRongcp and appended, so earlier pages stay
				// in the grid.
				meiRongcps.addAll((ArrayList<MeiRongcp>) response);
				// The first argument tells the container whether the whole list is still empty,
				// the second whether the server has more pages.
				loadMoreGridViewContainer.loadMoreFinish(meiRongcps
						.isEmpty(), hasDataRemain);
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode,
					String errorMsg, boolean hasDataRemain) {
				// Rolls the page back so a retry asks for the same page, e.g. page 3 fails, page
				// returns to 2, and the next load-more asks for 3 again.
				page--;
				// A parse error ends loading as if no pages remain; any other error shows a
				// tap-to-retry message.
				if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
					loadMoreGridViewContainer
							.loadMoreFinish(meiRongcps.isEmpty(), false);
				} else {
					loadMoreGridViewContainer.loadMoreError(0, "加载失败，点击加载更多");
				}

			}
		});
	}
	
	private void initTitleBar() {
		titleBar.setBackEnable(this, true);
		titleBar.setTitle(couponOrd == 1 ? "满减" : couponOrd == 2 ? "满赠" : "免费赠送");
		titleBar.setRightBtnEnable(false, "地图", R.drawable.transpant, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	private class FreeAdapter extends BaseAdapter{
		
		ArrayList<MeiRongcp> list = new ArrayList<MeiRongcp>();
		private Context context;
		private ImageLoader imageLoader;
		private boolean isFree;
		
		public FreeAdapter(Context context, ArrayList<MeiRongcp> list, boolean isFree){
			this.context = context;
			// The adapter keeps the activity's own list, not a copy, so items appended in
			// requestData appear after notifyDataSetChanged.
			this.list = list;
			this.isFree = isFree;
			imageLoader =  ImageLoaderFactory.create(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MeiRongcp getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ServiceGridAdapter.ServiceGridItemHolder holder;
			if (view == null) {
				holder = new ServiceGridAdapter.ServiceGridItemHolder();
				view = View.inflate(context, R.layout.grid_item_layout, null);
				holder.findViews(view);
				view.setTag(holder);
			} else {
				holder = (ServiceGridAdapter.ServiceGridItemHolder) view.getTag();
			}
			// A null entry returns the cell without binding it, so a recycled cell keeps whatever
			// it last showed.
			if(getItem(i) == null){
				return view;
			}
			
			holder.imageView.loadImage(imageLoader, getItem(i).headerImg);
			holder.name.setText(getItem(i).productName);

			// Both branches set the free marker's visibility because recycled cells may carry the
			// other state.
			if(isFree){
				holder.freePrice.setVisibility(View.VISIBLE);
				SpannableString price = new SpannableString("￥ "+ df.format(getItem(i).price));
				price.setSpan(new StrikethroughSpan(), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				price.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_text_color)), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.price.setText(price);
			}else{
				holder.price.setText("￥ "+df.format(getItem(i).price));
				holder.freePrice.setVisibility(View.GONE);
			}
			
			// The position is stored under the R.id.image key so the shared click listener can
			// find the item, while the untagged slot keeps the view holder.
			view.setTag(R.id.image, i);
			view.setOnClickListener(gridItemOnclickListener);
			
			return view;
		}
		
		/**
		 * One listener serves every cell; it reads the position back from the cell's tag instead
		 * of capturing it.
		 */
		View.OnClickListener gridItemOnclickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int index = (Integer) view.getTag(R.id.image);
				
				Intent intent = new Intent(context, MeirongCPDetailActivity.class);
				// The detail screen gets the product id under "data" and the whole item under
				// "meirongcp".
				intent.putExtra("data", getItem(index).productId);
				intent.putExtra("meirongcp", getItem(index));
				context.startActivity(intent);
				
			}
		};
		
		
	}

}
