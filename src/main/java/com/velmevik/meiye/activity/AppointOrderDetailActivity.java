/*
 * Shows the details of one appointment order and offers the actions allowed in its current state.
 * The order arrives as an AppointModel in the "data" extra. Its AppointDetail is fetched again on
 * every onResume and drawn by setViews. setViews picks which of four buttons to show from
 * processSt and tags each button with the model, so the shared click listeners read the order from
 * the clicked view. Cancelling (request code 1) closes this screen when it succeeds. Paying
 * (request code 4) triggers a refetch when it reports result 1.
 */
package com.velmevik.meiye.activity;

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
import com.app.meiye.library.logic.request.model.AppointDetail;
import com.app.meiye.library.logic.request.model.AppointModel;
import com.app.meiye.library.utils.PhoneUtils;
import com.app.meiye.library.view.MDialog;
import com.app.meiye.library.view.MeiyeImageView;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.Model.PayParams;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.AppointListAdapter;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.ArrayList;

public class AppointOrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_order_detail_layout);
        imageLoader = ImageLoaderFactory.create(this);
        // May be null if the caller passed no "data" extra; requestData then does nothing and
        // every field keeps its layout default.
        model = getIntent().getParcelableExtra("data");
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than only in onCreate means the screen is redrawn with the server's
        // current state after returning from the pay, comment or cancel screens.
        requestData();
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("订单详情");
        titleBar.setRightBtnEnable(false, "", 0, null);
        button1 = (Button) findViewById(R.id.detail_button_1);
        button2 = (Button) findViewById(R.id.detail_button_2);
        button3 = (Button) findViewById(R.id.detail_button_3);
        button4 = (Button) findViewById(R.id.detail_button_4);
        stateItem = (SettingItem) findViewById(R.id.order_state);
        cateItem = (SettingItem) findViewById(R.id.order_type);
        nameItem = (SettingItem) findViewById(R.id.order_salon);
        beautyItem = (SettingItem) findViewById(R.id.order_beauty);
        timeItem = (SettingItem) findViewById(R.id.order_time);
        addressItem = (SettingItem) findViewById(R.id.order_address);
        orderCancelReason = (SettingItem) findViewById(R.id.order_cancel_reason);
        salonImage = (MeiyeImageView) findViewById(R.id.salon_image);
        serviceName = (TextView) findViewById(R.id.service_name);

        serviceLayout = findViewById(R.id.service_layout);
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detail stays null until the first successful fetch, so taps on the service row
                // before then are ignored.
                if (detail == null) return;
                Intent intent = new Intent(AppointOrderDetailActivity.this, ServiceDetailActivity.class);
                intent.putExtra("serviceId", detail.serviceId);
                startActivity(intent);
            }
        });
    }

    /**
     * Looks the order up by subsId; a success replaces detail and redraws everything, while a
     * failure is silent and leaves whatever was shown before.
     */
    private void requestData() {
        if (model != null) {
            RequestInstance.requestAppointOrderDetail(model.subsId, new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object responseData, boolean hasMore) {
                    detail = (AppointDetail)responseData;
                    setViews();
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMessage, boolean hasMore) {

                }
            });
        }
    }

    /**
     * setViews can run many times, so every button is reset to GONE first; otherwise a button
     * shown for an earlier state would stay visible after the state changes. The tag is what the
     * listeners below read back with getTag().
     */
    private void hideAllButtons(AppointModel model) {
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
     * Written only by the fetch callback and read by setViews and the click handlers.
     */
    AppointDetail detail;
    private void setViews() {
        stateItem.setContent(detail.getStateString());
        if (TextUtils.equals(detail.getStateString(), "已取消")) {
            orderCancelReason.setContent("取消原因");
            orderCancelReason.setVisibility(View.VISIBLE);
        } else {
            orderCancelReason.setVisibility(View.GONE);
        }
        cateItem.setContent(detail.getModeString());
        nameItem.setContent(detail.salonName);
        beautyItem.setContent(detail.beautName);
        timeItem.setContent(detail.servTime);
        String address = detail.areaAt + detail.streetAt + detail.addrDetail;
        addressItem.setContent(address);
        if (TextUtils.isEmpty(address)) {
            addressItem.setVisibility(View.INVISIBLE);
        } else {
            addressItem.setVisibility(View.VISIBLE);
        }
        // Mode 3 keeps the row but retitles it; mode 1 runs afterwards and hides the row
        // completely, overriding the visibility chosen just above.
        if (detail.servMode == 3) {
            addressItem.setTitle("接送地址");
        }
        if (detail.servMode == 1) {
            addressItem.setVisibility(View.GONE);
        }
        serviceName.setText(detail.servName);
        salonImage.loadImage(imageLoader, detail.servImg);
        // Resetting before the switch means any processSt value not listed below ends with no
        // action buttons at all.
        hideAllButtons(model);
        // For example, an order waiting for payment shows button1 as cancel and button2 as pay,
        // while a serving order shows only a contact button. button3 and button4 are never made
        // visible here.
        switch (detail.processSt) {
            case AppointListAdapter.APPOINT_STATUS_WAITTING_PAY:
                button1.setVisibility(View.VISIBLE);
                button1.setText("取消订单");
                button1.setOnClickListener(cancelOnclickListener);
                button2.setVisibility(View.VISIBLE);
                button2.setText("付款");
                button2.setOnClickListener(payClickListener);
                break;
            case AppointListAdapter.APPOINT_STATUS_WAITTING_INDOOR:
                button1.setVisibility(View.VISIBLE);
                button1.setText("取消订单");
                button1.setOnClickListener(cancelOnclickListener);
                button2.setVisibility(View.VISIBLE);
                button2.setText("联系美容院");
                button2.setOnClickListener(contactClickListener);
                break;
            case AppointListAdapter.APPOINT_STATUS_SERVING:
                button1.setVisibility(View.VISIBLE);
                button1.setText("联系美容院");
                button1.setOnClickListener(contactClickListener);
                break;
            case AppointListAdapter.APPOINT_STATUS_WAIT_COMMENT:
            case AppointListAdapter.APPOINT_STATUS_FINISHED:
                button1.setVisibility(View.VISIBLE);
                button1.setText("联系美容院");
                button1.setOnClickListener(contactClickListener);
                button2.setVisibility(View.VISIBLE);
                button2.setText("评价订单");
                button2.setOnClickListener(makeCommentListener);
                break;
            case AppointListAdapter.APPOINT_STATUS_CANCELED:
                button1.setVisibility(View.VISIBLE);
                button1.setText("删除订单");
                button1.setOnClickListener(deleteClickListener);
                break;
            // Handled exactly like the cancelled state: only the delete button is shown.
            case 7:
                button1.setVisibility(View.VISIBLE);
                button1.setText("删除订单");
                button1.setOnClickListener(deleteClickListener);
                break;
        }
    }

    MeiyeImageView salonImage;
    TextView serviceName;
    View serviceLayout;
    private SettingItem stateItem,cateItem,nameItem,beautyItem,timeItem,addressItem,orderCancelReason;
    Button button1, button2, button3, button4;
    private TitleBar titleBar;

    AppointModel model;
    ImageLoader imageLoader;

    /**
     * Request code 1 is matched in onActivityResult to react to a completed cancellation.
     */
    private OnClickListener cancelOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AppointOrderDetailActivity.this, CancelAppointActivity.class);
            intent.putExtra("data", model);
            startActivityForResult(intent, 1);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cancel screen returns result 1 with a "reason" extra only after the server accepted
        // the cancel; the reason is shown and this screen then closes. A null intent leaves the
        // screen open.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                String reason = data.getStringExtra("reason");
                orderCancelReason.setContent(reason);
                orderCancelReason.setVisibility(View.VISIBLE);
                finish();
            }
        }
        // Request code 4 comes from the pay flow; result 1 triggers a fresh fetch so the new state
        // and buttons appear.
        if (requestCode == 4) {
            if (resultCode == 1) {
                requestData();
            }
        }
    }

    /**
     * Asks for confirmation, then sends the delete for the tagged order's subsId. Success closes
     * this screen; failure shows the server's message and keeps it open.
     */
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final AppointModel model = (AppointModel) v.getTag();
            final MDialog d = new MDialog(AppointOrderDetailActivity.this, "确认删除订单？" + model.subsId);
            d.setOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestInstance.deleteAppoint(model.subsId, new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(Object responseData, boolean hasMore) {
                            Toast.makeText(AppointOrderDetailActivity.this, "删除订单", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMessage, boolean hasMore) {
                            Toast.makeText(AppointOrderDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // reply.
                    d.dismiss();
                }
            });
            d.show();
        }
    };

    /**
     * Paying takes two steps: first a bill is created on the server for this order, and its
     * returned bill number is then handed to PayActivity under request code 4.
     */
    private OnClickListener payClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(AppointOrderDetailActivity.this, "前往付款", Toast.LENGTH_SHORT).show();
            final AppointModel model = (AppointModel) v.getTag();
            final ArrayList<String> list = new ArrayList<>();
            // The order number is sent as its decimal string.
            list.add("" + model.subsNumber);
            RequestInstance.commitOrderList(0, list, model.price, new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object responseData, boolean hasMore) {
                    PayParams params = new PayParams();
                    params.billTitle = "订单" + responseData;
                    // Converts the price to whole cents, so 12.5 becomes 1250. Rounding rather
                    // than truncating keeps a product that lands just below a whole number in
                    // floating point, such as 1998.9999…, at the intended 1999.
                    params.billTotalFee = (int) Math.round(model.price * 100);
                    // The bill-creation reply is expected to be the bill number as a String; the
                    // same value also forms the bill title.
                    params.billNum = (String) responseData;
                    Intent intent = new Intent(AppointOrderDetailActivity.this, PayActivity.class);
                    intent.putExtra("params", params);
                    startActivityForResult(intent, 4);
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMessage, boolean hasMore) {
                    Toast.makeText(AppointOrderDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    private OnClickListener makeCommentListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AppointModel model = (AppointModel) v.getTag();
            Intent intent = new Intent(AppointOrderDetailActivity.this, CommentAppointOrderActivity.class);
            intent.putExtra("data", model);
            startActivity(intent);
        }
    };

    /**
     * Opens a confirmation dialog; choosing OK closes the dialog and dials the salon number taken
     * from the fetched detail.
     */
    private OnClickListener contactClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final AppointModel model = (AppointModel) v.getTag();
            // 联系美容院
            final MDialog dialog = new MDialog(AppointOrderDetailActivity.this, "确定拨打" + model.salonTel + "?");
            dialog.setOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PhoneUtils.callPhone(AppointOrderDetailActivity.this, detail.salonTel);
                }
            });
            dialog.show();
        }
    };
}
