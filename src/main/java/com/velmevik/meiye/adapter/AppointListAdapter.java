/*
 * Renders a list of appointment orders. Each row shows the salon, beautician, service, time,
 * address, image and a status label, plus action buttons that depend on the order's processSt
 * value. getView recycles rows through ItemHolder. Its setModel first hides all four buttons and
 * tags each with the row's AppointModel, then reveals and wires the buttons for the current
 * status. The shared click listeners read the order back from the clicked button's tag, so one
 * listener instance serves every row. Cancelling and paying open activities for a result on the
 * hosting Activity, deleting calls the server after confirmation and then asks the
 * OrderNeedRefresh callback to reload, and contacting dials the salon after confirmation.
 */
package com.velmevik.meiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.AppointModel;
import com.app.meiye.library.utils.PhoneUtils;
import com.app.meiye.library.view.MDialog;
import com.app.meiye.library.view.MeiyeImageView;
import com.velmevik.meiye.Model.PayParams;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.AppointOrderDetailActivity;
import com.velmevik.meiye.activity.CancelAppointActivity;
import com.velmevik.meiye.activity.CommentAppointOrderActivity;
import com.velmevik.meiye.activity.PayActivity;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.ArrayList;

public class AppointListAdapter extends BaseAdapter {
    /**
     * Values of AppointModel.processSt that setModel switches on. A value of 7 is also handled, as
     * a literal, and any other value gets no buttons because hideAllButtons has already hidden
     * them.
     */
    public static final int APPOINT_STATUS_PROCESSING = 0;
    public static final int APPOINT_STATUS_WAITTING_PAY = 1;
    public static final int APPOINT_STATUS_WAITTING_INDOOR = 2;
    public static final int APPOINT_STATUS_SERVING = 3;
    public static final int APPOINT_STATUS_WAIT_COMMENT = 4;
    public static final int APPOINT_STATUS_FINISHED = 5;
    public static final int APPOINT_STATUS_CANCELED = 6;

    private Context context;
    /**
     * Backing list, replaced by the constructor's argument and held by reference, so changes the
     * caller makes show after notifyDataSetChanged; an empty list gives no rows.
     */
    private ArrayList<AppointModel> list = new ArrayList<>();
    /**
     * Notified after a delete is reported as done; may be null, in which case nothing is reloaded
     * from here.
     */
    private OrderListAdapter.OrderNeedRefresh needRefresh;

    /**
     * The context must be an Activity, because the cancel and pay listeners cast it to start
     * activities for a result.
     */
    public AppointListAdapter(ArrayList<AppointModel> list, Context context, OrderListAdapter.OrderNeedRefresh needRefresh) {
        this.list = list;
        this.context = context;
        imageLoader = ImageLoaderFactory.create(context);
        this.needRefresh=needRefresh;
    }

    /**
     * Created in the constructor from the context and passed to every row's image view in
     * setModel.
     */
    private ImageLoader imageLoader;

