/*
 * Binds a list of orders to rows, each with a nested product list, a status label and up to four
 * action buttons whose text and handler depend on the order's pickup mode and processing state.
 * getView reuses rows through OrderItemHolder. Each bind first hides all four buttons and tags
 * each with the current order, so the shared click listeners read the order back from the clicked
 * button's tag. Delete and confirm-receipt go through a confirmation dialog and a server request,
 * then call OrderNeedRefresh so the owner can reload; the other actions start activities with
 * order data as extras. Tapping a row or one of its products opens the detail screen with the
 * order serialized as JSON.
 */
package com.velmevik.meiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.OrderBase;
import com.app.meiye.library.logic.request.model.OrderModel;
import com.app.meiye.library.view.FixactionListView;
import com.app.meiye.library.view.MDialog;
import com.app.meiye.library.view.MeiyeImageView;
import com.velmevik.meiye.Model.PayParams;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.AllOrderActivity;
import com.velmevik.meiye.activity.ApplyServiceActivity;
import com.velmevik.meiye.activity.CommentProductActivity;
import com.velmevik.meiye.activity.OrderDetailActivity;
import com.velmevik.meiye.activity.PayActivity;
import com.velmevik.meiye.activity.WuliuActivity;
import com.google.gson.Gson;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Use to show the list of order.
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list by reference, so later
     * changes the caller makes to that list are what getCount and getItem see; a null argument
     * would throw in getCount.
     */
    private ArrayList<OrderModel> list = new ArrayList<OrderModel>();

    private Context context;

    private int type;
    private ImageLoader imageLoader;

    /**
     * May be null; every call site checks it before calling needRefresh.
     */
    private OrderNeedRefresh needRefresh;

    /**
     * Formats totals with exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    public OrderListAdapter(Context context, ArrayList<OrderModel> list, int type,
            OrderNeedRefresh needRefresh) {
        super();
        this.context = context;
        this.list = list;
        this.type = type;
        this.needRefresh = needRefresh;
        // One loader per adapter, shared by every row for the salon logo.
        imageLoader = ImageLoaderFactory.create(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OrderModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an order when the list is reordered.
        return position;
    }

    /**
     * Called after a delete or receipt confirmation succeeds, or after a failure callback that
     * carries code 200, so the owner can reload the list.
     */
    public interface OrderNeedRefresh {
        void needRefresh();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated and get a holder stored as the view's tag; recycled rows take the
        // holder from that tag, which avoids repeating findViewById.
        OrderItemHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.order_item_layout, null);
            holder = new OrderItemHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderItemHolder) convertView.getTag();
        }
        OrderModel model = getItem(position);
        // A recycled row still shows the previous order's text and buttons, so setModel must
        // rebind every view for the new order.
        holder.setModel(model);

        // A new listener on each bind makes the tap open the order the row shows now, not the
        // order it showed when first inflated.
        convertView.setOnClickListener(new DetailClickListener(context, model));
        return convertView;

    }

    /**
     * Shared by all rows; the order comes from the button's tag, which hideAllButtons sets, so
     * this works only on buttons bound through setModel.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final OrderModel orderModel = (OrderModel) v.getTag();
            final MDialog dialog = new MDialog(context, "确认删除订单？");
            dialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The request is sent only after OK; the dialog stays open until a callback
                    // dismisses it.
                    RequestInstance.deleteOrder(orderModel.orderId, new RequestCallBack() {

                        @Override
                        public void onRequestSuccess(Object model, boolean more) {
                            Toast.makeText(context, "删除订单成功", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            if (needRefresh != null) {
                                needRefresh.needRefresh();
                            }
                        }

                        @Override
                        public void onRequestFailed(
                                RequestUtils.ErrorType errorType,
                                int errorCode, String msg, boolean more) {
                            dialog.dismiss();
                            // A failure callback carrying code 200 gets the same success toast and
                            // refresh as onRequestSuccess; any other code shows the failure toast.
                            if (errorCode == 200) {
                                Toast.makeText(context, "删除订单成功", Toast.LENGTH_SHORT).show();
                                if (needRefresh != null) {
                                    needRefresh.needRefresh();
                                }
                            } else {
                                Toast.makeText(context, "删除订单失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            });
            dialog.show();
        }

    };

    /**
     * Holds the views of one order row and is created once per inflated row, then reused each time
     * that row is recycled.
     */
    private class OrderItemHolder {
        MeiyeImageView salonImage;
        TextView salonName;
        TextView statusView;
        FixactionListView listView;

        TextView totalCount;
        TextView totalPrice;

        Button button1;
        Button button2;
        Button button3;
        Button button4;
        private int status;

        private OrderModel model;

        void findViews(View convertView) {
            salonImage = (MeiyeImageView) convertView.findViewById(R.id.salon_image);
            salonName = (TextView) convertView.findViewById(R.id.salon_name);
            statusView = (TextView) convertView.findViewById(R.id.status);
            listView = (FixactionListView) convertView.findViewById(R.id.list);

            totalCount = (TextView) convertView.findViewById(R.id.total_count);
            totalPrice = (TextView) convertView.findViewById(R.id.total_price);

            button1 = (Button) convertView.findViewById(R.id.button_1);
            button2 = (Button) convertView.findViewById(R.id.button_2);
            button3 = (Button) convertView.findViewById(R.id.button_3);
            button4 = (Button) convertView.findViewById(R.id.button_4);
        }

        /**
         * Every bind starts from this state: all buttons hidden and tagged with the order. The
         * branches in setModel then show only the buttons that state needs. Each branch sets a new
         * listener on any button it shows, so a stale listener on a hidden button can't be
         * clicked.
         */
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

        /**
         * The nested product list gets a new SubItemAdapter on every bind. With a null model that
         * adapter has no items, while the rest of the row keeps its old content.
         */
        void setModel(OrderModel model) {
            SubItemAdapter adapter = new SubItemAdapter(context, model);
            listView.setAdapter(adapter);
            if (model != null) {
                salonImage.loadImage(imageLoader, model.salonLogo);
                salonName.setText(model.salonName);
                // For example, totalCount 3 gives "共3件商品  实付: " ("3 items in total, paid: "),
                // followed in the next view by the two-decimal price.
                totalCount
                        .setText(String.format(Locale.getDefault(), "共%s件商品  实付: ", model.totalCount));
                totalPrice.setText(String.format(Locale.getDefault(), "￥ %s",
                        df.format(model.totalPrice)));
                hideAllButtons(model);
                // When recMode is 2, processSt is ignored: the status text comes only from
                // selfStat, where 1 shows "已自提" (picked up) and any other value shows "待自提"
                // (awaiting pickup).
                if (model.recMode == 2) {
                    if (model.selfStat == 1) {
                        statusView.setText("已自提");
                        button1.setVisibility(View.VISIBLE);
                        button1.setText("删除订单");
                        button1.setOnClickListener(deleteClickListener);

                        // The after-sales button appears only when maintMode is zero or negative.
                        // The same test guards it in every state below.
                        if (!(model.maintMode > 0)) {
                            button2.setVisibility(View.VISIBLE);
                            button2.setText("申请售后");
                            button2.setOnClickListener(applyServiceClickListener);
                        }

                        button3.setVisibility(View.VISIBLE);
                        button3.setText("评价订单");
                        button3.setOnClickListener(makeCommentListener);
                    } else {
                        statusView.setText("待自提");

                        button1.setVisibility(View.VISIBLE);
                        button1.setText("评价订单");
                        button1.setOnClickListener(makeCommentListener);

                    }
                } else {

                    // A processSt value with no case here leaves statusView with its previous text
                    // and all four buttons hidden.
                    switch (model.processSt) {
                        case AllOrderActivity.ORDER_STATE_PROCESSING:
                            statusView.setText("进行中");
                            break;
                        // An unpaid order offers delete and pay; pay submits the order number
                        // through payClickListener.
                        case AllOrderActivity.ORDER_STATE_WAIT_PAY:
                            statusView.setText("待付款");
                            button1.setVisibility(View.VISIBLE);
                            button1.setText("删除订单");
                            button1.setOnClickListener(deleteClickListener);

                            button2.setVisibility(View.VISIBLE);
                            button2.setText("付款");
                            button2.setOnClickListener(payClickListener);

                            break;
                        // An order waiting for a review offers up to four actions: delete,
                        // after-sales (if allowed), tracking and review.
                        case AllOrderActivity.ORDER_STATE_WAIT_COMMENT:
                            statusView.setText("待评价");
                            button1.setVisibility(View.VISIBLE);
                            button1.setText("删除订单");
                            button1.setOnClickListener(deleteClickListener);
                            if (!(model.maintMode > 0)) {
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
                        // This state matches the one above, except that the review button shows
                        // only when appriseSt is not 1.
                        case AllOrderActivity.ORDER_STATE_FINISHED:
                            statusView.setText("交易成功");

                            button1.setVisibility(View.VISIBLE);
                            button1.setText("删除订单");
                            button1.setOnClickListener(deleteClickListener);
                            if (!(model.maintMode > 0)) {
                                button2.setVisibility(View.VISIBLE);
                                button2.setText("申请售后");
                                button2.setOnClickListener(applyServiceClickListener);
                            }
                            button3.setVisibility(View.VISIBLE);
                            button3.setText("查看物流");
                            button3.setOnClickListener(WuliuServiceListener);

                            if (model.appriseSt == 1) {
                                button4.setVisibility(View.GONE);
                            } else {
                                button4.setVisibility(View.VISIBLE);
                                button4.setText("评价订单");
                                button4.setOnClickListener(makeCommentListener);
                            }

                            break;
                        case AllOrderActivity.ORDER_STATE_CANCELED:
                            statusView.setText("已取消");
                            button1.setVisibility(View.VISIBLE);
                            button1.setText("删除订单");
                            button1.setOnClickListener(deleteClickListener);
                            break;
                        case AllOrderActivity.ORDER_STATE_CLOSED:
                            statusView.setText("已关闭");
                            button1.setVisibility(View.VISIBLE);
                            button1.setText("删除订单");
                            button1.setOnClickListener(deleteClickListener);
                            break;
                        // The refund button uses the after-sales listener, so it opens
                        // ApplyServiceActivity, and here it is not gated on maintMode.
                        case AllOrderActivity.ORDER_STATE_WAIT_SEND:
                            statusView.setText("待发货");
                            button1.setVisibility(View.VISIBLE);
                            button1.setText("申请退款");
                            button1.setOnClickListener(applyServiceClickListener);
                            break;
                        // When after-sales is not offered, button1 stays hidden, so tracking and
                        // confirm receipt sit on button2 and button3 with a gap before them.
                        case AllOrderActivity.ORDER_STATE_WAIT_RECEIVE:
                            statusView.setText("待收货");
                            if (!(model.maintMode > 0)) {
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
                    }
                }
            }
        }
    }

    /**
     * Lists the products of one order inside its row. It is static, so it takes the context and
     * order explicitly rather than using the outer adapter's fields.
     */
    public static class SubItemAdapter extends BaseAdapter {

        DecimalFormat df = new DecimalFormat("0.00");

        ArrayList<OrderBase.SubItem> items = new ArrayList<OrderBase.SubItem>();

        /**
         * With a null model this default object remains, but the item list is then empty, so
         * getView never reads it.
         */
        OrderModel orderModel = new OrderModel();

        private ImageLoader imageLoader;

        private Context context;

        public SubItemAdapter(Context context, OrderModel model) {
            if (model != null) {
                this.items = model.items;
                this.orderModel = model;
                // The loader is created only when there is a model; with no model the count is
                // zero and the loader is never needed.
                imageLoader = ImageLoaderFactory.create(context);
            }
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public OrderBase.SubItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the same holder-in-tag reuse as the outer adapter, with the views looked up
            // inline.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.order_sub_item_layout, null);
                holder.productImage = (MeiyeImageView) convertView.findViewById(R.id.image);
                holder.productName = (TextView) convertView.findViewById(R.id.name);
                holder.guige = (TextView) convertView.findViewById(R.id.guige);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.tag = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.setViews(getItem(position));
            // Every product row opens the whole order's detail screen, the same screen the parent
            // row opens.
            convertView.setOnClickListener(new DetailClickListener(context, orderModel));
            return convertView;
        }

        private class Holder {
            MeiyeImageView productImage;
            TextView productName;
            TextView guige;
            TextView price;
            TextView count;
            TextView tag;

            private void setViews(OrderBase.SubItem subItems) {
                productName.setText(subItems.productName);
                productImage.loadImage(imageLoader, subItems.headerImg);

                // For example, a price of 9.9 shows as "￥ 9.90".
                price.setText("￥ " + df.format(Double.valueOf(subItems.price)));

                count.setText("数量 * " + subItems.count);
                // The tag is about the whole order, so every product in it gets the same label.
                // maintMode 1 gives "退货退款" (return and refund), 2 gives "退款" (refund), 3 gives
                // "换货" (exchange), and other positive values keep the first label. maintSt 0 hides
                // the tag and maintSt 2 shows it with "已完成" (completed). maintSt 1 only sets the
                // "处理中" (processing) text and keeps whatever visibility the recycled view had.
                if (orderModel.maintMode > 0) {
                    String tagText = "退货退款";
                    switch (orderModel.maintMode) {
                        case 1:
                            tagText = "退货退款";
                            break;
                        case 2:
                            tagText = "退款";
                            break;
                        case 3:
                            tagText = "换货";
                            break;
                        default:
                            break;
                    }
                    if (orderModel.maintSt == 0) {
                        tag.setVisibility(View.GONE);
                        tag.setText(tagText + "处理中");
                    } else if (orderModel.maintSt == 2) {
                        tag.setVisibility(View.VISIBLE);
                        tag.setText(tagText + "已完成");
                    } else if (orderModel.maintSt == 1) {
                        tag.setText(tagText + "处理中");
                    }

                } else {
                    tag.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Passes the whole order object under "data" to the after-sales screen. This is also used for
     * the refund button.
     */
    private View.OnClickListener applyServiceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final OrderModel orderModel = (OrderModel) v.getTag();
            Intent i = new Intent(context, ApplyServiceActivity.class);
            i.putExtra("data", orderModel);
            context.startActivity(i);
        }
    };

    /**
     * Passes only the carrier code and tracking number to the tracking screen, not the order.
     */
    private View.OnClickListener WuliuServiceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final OrderModel orderModel = (OrderModel) v.getTag();
            Intent intent = new Intent(context, WuliuActivity.class);
            intent.putExtra("postCode", orderModel.postCode);
            intent.putExtra("postNo", orderModel.postNo);
            context.startActivity(intent);
        }
    };

    /**
     * Submits a one-element list holding this order's number together with its total. On success,
     * the response becomes both the bill number and part of the bill title, and the payment screen
     * opens.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final OrderModel model = (OrderModel) v.getTag();
            final ArrayList<String> array = new ArrayList<String>();
            array.add(model.orderNo);
            RequestInstance.commitOrderList(1, array, model.totalPrice,
                    new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(Object response, boolean more) {
                            PayParams params = new PayParams();
                            params.billTitle = "订单" + response;
                            // Amount in cents, rounded to the nearest cent, e.g. 12.5 becomes
                            // 1250.
                            params.billTotalFee = (int) Math.round(model.totalPrice * 100.0);
                            params.billNum = (String) response;
                            Intent intent = new Intent(context, PayActivity.class);
                            intent.putExtra("params", params);
                            ((Activity) context).startActivityForResult(intent, 4);
                        }

                        @Override
                        public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String msg,
                                boolean more) {
                            // Shows the server's message directly; nothing is refreshed and no
                            // dialog is involved.
                            Toast.makeText(context,
                                    msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    };

    /**
     * Passes the whole order under "data" to the review screen.
     */
    private View.OnClickListener makeCommentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final OrderModel orderModel = (OrderModel) v.getTag();
            Intent i = new Intent(context, CommentProductActivity.class);
            i.putExtra("data", orderModel);
            context.startActivity(i);
        }
    };

    /**
     * Follows the same dialog, request and refresh pattern as deleteClickListener, including
     * treating a failure with code 200 as success.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final OrderModel orderModel = (OrderModel) v.getTag();
            final MDialog dialog = new MDialog(context, "确认收货？");
            dialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    RequestInstance.confirmShouhuoOrder(orderModel.orderId, new RequestCallBack() {

                        @Override
                        public void onRequestSuccess(Object model, boolean more) {
                            Toast.makeText(context, "确认收货成功", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            if (needRefresh != null) {
                                needRefresh.needRefresh();
                            }
                        }

                        @Override
                        public void onRequestFailed(
                                RequestUtils.ErrorType errorType,
                                int errorCode, String msg, boolean more) {
                            dialog.dismiss();
                            if (errorCode == 200) {
                                Toast.makeText(context, "确认收货成功", Toast.LENGTH_SHORT).show();
                                if (needRefresh != null) {
                                    needRefresh.needRefresh();
                                }
                            } else {
                                Toast.makeText(context, "确认收货失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            });
            dialog.show();
        }
    };

    /**
     * Opens the detail screen for one order. Unlike the other actions, it sends the order as a
     * JSON string under "data", so OrderDetailActivity must parse it from JSON.
     */
    public static class DetailClickListener implements View.OnClickListener {

        private OrderModel model;

        private Context context;

        public DetailClickListener(Context context, OrderModel model) {
            this.model = model;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Gson gson = new Gson();
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("data", gson.toJson(model));
            context.startActivity(intent);
        }

    }
}
