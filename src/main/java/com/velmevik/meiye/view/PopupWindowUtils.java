/*
 * Builds and shows drop-down PopupWindows for filtering: an area list, distance choices, a
 * three-option category picker, a sort-and-filter panel and a two-level service category picker.
 * Each static method inflates a layout and wraps it in a focusable popup. It wires listeners that
 * dismiss the popup before passing the choice on, and anchors the popup under baseView with
 * showAsDropDown. The private adapters feed the list views. The two-level picker and its adapter
 * share selection state through static fields on ConfigManager, while the sort panel writes
 * choices straight into the SiftParams it is given. All methods are static and create plain
 * PopupWindow instances rather than instances of this class.
 */
package com.velmevik.meiye.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.meiye.library.logic.SiftParams;
import com.app.meiye.library.logic.manager.ConfigManager;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.utils.ChinaCityUtil;
import com.velmevik.meiye.R;

import java.util.ArrayList;

public class PopupWindowUtils extends PopupWindow {

	/**
	 * Shows the area list below baseView. The area names come from ChinaCityUtil for the province
	 * and city held in LocalUserManager's current location. The listener gets the raw list
	 * position, where 0 is the fixed first row added by SiftListAdapter, so the area index is
	 * position - 1.
	 */
	public static void createAndShowAreaSelect(final Activity context,
			String city, View baseView, final OnItemClickListener lis) {
		View contentView = View.inflate(context, R.layout.sift_area_pop, null);
		// Full-width, full-height sizing lets taps on the layout around the list reach
		// contentView's click listener, and the true flag makes the popup focusable.
		final PopupWindow pop = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.setTouchable(true);
		pop.setFocusable(true);

		// On older platform versions PopupWindow only dismisses on back press and outside touch
		// when it has a non-null background. An empty BitmapDrawable supplies one that draws
		// nothing.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// A tap on the layout outside the list rows closes the popup.
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		ListView list = (ListView) contentView.findViewById(R.id.list);
		// The popup is dismissed first, then the click is forwarded unchanged, so the caller sees
		// the same parent, position and id.
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pop.dismiss();
				lis.onItemClick(parent, view, position, id);
			}
		});
		String[] areas = ChinaCityUtil
				.findAreaStringArr(
						3,
						LocalUserManager.getInstance().getLocation().provice,
						LocalUserManager.getInstance().getLocation().city);
		list.setAdapter(new SiftListAdapter(context, areas));
		pop.showAsDropDown(baseView);
	}

	/**
	 * Puts one fixed row ahead of the area names, so the count is areas.length + 1. For example,
	 * with 4 areas there are 5 rows, and position 3 shows areas[2].
	 */
	private static class SiftListAdapter extends BaseAdapter {

		Context context;
		String[] areas;

		SiftListAdapter(Context context, String[] areas) {
			this.areas = areas;
			this.context = context;
		}

		@Override
		public int getCount() {
			return areas.length + 1;
		}

		@Override
		public String getItem(int position) {
			return position == 0 ? "全部" : areas[position - 1];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when convertView is null, and the text
			// is reset on every bind.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.sift_area_pop_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(getItem(position));
			return convertView;
		}

	}

	/**
	 * current is a distance value, not a list position. It is compared with each distances entry
	 * to choose which row shows the filled check.
	 */
	public static void createAndShowDistanceSelect(final int current,
			final Activity context, View baseView, final OnItemClickListener lis) {
		View contentView = View.inflate(context, R.layout.sift_area_pop, null);
		final PopupWindow pop = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.setTouchable(true);
		pop.setFocusable(true);

		pop.setBackgroundDrawable(new BitmapDrawable());
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		ListView list = (ListView) contentView.findViewById(R.id.list);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pop.dismiss();
				lis.onItemClick(parent, view, position, id);
			}
		});
		list.setAdapter(new SiftDistanceAdapter(context, current));
		pop.showAsDropDown(baseView);
	}

	/**
	 * Row i carries the value distances[i], which getItem returns, and the label distanceStr[i]
	 * plus "km". Both arrays must keep the same length, because getCount uses distances.length.
	 */
	private static class SiftDistanceAdapter extends BaseAdapter {
		private int[] distances = new int[] { 1, 3, 5, 10 };
		private String[] distanceStr = new String[] { "小于等于1", "1~3", "3~10",
				"大于等于10" };
		Context context;
		private int current;

		SiftDistanceAdapter(Context context, int current) {
			this.context = context;
			this.current = current;
		}

		@Override
		public int getCount() {
			return distances.length;
		}

		@Override
		public Integer getItem(int position) {
			return distances[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.sift_distance_item, null);
			}

			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(distanceStr[position] + "km");
			ImageView check = (ImageView) convertView
					.findViewById(R.id.check);
			// For example, current 5 marks the third row, and a current that matches no entry
			// leaves every row unchecked.
			check.setImageResource(current == distances[position] ? R.drawable.check_round_c
					: R.drawable.check_round);
			return convertView;
		}

	}

	/**
	 * 
	 * 选择分类
	 */

	public static PopupWindow showCategroySelect(final Activity context,
			View baseView, final View.OnClickListener confirmListener) {
		// This picker is sized to its content, and it returns the popup. It also dims the activity
		// while it is open.
		View contentView = View
				.inflate(context, R.layout.select_search_pop, null);
		final PopupWindow pop = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pop.setTouchable(true);
		pop.setFocusable(true);

		pop.setBackgroundDrawable(new BitmapDrawable());
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		final TextView type1 = (TextView) contentView.findViewById(R.id.type1);
		final TextView type2 = (TextView) contentView.findViewById(R.id.type2);
		final TextView type3 = (TextView) contentView.findViewById(R.id.type3);
		// Tags 1 to 3 identify the pressed option, so confirmListener can read v.getTag() to tell
		// the three apart.
		type1.setTag(1);
		type2.setTag(2);
		type3.setTag(3);
		// One shared listener closes the popup and then passes the pressed view on.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				confirmListener.onClick(v);
			}
		};
		type1.setOnClickListener(listener);
		type2.setOnClickListener(listener);
		type3.setOnClickListener(listener);
		// Restores full opacity on every dismissal, whether it comes from an option, a tap on the
		// layout or the back key.
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1f);
			}
		});
		pop.showAsDropDown(baseView);
		// The activity is dimmed after the popup is shown, and onDismiss undoes it.
		backgroundAlpha(context, .8f);
		return pop;
	}

	/**
	 * Sets the alpha of the whole activity window. 1f is fully opaque, and 0.8f makes the window
	 * partly transparent.
	 */
	public static void backgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Sift by order
	 */
	public static PopupWindow createAndShowSiftOrder(final SiftParams params,
			final Activity context, View baseView, int type) {
		// Sort and filter panel. Each check starts from the values in params, and every tap writes
		// its choice straight back into params, so the caller's params already holds the result
		// when the popup closes. The popup is returned to the caller.
		View contentView = View.inflate(context, R.layout.sift_order_pop, null);
		final PopupWindow pop = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.setTouchable(true);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());

		final ImageButton command = (ImageButton) contentView
				.findViewById(R.id.most_command_check);
		// Codes read here: appraise order 1 is on, price order 1 is low and 2 is high, coupon
		// order 1 to 3 picks one of three coupon kinds, sales order 1 is on, and new order 1 to 3
		// picks one of three orderings.
		command.setSelected(Integer.valueOf(params.getAppriseOrd()) == 1);
		final ImageButton lowPrice = (ImageButton) contentView
				.findViewById(R.id.low_price_check);
		lowPrice.setSelected(Integer.valueOf(params.getPriceOrd()) == 1);
		final ImageButton highPrice = (ImageButton) contentView
				.findViewById(R.id.high_price_check);
		highPrice.setSelected(Integer.valueOf(params.getPriceOrd()) == 2);

		final ImageButton manjian = (ImageButton) contentView
				.findViewById(R.id.manjian_check);
		manjian.setSelected(Integer.valueOf(params.getCouponOrd()) == 1);
		final ImageButton manzeng = (ImageButton) contentView
				.findViewById(R.id.manzeng_check);
		manzeng.setSelected(Integer.valueOf(params.getCouponOrd()) == 2);
		final ImageButton mianfei = (ImageButton) contentView
				.findViewById(R.id.mianfeizengsong_check);
		mianfei.setSelected(Integer.valueOf(params.getCouponOrd()) == 3);

		final ImageButton sale = (ImageButton) contentView
				.findViewById(R.id.sale_order_check);
		sale.setSelected(params.getSalesOrd() == 1);
		final ImageButton lastSale = (ImageButton) contentView
				.findViewById(R.id.last_order_check);
		lastSale.setSelected(params.getNewOrd() == 1);
		final ImageButton newSale = (ImageButton) contentView
				.findViewById(R.id.early_order_check);
		newSale.setSelected(params.getNewOrd() == 2);
		final ImageButton recommand = (ImageButton) contentView
				.findViewById(R.id.recommand_order_check);
		recommand.setSelected(params.getNewOrd() == 3);

		final View saleLayout = contentView.findViewById(R.id.sale_layout);
		final View newLayout = contentView.findViewById(R.id.new_layout);
		final View grouponLayout = contentView
				.findViewById(R.id.coupon_layout);
		// type 1 shows the sales and new-order sections and hides the coupon section, and type 2
		// does the reverse. Any other value leaves the layout's default visibility.
		if (type == 1) {
			saleLayout.setVisibility(View.VISIBLE);
			newLayout.setVisibility(View.VISIBLE);
			grouponLayout.setVisibility(View.GONE);
		} else if (type == 2) {
			saleLayout.setVisibility(View.GONE);
			newLayout.setVisibility(View.GONE);
			grouponLayout.setVisibility(View.VISIBLE);
		}

		TextView commandText = (TextView) contentView
				.findViewById(R.id.most_command);
		// The appraise and sales rows are toggles: each tap flips the check and stores 1 when
		// checked or 0 when not.
		commandText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				command.setSelected(!command.isSelected());
				command.setImageResource(command.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				params.setAppriseOrd(command.isSelected() ? 1 : 0);
			}
		});
		TextView lowPriceText = (TextView) contentView
				.findViewById(R.id.low_price);
		// The two price rows act as a radio pair: choosing low unchecks high and stores 1, and
		// choosing high unchecks low and stores 2.
		lowPriceText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lowPrice.setSelected(true);
				lowPrice.setImageResource(lowPrice.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				highPrice.setSelected(false);
				highPrice.setImageResource(!highPrice.isSelected() ? R.drawable.check_round
						: R.drawable.check_round_c);
				params.setPriceOrd(1);
			}
		});
		TextView highPriceText = (TextView) contentView
				.findViewById(R.id.hig_price);
		highPriceText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lowPrice.setSelected(false);
				lowPrice.setImageResource(lowPrice.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				highPrice.setSelected(true);
				highPrice.setImageResource(!highPrice.isSelected() ? R.drawable.check_round
						: R.drawable.check_round_c);
				params.setPriceOrd(2);
			}
		});

		// 优惠
		TextView manjianText = (TextView) contentView.findViewById(R.id.manjian);
		// The three coupon rows are exclusive: the tapped one is checked, the other two are
		// cleared, and couponOrd becomes 1, 2 or 3.
		manjianText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				manjian.setSelected(true);
				manjian.setImageResource(manjian.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				manzeng.setSelected(false);
				manzeng.setImageResource(manzeng.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				mianfei.setSelected(false);
				mianfei.setImageResource(!mianfei.isSelected() ? R.drawable.check_round
						: R.drawable.check_round_c);
				params.setCouponOrd(1);
			}
		});
		TextView manzengText = (TextView) contentView.findViewById(R.id.manzeng);
		manzengText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				manzeng.setSelected(true);
				manzeng.setImageResource(manzeng.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				mianfei.setSelected(false);
				mianfei.setImageResource(mianfei.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				manjian.setSelected(false);
				manjian.setImageResource(!manjian.isSelected() ? R.drawable.check_round
						: R.drawable.check_round_c);
				params.setCouponOrd(2);
			}
		});
		TextView mianfeiText = (TextView) contentView
				.findViewById(R.id.mianfeizengsong);
		mianfeiText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mianfei.setSelected(true);
				mianfei.setImageResource(mianfei.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				manzeng.setSelected(false);
				manzeng.setImageResource(manzeng.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				manjian.setSelected(false);
				manjian.setImageResource(!manjian.isSelected() ? R.drawable.check_round
						: R.drawable.check_round_c);
				params.setCouponOrd(3);
			}
		});

		TextView saleText = (TextView) contentView
				.findViewById(R.id.sale_order);
		saleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sale.setSelected(!sale.isSelected());
				sale.setImageResource(sale.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				params.setSalesOrd(sale.isSelected() ? 1 : 0);
			}
		});
		TextView lastText = (TextView) contentView.findViewById(R.id.last_order);
		// The three order rows follow the same exclusive pattern, storing newOrd 1, 2 or 3.
		lastText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastSale.setSelected(true);
				lastSale.setImageResource(lastSale.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				newSale.setSelected(false);
				newSale.setImageResource(newSale.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				recommand.setSelected(false);
				recommand.setImageResource(!recommand.isSelected() ? R.drawable.check_round
						: R.drawable.check_round_c);
				params.setNewOrd(1);

			}
		});
		TextView earlyText = (TextView) contentView
				.findViewById(R.id.early_order);
		earlyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastSale.setSelected(false);
				lastSale.setImageResource(lastSale.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				newSale.setSelected(true);
				newSale.setImageResource(newSale.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				recommand.setSelected(false);
				recommand.setImageResource(!recommand.isSelected() ? R.drawable.check_round
						: R.drawable.check_round_c);
				params.setNewOrd(2);
			}
		});
		TextView recommandText = (TextView) contentView
				.findViewById(R.id.recommand_order);
		recommandText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastSale.setSelected(false);
				lastSale.setImageResource(lastSale.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				newSale.setSelected(false);
				newSale.setImageResource(newSale.isSelected() ? R.drawable.check_round_c
						: R.drawable.check_round);
				recommand.setSelected(true);
				recommand.setImageResource(!recommand.isSelected() ? R.drawable.check_round
						: R.drawable.check_round_c);
				params.setNewOrd(3);

			}
		});
		// Choices are already stored in params, so confirming only dismisses. This content view
		// has no tap-to-close listener.
		Button confirmButton = (Button) contentView.findViewById(R.id.sift_ok);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.showAsDropDown(baseView);
		return pop;

	}

	/**
	 * 选择服务分类（一级和二级分类）
	 * 
	 * @param baseView
	 * @param itemClickListener
	 */
	public static void createAndShowCateSelect(View baseView,
			final OnItemClickListener itemClickListener) {
		// Two-level picker. The left list shows the categoryMap keys, and the right list starts
		// with the sub-list for the key at ConfigManager.firstLevelIndex, which must be a valid
		// index into leftArray. The selection is kept in ConfigManager.firstLevelIndex and
		// secondLevelIndex, and the adapters read these to highlight rows.
		View contentView = View.inflate(baseView.getContext(),
				R.layout.select_category, null);
		final PopupWindow pop = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.setTouchable(true);
		pop.setFocusable(true);

		pop.setBackgroundDrawable(new BitmapDrawable());
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		final ListView leftList = (ListView) contentView
				.findViewById(R.id.left_list);
		final ListView rightList = (ListView) contentView
				.findViewById(R.id.right_list);
		// The keys are copied into a list once, so positions stay fixed while the popup is open.
		// Their order follows the map's key iteration.
		final ArrayList<String> leftArray = new ArrayList<String>(
				ConfigManager.categoryMap.keySet());
		final SiftCategoryAdapter leftAdapter = new SiftCategoryAdapter(
				baseView.getContext(), leftArray, true);
		leftList.setAdapter(leftAdapter);

		final SiftCategoryAdapter rightAdapter = new SiftCategoryAdapter(
				baseView.getContext(),
				ConfigManager.categoryMap.get(leftArray
						.get(ConfigManager.firstLevelIndex)), false);
		rightList.setAdapter(rightAdapter);
		leftList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Switches the right list to the tapped category and resets the second-level
				// selection to its first row. Notifying both adapters redraws the highlights, and
				// the popup stays open.
				rightAdapter.list = ConfigManager.categoryMap.get(leftArray
						.get(position));
				ConfigManager.firstLevelIndex = position;
				ConfigManager.secondLevelIndex = 0;
				leftAdapter.notifyDataSetChanged();
				rightAdapter.notifyDataSetChanged();
			}
		});
		rightList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 of a sub-list stands for the whole first-level category, so currentCate is
				// then set to the left key. Any other row stores its own name. For example,
				// tapping row 2 under first-level index 1 sets secondLevelIndex to 2 and
				// currentCate to that row's text.
				pop.dismiss();
				ConfigManager.secondLevelIndex = position;
				if (position == 0) {
					ConfigManager.currentCate = leftArray
							.get(ConfigManager.firstLevelIndex);
				} else {
					ConfigManager.currentCate = rightAdapter.getItem(position);
				}
				itemClickListener.onItemClick(parent, view, position, id);
			}
		});

		pop.showAsDropDown(baseView);
	}

	/**
	 * One class serves both lists, and isLeft chooses which ConfigManager index marks the selected
	 * row. The left-list click handler replaces the list field directly before calling
	 * notifyDataSetChanged.
	 */
	private static class SiftCategoryAdapter extends BaseAdapter {
		Context context;
		private ArrayList<String> list;
		private boolean isLeft = true;

		SiftCategoryAdapter(Context context, ArrayList<String> list,
				boolean isLeft) {
			this.context = context;
			this.list = list;
			this.isLeft = isLeft;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.sift_area_pop_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(getItem(position));
			// The selection is recomputed on each bind, because rows are recycled.
			if (isLeft) {
				text.setSelected(ConfigManager.firstLevelIndex == position);
			} else {
				text.setSelected(ConfigManager.secondLevelIndex == position);
			}
			return convertView;
		}

	}

}