    /**
     * Opens CancelAppointActivity with the tagged order under "data". Its result returns to the
     * hosting Activity's onActivityResult with request code 1, and this adapter does not refresh
     * the list itself.
     */
    private View.OnClickListener cancelOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CancelAppointActivity.class);
            intent.putExtra("data", (AppointModel) v.getTag());
            ((Activity) context).startActivityForResult(intent, 1);
        }
    };
    /**
     * Asks for confirmation in an MDialog whose message ends with the order's subsId, and only on
     * OK sends the delete request for that subsId.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AppointModel orderModel = (AppointModel) v.getTag();
            final MDialog dialog = new MDialog(context, "确认删除订单？" + orderModel.subsId);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestInstance.deleteAppoint(orderModel.subsId, new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(Object object, boolean hasMore) {
                            dialog.dismiss();
                            Toast.makeText(context, "删除订单成功", Toast.LENGTH_SHORT).show();
                            if (needRefresh!=null){
                                needRefresh.needRefresh();
                            }
                        }

                        @Override
                        public void onRequestFailed(RequestUtils.ErrorType errorType, int statusCode, String error,
                                                    boolean hasMore) {
                            dialog.dismiss();
                            // A failure callback carrying status 200 is handled like
                            // onRequestSuccess, with the same toast and refresh; any other status
                            // shows the failure toast. The dialog is dismissed either way.
                            if (statusCode==200){
                                Toast.makeText(context, "删除订单成功", Toast.LENGTH_SHORT).show();
                                if (needRefresh!=null){
                                    needRefresh.needRefresh();
                                }
                            }else {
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
     * Submits this single order, given as its subsNumber turned into a string, together with its
     * price. On success it opens PayActivity with request code 4, carrying PayParams built from
     * the returned object.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AppointModel orderModel = (AppointModel) v.getTag();
            ArrayList<String> orders=new ArrayList<>();
            orders.add(""+orderModel.subsNumber);
            RequestInstance.commitOrderList(0,orders,orderModel.price, new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object object, boolean hasMore) {
                    // The success payload must be a String; it becomes both the bill number and
                    // the suffix of the bill title.
                    String orderNumberList = (String) object;
                    PayParams payParams = new PayParams();
                    payParams.billTitle = "订单" + object;
                    // The amount is sent in cents, rounded to the nearest cent, so a price of
                    // 12.5 becomes 1250.
                    payParams.billTotalFee = (int) Math.round(orderModel.price * 100.0);
                    payParams.billNum=orderNumberList;
                    Intent intent = new Intent(context, PayActivity.class);
                    intent.putExtra("params", payParams);
                    ((Activity) context).startActivityForResult(intent, 4);
                }
                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int statusCode, String error,
                                            boolean hasMore) {
                    // On failure only the server's error text is toasted and no payment screen
                    // opens.
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * Opens the comment screen with the order under "data" through plain startActivity, so no
     * result comes back to this list.
     */
    private View.OnClickListener makeCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppointModel orderModel = (AppointModel) v.getTag();
            Intent intent = new Intent(context, CommentAppointOrderActivity.class);
            intent.putExtra("data", orderModel);
            context.startActivity(intent);
        }
    };
    /**
     * Shows the salon's number in an MDialog, and only on OK does PhoneUtils.callPhone dial it.
     */
    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AppointModel orderModel = (AppointModel) v.getTag();

            final MDialog dialog = new MDialog(context, "确定拨打" + orderModel.salonTel + "?");
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PhoneUtils.callPhone(context, orderModel.salonTel);
                }
            });
            dialog.show();
        }
    };

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AppointModel getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not stay with an order if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ItemHolder holder;
        // The layout is inflated and the child views are looked up only for a new row; recycled
        // rows carry their ItemHolder in the view tag.
        if (view == null) {
            holder = new ItemHolder();
            view = View.inflate(context, R.layout.appoint_list_item_layout, null);
            holder.findViews(view);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        // setModel runs on every bind, since a recycled row still holds the previous order's
        // texts, buttons and listeners.
        holder.setModel(getItem(position));
        // A new listener is made on each bind so that it captures this position; tapping the row
        // opens the detail screen for getItem(position), read at tap time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppointOrderDetailActivity.class);
                intent.putExtra("data", getItem(position));
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Caches one row's child views so that binding skips repeated findViewById calls.
     */
    private class ItemHolder {
        /** 美容院名称  */
        TextView salonName;
        /** 美容师 */
        TextView beautyName;
        /** 服务类型 */
        TextView serviceCate;
        /** 服务名称*/
        TextView serviceName;
        /** 预约服务时间 */
        TextView serviceTime;
        /** 预约服务地址 */
        TextView serviceAddress;
        /** 服务图片 */
        MeiyeImageView serviceImage;
        /** 服务状态 */
        TextView statusView;


        /**
         * Generic action slots whose text, listener and visibility are set per status; button3 and
         * button4 are only hidden and tagged, never shown.
         */
        Button button1;
        Button button2;
        Button button3;
        Button button4;

        private void findViews(View view) {
            salonName = (TextView) view.findViewById(R.id.salon_name);
            statusView = (TextView) view.findViewById(R.id.status);
            beautyName = (TextView) view.findViewById(R.id.beauty_name);
            serviceCate = (TextView) view.findViewById(R.id.service_cate);
            serviceName = (TextView) view.findViewById(R.id.service_name);
            serviceTime = (TextView) view.findViewById(R.id.service_time);
            serviceAddress = (TextView) view.findViewById(R.id.service_address);
            serviceImage = (MeiyeImageView) view.findViewById(R.id.image);


            button1 = (Button) view.findViewById(R.id.button_1);
            button2 = (Button) view.findViewById(R.id.button_2);
            button3 = (Button) view.findViewById(R.id.button_3);
            button4 = (Button) view.findViewById(R.id.button_4);
        }

        public void setModel(AppointModel model) {
            // A null model leaves the row showing whatever it last held.
            if (model == null) {
                return;
            }
            salonName.setText(model.salonName);
            beautyName.setText(model.beautName);
            serviceCate.setText("服务类型: " + model.getServiceCate());

            serviceName.setText(model.servName);
            serviceTime.setText("预约服务时间: " + model.servTime);
            // The three parts are joined by string concatenation, so the address line is hidden
            // only when they join to an empty string. INVISIBLE keeps the row's height unchanged.
            String address = model.areaAt + model.streetAt + model.addrDetail;
            serviceAddress.setText("预约服务地址: " + address);
            if (TextUtils.isEmpty(address)) {
                serviceAddress.setVisibility(View.INVISIBLE);
            } else {
                serviceAddress.setVisibility(View.VISIBLE);
            }

            serviceImage.loadImage(imageLoader, model.servImg);

            // This must come before the switch. It resets every button to GONE and tags each with
            // this model, which the shared listeners read on click.
            hideAllButtons(model);
            // 0：进行中 1：待付款 2：等待服务 3：服务中 4、5：待评价 6：已取消 7：已关闭
            switch (model.processSt) {
                // Orders in progress show only the label, with no buttons.
                case APPOINT_STATUS_PROCESSING:
                    statusView.setText("进行中");
                    break;
                case APPOINT_STATUS_WAITTING_PAY:
                    statusView.setText("待付款");
                    button1.setVisibility(View.VISIBLE);
                    button1.setText("取消订单");
                    button1.setOnClickListener(cancelOnclickListener);
                    button2.setVisibility(View.VISIBLE);
                    button2.setText("付款");
                    button2.setOnClickListener(payClickListener);
                    break;
                case APPOINT_STATUS_WAITTING_INDOOR:
                    // servMode picks the waiting label: 1 waits for the customer at the store, 2
                    // for a home visit, 3 for a pick-up.
                    switch (model.servMode){
                        case 1:
                            statusView.setText("等待到店");
                            break;
                        case 2:
                            statusView.setText("等待上门");
                            break;
                        case 3:
                            statusView.setText("等待接送");
                            break;
                    }
                    button1.setVisibility(View.VISIBLE);
                    button1.setText("取消订单");
                    button1.setOnClickListener(cancelOnclickListener);
                    button2.setVisibility(View.VISIBLE);
                    button2.setText("联系美容院");
                    button2.setOnClickListener(contactClickListener);
                    break;
                case APPOINT_STATUS_SERVING:
                    statusView.setText("服务中");
                    button1.setVisibility(View.VISIBLE);
                    button1.setText("联系美容院");
                    button1.setOnClickListener(contactClickListener);
                    break;
                // WAIT_COMMENT and FINISHED fall through to the same awaiting-review label, with
                // the contact and comment buttons.
                case APPOINT_STATUS_WAIT_COMMENT:
                case APPOINT_STATUS_FINISHED:
                    statusView.setText("待评价");
                    button1.setVisibility(View.VISIBLE);
                    button1.setText("联系美容院");
                    button1.setOnClickListener(contactClickListener);
                    button2.setVisibility(View.VISIBLE);
                    button2.setText("评价订单");
                    button2.setOnClickListener(makeCommentListener);
                    break;
                case APPOINT_STATUS_CANCELED:
                    statusView.setText("已取消");
                    button1.setVisibility(View.VISIBLE);
                    button1.setText("删除订单");
                    button1.setOnClickListener(deleteClickListener);
                    break;
                // Closed orders, like cancelled ones, offer only deletion.
                case 7:
                    statusView.setText("已关闭");
                    button1.setVisibility(View.VISIBLE);
                    button1.setText("删除订单");
                    button1.setOnClickListener(deleteClickListener);
                    break;
            }
        }


        private void hideAllButtons(AppointModel orderModel) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);

            button1.setTag(orderModel);
            button2.setTag(orderModel);
            button3.setTag(orderModel);
            button4.setTag(orderModel);
        }
    }
}
