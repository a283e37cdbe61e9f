/*
 * Shows the user's shopping cart, fetched from the server into a pull-to-refresh list, with item,
 * salon and select-all checkboxes, quantity buttons and a running total. requestData loads the
 * items on resume or on pull, reOrder groups them by salon and rebuilds modelMap, and CartAdapter
 * draws each row, showing a salon header only on the first row of each group. All the handlers
 * share three pieces of state: each item's isSelected flag, the salon ids in selectedSalon and the
 * group keys of modelMap. Each change updates that state, then calls notifyDataSetChanged and then
 * updateTotalPrice, which sums the selected items. A title-bar toggle switches the bottom button
 * between checkout and bulk delete.
 */
package com.velmevik.meiye.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.CartModel;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.view.MDialog;
import com.app.meiye.library.view.MeiyeImageView;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.ConfirmCartActivity;
import com.velmevik.meiye.activity.MeiRongYDetailActivity;
import com.velmevik.meiye.activity.MeirongCPDetailActivity;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class CartFragment extends Fragment {

	private TitleBar titleBar;
	private ListView listView;
	private ImageButton selectAll;
	private TextView totalPrice;
	private Button operate;
	/**
	 * Formats every price with two decimals, so 12.5 prints as "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private ImageLoader imageLoader;
	/**
	 * Swapped for a new list by requestData and reOrder rather than changed in place. The adapter
	 * reads this field on every call, so it always sees the current list.
	 */
	private ArrayList<CartModel> list = new ArrayList<CartModel>();
	private CartAdapter adapter = new CartAdapter();
	/**
	 * Flipped by the title-bar button. When set, the bottom button deletes instead of checking
	 * out, and each row shows its delete button.
	 */
	private boolean inEditMode;
	/**
	 * Only the select-all button changes this flag; salon and item clicks change the select-all
	 * icon but leave the flag alone.
	 */
	private boolean hasSelectAll;
	private double allPrice;
	private PtrClassicFrameLayout mPtrFrameLayout;
	/**
	 * Holds salon ids as strings (salonId + ""), the same form every contains, add and remove call
	 * uses. If a salon is listed here, its header and all its rows draw as checked.
	 */
	private ArrayList<String> selectedSalon = new ArrayList<String>();
	/**
	 * Maps salonId to that salon's items. Its key count is compared with selectedSalon's size to
	 * decide whether the select-all icon shows as filled.
	 */
	private HashMap<Integer, ArrayList<CartModel>> modelMap = new HashMap<Integer, ArrayList<CartModel>>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View content = inflater.inflate(R.layout.cart_layout, container, false);
		imageLoader = ImageLoaderFactory.create(getActivity());

		return content;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		titleBar = (TitleBar) view.findViewById(R.id.title_bar);
		listView = (ListView) view.findViewById(R.id.cart_list);
		listView.setAdapter(adapter);

		titleBar.setBackEnable(getActivity(), false);
		titleBar.setTitle("购物车");
		titleBar.setRightBtnEnable(true, "编辑", R.color.transpant,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Rebinds every row after the toggle so getView can show or hide the
						// per-row delete buttons for the new mode.
						inEditMode = !inEditMode;
						operate.setBackgroundResource(inEditMode ? R.drawable.round_red_button_bg
										: R.drawable.round_purple_button_bg);
						operate.setText(inEditMode ? "删除" : "结算");
						adapter.notifyDataSetChanged();
						titleBar.setRightButtonText(inEditMode ? "取消" : "编辑");
					}
				});

		selectAll = (ImageButton) view.findViewById(R.id.check);
		totalPrice = (TextView) view.findViewById(R.id.price);
		operate = (Button) view.findViewById(R.id.operate_btn);

		mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header visible for at least 1000 ms, even when the response arrives
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
				// Checks the ListView itself, so a pull starts a refresh only when the list is
				// scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestData();
			}
		});

		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deselecting clears every item and every salon. Selecting marks every item and
				// adds each distinct salon id once; the contains check stops a salon with several
				// items from being added twice.
				if (hasSelectAll) {
					for (CartModel model : list) {
						model.isSelected = false;
					}
					selectedSalon.clear();
					selectAll.setImageResource(R.drawable.check_round);
					hasSelectAll = false;
				} else {
					for (CartModel model : list) {
						model.isSelected = true;
						if (!selectedSalon.contains(model.salonId + "")) {
							selectedSalon.add(model.salonId + "");
						}
					}
					selectAll.setImageResource(R.drawable.check_round_c);
					hasSelectAll = true;
				}
				adapter.notifyDataSetChanged();
				updateTotalPrice();
			}
		});

		operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (inEditMode) {
					final MDialog dialog = new MDialog(getActivity(), "确认删除宝贝？");
					dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Sends one removeCart request for each selected item. Each success
							// removes only its own item and recomputes the total, and each
							// callback, success or failure, dismisses the same dialog.
							for (final CartModel model : list) {
								if (model.isSelected) {
									RequestInstance.removeCart(model.joinCartId,
											new RequestCallBack() {
												@Override
												public void onRequestSuccess(
														Object resultObject,
														boolean hasMoreNews) {
													list.remove(model);
													adapter.notifyDataSetChanged();
													updateTotalPrice();
													dialog.dismiss();
												}

												@Override
												public void onRequestFailed(
														RequestUtils.ErrorType errorType,
														int code,
														String errorMsg,
														boolean hasMore) {
													dialog.dismiss();
												}
											});
								}
							}
						}
					});
					dialog.show();
				} else {
					// Collects the selected items in list order. The ArrayList goes into the
					// intent as a Serializable extra, so its CartModel elements must be
					// serializable too.
					ArrayList<CartModel> result = new ArrayList<CartModel>();
					for (CartModel model : list) {
						if (model.isSelected) {
							result.add(model);
						}
					}

					if (result.isEmpty()) {
						Toast.makeText(getActivity(), "请选择商品结算", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getActivity(), ConfirmCartActivity.class);
						intent.putExtra("list", result);
						startActivity(intent);
					}
				}
			}
		});

		// Shows "￥ 0.00" before any data arrives, because the list is still empty here.
		updateTotalPrice();
	}

	/**
	 * Sums price times count over the selected items. For example, selected items 19.9×2 and 5×1
	 * give 44.8, shown as "￥ 44.80".
	 */
	private void updateTotalPrice() {
		allPrice = 0;
		for (CartModel model : list) {
			if (model.isSelected) {
				allPrice += model.price * model.count;
			}
		}

		// A total equal to zero, including negative zero, is replaced by 0 so it prints as "0.00".
		totalPrice.setText("￥ " + df.format(allPrice == 0 ? 0 : allPrice));
	}

	private class CartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Raises a count below 1 to 1 on the model itself. After a row has been bound, the total
		 * uses the raised count.
		 */
		@Override
		public CartModel getItem(int i) {
			if (list.get(i).count < 1) {
				list.get(i).count = 1;
			}
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			final ItemHolder holder;
			if (view == null) {
				holder = new ItemHolder();
				view = View.inflate(getActivity(), R.layout.cart_list_item, null);
				holder.findView(view);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}

			final CartModel model = getItem(i);
			// The header shows only when the previous row has a different salon. This depends on
			// reOrder having put each salon's items next to each other; for salonIds [3,3,7],
			// headers appear on rows 0 and 2.
			if (i != 0 && getItem(i - 1).salonId == model.salonId) {
				holder.salonLayout.setVisibility(View.GONE);
			} else {
				holder.salonLayout.setVisibility(View.VISIBLE);
				holder.salonImage.loadImage(imageLoader, model.salonImg);
				holder.salonText.setText(model.salonName);
				// The button's selected state mirrors whether selectedSalon holds this salon; the
				// click handler reads that state as the current value.
				holder.salonCheck.setSelected(selectedSalon.contains(model.salonId + ""));
				holder.salonCheck.setImageResource(selectedSalon.contains(model.salonId + "") ? R.drawable.check_round_c : R.drawable.check_round);
				holder.salonCheck.
						setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Flips the salon, updates selectedSalon, then copies the new
								// state to every item of that salon, so the total follows.
								boolean selelcted = holder.salonCheck.isSelected();
								holder.salonCheck.setSelected(!selelcted);
								if (selelcted) {
									selectedSalon.remove(model.salonId + "");
									selectAll.setImageResource(R.drawable.check_round);
								} else {
									selectedSalon.add(model.salonId + "");
									// The icon shows as filled only when every salon group is
									// selected; for example, with 3 groups and 2 already selected,
									// adding the third gives 3 == 3.
									selectAll.setImageResource(selectedSalon.size() == modelMap.keySet().size() ? R.drawable.check_round_c : R.drawable.check_round);
								}

								for (CartModel tem : list) {
									if (tem.salonId == model.salonId) {
										tem.isSelected = holder.salonCheck.isSelected();
									}
								}

								adapter.notifyDataSetChanged();
								updateTotalPrice();
							}
						});

				holder.salonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Builds a MeiRongY with only the id, name and image of the salon for the
						// detail screen.
						MeiRongY meiRongY = new MeiRongY();
						meiRongY.salonId = model.salonId;
						meiRongY.salonName = model.salonName;
						meiRongY.headerImg = model.salonImg;
						Intent i = new Intent(getActivity(), MeiRongYDetailActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("data", meiRongY);
						startActivity(i);
					}
				});
			}
			holder.imageView.loadImage(imageLoader, model.headerImg);
			if (!TextUtils.isEmpty(model.proTypeName)) {
				// The type name is drawn as a white label on purple at 13dp, from the end of the
				// product name to the end of the text. For "Facial" and "Deluxe", the text "Facial
				// Deluxe " gets the spans from index 6 to 14.
				SpannableString titleSpan = new SpannableString(model.productName + " " + model.proTypeName + " ");
				titleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
						model.productName.length(), titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				titleSpan.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.base_purple_color)),
						model.productName.length(), titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				titleSpan.setSpan(new AbsoluteSizeSpan(13, true),
						model.productName.length(), titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.textView.setText(titleSpan);
			} else {
				holder.textView.setText(model.productName);
			}

			holder.priceText.setText("￥ " + df.format(model.price));
			holder.number.setText(model.count + "");
			holder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Has no upper limit; each tap adds one and recomputes the total.
					model.count++;
					adapter.notifyDataSetChanged();
					updateTotalPrice();
				}
			});
			holder.jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					model.count--;
					// A count never drops below 1; a tap at 1 leaves it at 1.
					if (model.count == 0) {
						model.count = 1;
					}
					adapter.notifyDataSetChanged();
					updateTotalPrice();
				}
			});

			holder.delete.setVisibility(inEditMode ? View.VISIBLE : View.GONE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final MDialog mDialog = new MDialog(getActivity(), "确认删除宝贝？");
					mDialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Both the request and the removal from the list use the model
							// captured when the row was bound.
							RequestInstance.removeCart(model.joinCartId,
									new RequestCallBack() {
								@Override
								public void onRequestSuccess(Object resultObject, boolean hasMoreNews) {
									// Also removes the salon id from selectedSalon, so removing an
									// item clears its salon's checked state.
									list.remove(model);
									selectedSalon.remove(model.salonId + "");
									adapter.notifyDataSetChanged();
									updateTotalPrice();
									mDialog.dismiss();
								}

								@Override
								public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean hasMore) {
									mDialog.dismiss();
								}
							});
						}
					});
					mDialog.show();
				}
			});

			// A row shows as checked when its salon is selected even if its own flag is false;
			// only isSelected affects the total.
			boolean productSelected = selectedSalon.contains(model.salonId + "") || model.isSelected;
			holder.check.setSelected(productSelected);
			holder.check.setImageResource(productSelected ? R.drawable.check_round_c : R.drawable.check_round);
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean selelcted = holder.check.isSelected();

					// The new flag is the opposite of the state shown on screen. Unchecking drops
					// the salon and clears the select-all icon. Checking adds the salon only once
					// all its items are selected.
					model.isSelected = !selelcted;
					if (selelcted) {
						selectedSalon.remove(model.salonId + "");
						selectAll.setImageResource(R.drawable.check_round);
					} else if (checkSalonChecked(model.salonId)) {
						selectedSalon.add(model.salonId + "");
						selectAll.setImageResource(selectedSalon.size() == modelMap.keySet().size() ? R.drawable.check_round_c : R.drawable.check_round);
					}

					adapter.notifyDataSetChanged();
					updateTotalPrice();
				}
			});
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes the product id both on its own and inside a MeiRongcp with the name
					// and salon for the detail screen.
					MeiRongcp meiRongcp = new MeiRongcp();
					meiRongcp.productId = model.productId;
					meiRongcp.productName = model.productName;
					meiRongcp.salonName = model.salonName;

					Intent intent = new Intent(getActivity(), MeirongCPDetailActivity.class);
					intent.putExtra("data", model.productId);
					intent.putExtra("meirongcp", meiRongcp);
					startActivity(intent);
				}
			});
			return view;
		}

		/**
		 * Caches each row's view lookups so a recycled row skips findViewById. It holds the salon
		 * header views and the product views.
		 */
		private class ItemHolder {
			View salonLayout;
			ImageButton salonCheck;
			MeiyeImageView salonImage;
			TextView salonText;
			Button delete;

			TextView textView;
			TextView priceText;
			MeiyeImageView imageView;
			Button add;
			Button jian;
			TextView number;
			ImageButton check;

			public void findView(View view) {
				salonLayout = view.findViewById(R.id.salon_layout);
				salonImage = (MeiyeImageView) view.findViewById(R.id.salon_image);
				salonCheck = (ImageButton) view.findViewById(R.id.salon_check);
				salonText = (TextView) view.findViewById(R.id.salon_name);

				imageView = (MeiyeImageView) view.findViewById(R.id.image);
				check = (ImageButton) view.findViewById(R.id.check);
				textView = (TextView) view.findViewById(R.id.name);
				priceText = (TextView)view.findViewById(R.id.price);
				add = (Button) view.findViewById(R.id.jia);
				jian = (Button) view.findViewById(R.id.jian);
				number = (TextView)view.findViewById(R.id.number);
				delete = (Button) view.findViewById(R.id.delete);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches the cart again on every resume, so selections made before leaving the screen are
		// reset when the new data arrives.
		adapter.notifyDataSetChanged();
		requestData();
		updateTotalPrice();
	}

	/**
	 * Returns true when no item of the salon is unselected; a salon with no items in the list also
	 * returns true.
	 */
	private boolean checkSalonChecked(int salonId) {
		boolean isSalonSelected = true;
		for (CartModel model : list) {
			if (model.salonId == salonId && !model.isSelected) {
				isSalonSelected = false;
				break;
			}
		}
		return isSalonSelected;
	}

	private void requestData() {
		RequestInstance.requestCartList(new RequestCallBack() {
			@Override
			public void onRequestSuccess(final Object resultObject, boolean hasMoreNews) {
				// Skips the work if the fragment is no longer attached. Otherwise it posts to the
				// UI thread before touching the list or any views.
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPtrFrameLayout.refreshComplete();
						// The result replaces the whole list with new objects. selectedSalon is
						// cleared and the select-all icon reset, so the screen starts with nothing
						// selected.
						list = (ArrayList<CartModel>) resultObject;
						if (list.size() > 0) {
							reOrder();
							selectedSalon.clear();
						}else {
							selectedSalon.clear();
						}
						adapter.notifyDataSetChanged();
						selectAll.setImageResource(R.drawable.check_round);
						updateTotalPrice();
					}
				});
			}

			@Override
			public void onRequestFailed(RequestUtils.ErrorType errorType, int code, final String errorMsg, boolean hasMoreNews) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPtrFrameLayout.refreshComplete();
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	// Groups the cart items by salon so that items of the same salon are adjacent.
	private void reOrder() {
		// Groups each salon's items together, keeping their order within the group. The order of
		// the groups follows HashMap iteration, not the order in which each salon first appears.
		if (list != null && list.size() > 0) {
			modelMap.clear();
			ArrayList<CartModel> temList = new ArrayList<CartModel>();
			for (CartModel model : list) {
				if (modelMap.keySet().contains(model.salonId)) {
					modelMap.get(model.salonId).add(model);
				} else {
					ArrayList<CartModel> carts = new ArrayList<CartModel>();
					carts.add(model);
					modelMap.put(model.salonId, carts);
				}
			}

			for (ArrayList<CartModel> models : modelMap.values()) {
				temList.addAll(models);
			}
			list = temList;
		}
	}

}
