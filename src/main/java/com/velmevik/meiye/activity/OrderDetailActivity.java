/*
 * Shows one order's details. onCreate parses the OrderModel passed as JSON in the "data" extra,
 * and onResume fetches the server-side OrderDetail for that order's orderId each time the screen
 * comes to the front. When that request succeeds, setViews fills the delivery, coupon, time and
 * price rows from both objects. It then shows up to four action buttons, chosen by delivery mode
 * and processing state. Each button carries the OrderModel as its tag, and the listeners start the
 * payment, after-sales, logistics or comment screens, or delete or confirm the order on the
 * server; confirming refetches the detail and deleting closes the screen.
 */
package com.velmevik.meiye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.OrderDetail;
import com.app.meiye.library.logic.request.model.OrderModel;
import com.app.meiye.library.utils.PhoneUtils;
import com.app.meiye.library.utils.ShareUtil;
import com.app.meiye.library.view.FixactionListView;
import com.app.meiye.library.view.MDialog;
import com.app.meiye.library.view.MeiyeImageView;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.Model.PayParams;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.OrderListAdapter;
import com.google.gson.Gson;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderDetailActivity extends BaseActivity {

	private TitleBar titleBar;

	/**
	 * Same object as this; the request callbacks use it for their toasts.
	 */
	private Context context;

	/**
	 * Parsed once in onCreate and never replaced. It supplies the orderId for every request, the
	 * salon logo and name, the item list and count, and the tag on all four buttons.
	 */
	private OrderModel orderModel;
	ImageLoader imageLoader;

	View addressLayout;
	private TextView addressName;
	private TextView addressPhone;
	private TextView addressDetail;

	MeiyeImageView salonImage;
	TextView salonName;
	TextView statusView;

	View buttonLayout;
	Button button1, button2, button3, button4;

	SettingItem youhuiquan;
	View youhuiquanLayout;

	FixactionListView listView;
	TextView totalCount;
	TextView totalPrice;

	View deliverLayout;
	SettingItem deliverWay;
	TextView selfRecAddress;

	View jifenLayout;
	SettingItem jifen;

	Button delPhone;
	Button onlineService;

	TextView orderId;
	TextView orderTime;
	TextView payTIme;
	TextView sendTime;
	TextView endTime;
	/**
	 * Null until the first successful requestData. The phone and chat buttons do nothing while it
	 * is null, and setViews is only reached after it has been assigned.
	 */
	private OrderDetail detail;
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity_layout);
		context = this;
		imageLoader = ImageLoaderFactory.create(this);
		Gson gson = new Gson();
		// The caller must pass the order serialized as OrderModel JSON under "data", because
		// requestData and the delete and confirm requests all read orderModel.orderId.
		orderModel = gson.fromJson(getIntent().getStringExtra("data"),
				OrderModel.class);
		findViews();
		titleBar.setTitle("订单详情");
		titleBar.setBackEnable(OrderDetailActivity.this, true);
		titleBar.setRightBtnEnable(false, "", R.drawable.share,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		titleBar.setShareBtnEnable(true, R.drawable.share,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareUtil.shareToWeiXin(OrderDetailActivity.this,
								"title", "内容", "img", "url", 2);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate means that returning from the payment, after-sales
		// or comment screens reloads the order, so the status and buttons reflect any change made
		// there.
		requestData();
	}

	private void findViews() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		addressLayout = findViewById(R.id.address_layout);
		addressName = (TextView) findViewById(R.id.name);
		addressPhone = (TextView) findViewById(R.id.contact);
		addressDetail = (TextView) findViewById(R.id.detail_address);
		salonImage = (MeiyeImageView) findViewById(R.id.salon_image);
		salonName = (TextView) findViewById(R.id.salon_name);
		statusView = (TextView) findViewById(R.id.status);
		buttonLayout = findViewById(R.id.button_layout);
		buttonLayout.setVisibility(View.GONE);
		youhuiquan = (SettingItem) findViewById(R.id.youhuiquan);
		youhuiquanLayout = findViewById(R.id.youhuiquan_layout);
		listView = (FixactionListView) findViewById(R.id.list);
		totalCount = (TextView) findViewById(R.id.total_count);
		totalPrice = (TextView) findViewById(R.id.total_price);
		deliverLayout = findViewById(R.id.deliver_layout);
		deliverWay = (SettingItem) findViewById(R.id.deliver_way);
		selfRecAddress = (TextView) findViewById(R.id.selfRecAddress);
		jifenLayout = findViewById(R.id.jifen_layout);
		jifen = (SettingItem) findViewById(R.id.jifen);
		onlineService = (Button) findViewById(R.id.online_service);
		delPhone = (Button) findViewById(R.id.del_phone);
		delPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (detail == null) return;
				PhoneUtils.callPhone(OrderDetailActivity.this,
						detail.telNumber);
			}
		});
		onlineService.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (detail == null) return;
				// The chat opens only for a logged-in user. The salon's phone number is the chat
				// target id and the salon name is the title.
				if (LoginActivity.isLogin(OrderDetailActivity.this)) {
					RongIM.getInstance().startPrivateChat(
							OrderDetailActivity.this, detail.salonTel,
							detail.salonName);
				}
			}
		});
		orderId = (TextView) findViewById(R.id.order_id);
		orderTime = (TextView) findViewById(R.id.order_time);
		payTIme = (TextView) findViewById(R.id.pay_time);
		sendTime = (TextView) findViewById(R.id.send_time);
		endTime = (TextView) findViewById(R.id.end_time);
		button1 = (Button) findViewById(R.id.detail_button_1);
		button2 = (Button) findViewById(R.id.detail_button_2);
		button3 = (Button) findViewById(R.id.detail_button_3);
		button4 = (Button) findViewById(R.id.detail_button_4);
	}

	private void requestData() {
		// On success the new detail replaces the old one and every view is redrawn. A failure is
		// ignored, so the screen keeps whatever it showed before.
		RequestInstance.requestOrderDetail(orderModel.orderId,
				new RequestCallBack() {

					@Override
					public void onRequestSuccess(Object result, boolean more) {
						detail = (OrderDetail) result;
						setViews();
					}

					@Override
					public void onRequestFailed(RequestUtils.ErrorType type,
							int status, String error, boolean hasMore) {
					}
				});
	}

	private void setViews() {
		salonImage.loadImage(imageLoader, orderModel.salonLogo);
		salonName.setText(orderModel.salonName);
		// recMode 1 means home delivery, which shows contact, phone and the address joined from
		// area, street and detail. Any other value is treated as self pickup and shows the pickup
		// salon and pickup time on two lines.
		if (detail.recMode == 1) {
			addressLayout.setVisibility(View.VISIBLE);
			selfRecAddress.setVisibility(View.GONE);
			deliverWay.setContent("送货到家");
			addressName.setText("联系人：" + detail.personName);
			addressPhone.setText(detail.telNumber);
			addressDetail.setText("收货地址：" + detail.areaAt
					+ detail.streetAt + detail.addrDetail);
		} else {
			addressLayout.setVisibility(View.GONE);
			selfRecAddress.setVisibility(View.VISIBLE);
			deliverWay.setContent("上门自提");
			selfRecAddress.setText(detail.selSalonNm + "\n" + detail.selfTime);
		}
		// The coupon row appears only when both a coupon id and coupon text exist; for example,
		// couponInfo "10" shows as "10元优惠券".
		if (detail.couponId == 0 || TextUtils.isEmpty(detail.couponInfo)) {
			youhuiquanLayout.setVisibility(View.GONE);
		} else {
			youhuiquanLayout.setVisibility(View.VISIBLE);
			youhuiquan.setContent(detail.couponInfo + "元优惠券");
		}
		// The item rows come from the intent's orderModel, not from the fetched detail.
		listView.setAdapter(new OrderListAdapter.SubItemAdapter(this, orderModel));

		jifenLayout.setVisibility(View.GONE);

		// Each time row always gets its text but is hidden when the value is null or empty. As a
		// result, a missing field that would read "下单时间: null" is never seen.
		orderTime.setText("下单时间: " + detail.createTime);
		orderTime.setVisibility(TextUtils.isEmpty(detail.createTime) ? View.GONE
				: View.VISIBLE);
		orderId.setText("订单编号: " + detail.orderNo);
		orderId.setVisibility(TextUtils.isEmpty(detail.orderNo) ? View.GONE
				: View.VISIBLE);
		payTIme.setText("付款时间: " + detail.payTime);
		payTIme.setVisibility(TextUtils.isEmpty(detail.payTime) ? View.GONE
				: View.VISIBLE);
		sendTime.setText("发货时间: " + detail.sendTime);
		sendTime.setVisibility(TextUtils.isEmpty(detail.sendTime) ? View.GONE
				: View.VISIBLE);
		endTime.setText("结算时间: " + detail.settleTime);
		// Unlike the other time rows, the settlement row uses INVISIBLE, so it keeps its space in
		// the layout when empty.
		endTime.setVisibility(TextUtils.isEmpty(detail.settleTime) ? View.INVISIBLE
				: View.VISIBLE);
		totalPrice.setText("￥ " + detail.haveToPay);
		totalCount.setText("共" + orderModel.totalCount + "件商品");

		// Every redraw first hides all four buttons and re-tags them. This way buttons from a
		// previous state do not linger after a refetch, and the listeners can read the order from
		// v.getTag().
		hideAllButtons(orderModel);
		// This branch tests the intent model's recMode, not detail.recMode. Mode 2 bypasses the
		// processing-state switch entirely: selfStat 0 shows "待自提", any other value "已自提", and
		// only the comment button is offered.
		if (orderModel.recMode == 2) {
			statusView
					.setText(orderModel.selfStat == 0 ? "待自提" : "已自提");
			button4.setVisibility(View.VISIBLE);
			button4.setText("评价订单");
			button4.setOnClickListener(makeCommentListener);
		} else {
			// processSt is matched against the AllOrderActivity state constants. A value not
			// listed leaves the status text unchanged and all buttons hidden.
			switch (detail.processSt) {
			case AllOrderActivity.ORDER_STATE_PROCESSING:// 进行中
				statusView.setText("进行中");
				break;
			case AllOrderActivity.ORDER_STATE_WAIT_PAY:// 待付款
				statusView.setText("待付款");
				button1.setVisibility(View.VISIBLE);
				button1.setText("删除订单");
				button1.setOnClickListener(deleteClickListener);
				button2.setVisibility(View.VISIBLE);
				button2.setText("付款");
				button2.setOnClickListener(payClickListener);
				break;
			case AllOrderActivity.ORDER_STATE_WAIT_COMMENT:// 待评价
				statusView.setText("待评价");
				button1.setVisibility(View.VISIBLE);
				button1.setText("删除订单");
				button1.setOnClickListener(deleteClickListener);
				// After-sales is offered only while maintMode is zero or negative. A positive
				// value hides that button and leaves its slot empty, with no shifting of the
				// others.
				if (detail.maintMode <= 0) {
					button2.setVisibility(View.VISIBLE);
					button2.setText("申请售后");
					button2.setOnClickListener(applyServiceClickListener);
				}
				button3.setVisibility(View.VISIBLE);
				button3.setText("查看物流");
				button3.setOnClickListener(WuliuServiceListener);
				button4.setVisibility(View.VISIBLE);
				button4.setText("评价订单");
				button4.setOnClickListener(makeCommentListener);
				break;
			case AllOrderActivity.ORDER_STATE_WAIT_SEND:// 待发货
				statusView.setText("待发货");
				button1.setVisibility(View.VISIBLE);
				button1.setText("申请退款");
				button1.setOnClickListener(applyServiceClickListener);
				break;
			case AllOrderActivity.ORDER_STATE_WAIT_RECEIVE:// 待收货
				statusView.setText("待收货");
				if (detail.maintMode <= 0) {
					button1.setVisibility(View.VISIBLE);
					button1.setText("申请售后");
					button1.setOnClickListener(applyServiceClickListener);
				}
				button2.setVisibility(View.VISIBLE);
				button2.setText("查看物流");
				button2.setOnClickListener(WuliuServiceListener);
				button3.setVisibility(View.VISIBLE);
				button3.setText("确认收货");
				button3.setOnClickListener(confirmListener);
				break;
			case AllOrderActivity.ORDER_STATE_FINISHED: // 交易成功
				statusView.setText("交易成功");
				button1.setVisibility(View.VISIBLE);
				button1.setText("删除订单");
				button1.setOnClickListener(deleteClickListener);
				if (detail.maintMode <= 0) {
					button2.setVisibility(View.VISIBLE);
					button2.setText("申请售后");
					button2.setOnClickListener(applyServiceClickListener);
				}
				button3.setVisibility(View.VISIBLE);
				button3.setText("查看物流");
				button3.setOnClickListener(WuliuServiceListener);
				// appriseSt 1 hides the comment button in the finished state; any other value
				// keeps it.
				if (detail.appriseSt == 1) {
					button4.setVisibility(View.GONE);
				} else {
					button4.setVisibility(View.VISIBLE);
					button4.setText("评价订单");
					button4.setOnClickListener(makeCommentListener);
				}
				break;
			case AllOrderActivity.ORDER_STATE_CANCELED: // 已取消
				statusView.setText("已取消");
				button1.setVisibility(View.VISIBLE);
				button1.setText("删除订单");
				button1.setOnClickListener(deleteClickListener);
				break;
			case AllOrderActivity.ORDER_STATE_CLOSED: // 已关闭
				statusView.setText("已关闭");
				button1.setVisibility(View.VISIBLE);
				button1.setText("删除订单");
				button1.setOnClickListener(deleteClickListener);
				break;
			default:
				break;
			}
		}
	}

	private void hideAllButtons(OrderModel model) {
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		button3.setVisibility(View.GONE);
		button4.setVisibility(View.GONE);
		button1.setTag(model);
		button2.setTag(model);
		button3.setTag(model);
		button4.setTag(model);
	}

	private OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The delete request runs only after the dialog's OK is tapped. The dialog is
			// dismissed on both outcomes: success closes this screen, and failure shows the
			// server's error text.
			final MDialog dialog = new MDialog(OrderDetailActivity.this,
					"确认删除订单？");
			dialog.setOkListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					RequestInstance.deleteOrder(orderModel.orderId,
							new RequestCallBack() {

								@Override
								public void onRequestSuccess(Object result,
										boolean more) {
									dialog.dismiss();
									Toast.makeText(context, "删除订单成功",
											Toast.LENGTH_SHORT).show();
									finish();
								}

								@Override
								public void onRequestFailed(
										RequestUtils.ErrorType type,
										int status, String error, boolean hasMore) {
									dialog.dismiss();
									Toast.makeText(OrderDetailActivity.this, error, Toast.LENGTH_SHORT).show();
								}
							});
				}
			});
			dialog.show();
		}
	};

	private OnClickListener payClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the same orderModel set in hideAllButtons. The server is asked to commit
			// a one-element list holding this order number with its total price, and the returned
			// value becomes the bill number.
			final OrderModel orderModel = (OrderModel) v.getTag();
			ArrayList<String> orderIds = new ArrayList<String>();
			orderIds.add(orderModel.orderNo);
			RequestInstance.commitOrderList(1, orderIds,
					orderModel.totalPrice, new RequestCallBack() {

						@Override
						public void onRequestSuccess(Object result,
								boolean hasMore) {
							PayParams params = new PayParams();
							// The fee is passed in cents; for example, a totalPrice of 19.99
							// becomes 1999.
							params.billTitle = "订单" + result;
							// rounded so that prices like 19.99 are not cut to one cent less
							params.billTotalFee = (int) Math.round(orderModel.totalPrice * 100);
							params.billNum = (String) result;
							Intent intent = new Intent(OrderDetailActivity.this,
									PayActivity.class);
							intent.putExtra("params", params);
							// PayActivity sets result code 1 only on a successful payment. The
							// onResume refetch then picks up the new order state when this screen
							// returns.
							startActivityForResult(intent, 4);
						}

						@Override
						public void onRequestFailed(RequestUtils.ErrorType type, int status, String error, boolean hasMore) {
							Toast.makeText(OrderDetailActivity.this, error,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	};

	private OnClickListener applyServiceClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderDetailActivity.this,
					ApplyServiceActivity.class);
			// This listener uses the field rather than the tag. putExtra with an OrderModel
			// compiles only if OrderModel is Serializable or Parcelable.
			intent.putExtra("data", orderModel);
			startActivity(intent);
		}
	};

	private OnClickListener WuliuServiceListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			OrderModel model = (OrderModel) v.getTag();
			Intent intent = new Intent(OrderDetailActivity.this,
					WuliuActivity.class);
			// The logistics screen receives only the carrier code and tracking number of the
			// tagged order.
			intent.putExtra("postCode", model.postCode);
			intent.putExtra("postNo", model.postNo);
			startActivity(intent);
		}
	};

	private OnClickListener makeCommentListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			OrderModel orderModel = (OrderModel) v.getTag();
			Intent intent = new Intent(OrderDetailActivity.this,
					CommentProductActivity.class);
			intent.putExtra("data", orderModel);
			startActivity(intent);
		}
	};

	private OnClickListener confirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final MDialog dialog = new MDialog(OrderDetailActivity.this,
					"确认收货？");
					dialog.setOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The confirm-receipt request runs only after OK. It is reported as
							// successful either on the success callback or on a failure callback
							// carrying status 200, and both paths refetch the detail to redraw
							// state and buttons.
							RequestInstance.confirmShouhuoOrder(
									orderModel.orderId, new RequestCallBack() {

										@Override
										public void onRequestSuccess(
												Object result, boolean more) {
											dialog.dismiss();
											Toast.makeText(context,
													"确认收货成功",
													Toast.LENGTH_SHORT).show();
											requestData();
										}

										@Override
										public void onRequestFailed(RequestUtils.ErrorType type, int status,
												String error, boolean hasMore) {
											dialog.dismiss();
											if (status == 200) {
												Toast.makeText(context,
														"确认收货成功",
														Toast.LENGTH_SHORT)
														.show();
												requestData();
											} else {
												Toast.makeText(context,
														"确认收货失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						}
					});
					dialog.show();
		}
	};
}
