/*
 * Turns a list of cart entries passed in the intent into one order per salon, shows the price
 * totals, and submits the orders before opening payment. onCreate groups the entries by salon into
 * CartItem views and computes the totals. Coupon picks, point changes and delivery-mode choices
 * arrive through the CartItem and profile callbacks or through onActivityResult, and each one
 * adjusts the same three price fields, which updatePrice redraws. Confirming needs an address,
 * then queues one commit task per CartItem on a single-thread executor. The last task carries the
 * runnable that, once every order has a response, combines the order numbers into one bill and
 * starts PayActivity; the locked flag spans this whole chain.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.AddressModel;
import com.app.meiye.library.logic.request.model.CartModel;
import com.app.meiye.library.logic.request.model.CouponModel;
import com.app.meiye.library.logic.request.model.OrderResponse;
import com.app.meiye.library.logic.request.model.SelfSalon;
import com.app.meiye.library.logic.request.model.User;
import com.app.meiye.library.utils.CommitOrderTask;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.Model.PayParams;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.CartItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConfirmCartActivity extends BaseActivity implements CartItem.CouponClick, User.UserProfileChanged {
    private TitleBar titleBar;
    private View addressLayout;
    private TextView selectAddress, name, contact, detailAddress;
    private LinearLayout content;
    private TextView totalPrice, dischargePrice, truePrice;
    private Button confirm;

    /**
     * Two fixed decimals for every price label, so 12.5 shows as 12.50 and 3 as 3.00.
     */
    DecimalFormat df = new DecimalFormat("0.00");

    ArrayList<CartModel> models;
    /**
     * One CartItem per salon, in the same order as they were added to the content layout; the
     * confirm handler walks this list to build one order for each.
     */
    ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
    /**
     * Cart entries grouped by salonId, and each value list becomes one CartItem; because this is a
     * HashMap, the salons do not appear on screen in the order of the intent list.
     */
    HashMap<Integer, ArrayList<CartModel>> modelMap = new HashMap<Integer, ArrayList<CartModel>>();

    /**
     * Amounts are in currency units, and truePriceNum is kept equal to totalPriceNum minus
     * dischargePriceNum by every handler that changes the discount before it calls updatePrice.
     */
    private double totalPriceNum, dischargePriceNum, truePriceNum;
    /**
     * The CartItem whose coupon or delivery-mode screen was opened last, so the result for request
     * code 2 or 3 is applied to it.
     */
    private CartItem selectCartItem;
    private AddressModel currentAddress;

    /**
     * Reused for the payment and filled only after the combined order list is accepted.
     */
    PayParams params = new PayParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_cart_activity);
        findViews();
        initTitleBar();
        initViews();

        // A null or empty list leaves all totals at zero, and no CartItem is built.
        models = getIntent().getParcelableArrayListExtra("list");

        if (models != null && models.size() > 0) {
            for (CartModel model : models) {
                // The first entry for a salon creates its list, and later entries for that salon
                // are appended to it.
                if (modelMap.keySet().contains(model.salonId)) {
                    modelMap.get(model.salonId).add(model);
                } else {
                    ArrayList<CartModel> list = new ArrayList<CartModel>();
                    list.add(model);
                    modelMap.put(model.salonId, list);
                }
                // The line price is unit price times count, e.g. 30 × 2 = 60. The full reduction
                // applies only when its threshold is strictly below this line price: with
                // reduceFull 50 and reduceMount 10 the discount grows by 10, but with reduceFull
                // 60 it does not.
                double price = model.price * model.count;
                totalPriceNum += price;
                if (model.isReduce == 1 && model.reduceFull < price) {
                    dischargePriceNum += model.reduceMount;
                }
            }
        }
        truePriceNum = totalPriceNum - dischargePriceNum;

        for (ArrayList<CartModel> list : modelMap.values()) {
            CartItem cartItem = new CartItem(this);
            cartItem.setClick(this);
            cartItem.setList(list);
            cartItems.add(cartItem);
            content.addView(cartItem);
        }
        updatePrice();
        // Passes this activity to the local user as its profile-change listener, which reaches
        // pointChange; onDestroy clears it.
        LocalUserManager.getInstance().getLocalUser().regist(this);

    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        addressLayout = findViewById(R.id.address_layout);
        selectAddress = (TextView) findViewById(R.id.select_address);
        name = (TextView) findViewById(R.id.name);
        contact = (TextView) findViewById(R.id.contact);
        detailAddress = (TextView) findViewById(R.id.detail_address);
        content = (LinearLayout) findViewById(R.id.content);
        totalPrice = (TextView) findViewById(R.id.total_price);
        dischargePrice = (TextView) findViewById(R.id.discharge_price);
        truePrice = (TextView) findViewById(R.id.true_price);
        confirm = (Button) findViewById(R.id.confirm_btn);
    }

    private void initTitleBar() {
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("确认订单");
        titleBar.setRightBtnEnable(false, "", 0, null);
    }

    private void initViews() {
        // The default address preselects the delivery target. Without one, the prompt row is shown
        // instead, and confirming is refused until an address is picked.
        currentAddress = LocalUserManager.getInstance().getDefaultAddress();
        if (currentAddress == null) {
            selectAddress.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
        } else {
            addressLayout.setVisibility(View.VISIBLE);
            selectAddress.setVisibility(View.GONE);
            name.setText(currentAddress.personName);
            contact.setText(currentAddress.telNumber);
            detailAddress.setText("收货地址：" + currentAddress.areaAt + currentAddress.streetAt + currentAddress.addrDetail);
        }
        // Both the prompt and the filled address row open the address list with request code 1,
        // whose result onActivityResult handles.
        View.OnClickListener selctAddressListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ConfirmCartActivity.this, AddressListActivity.class);
                startActivityForResult(intent, 1);
            }
        };
        selectAddress.setOnClickListener(selctAddressListener);
        addressLayout.setOnClickListener(selctAddressListener);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAddress == null) {
                    Toast.makeText(ConfirmCartActivity.this, "请设置收货地址", Toast.LENGTH_SHORT).show();
                } else if (!locked) {
                    Toast.makeText(ConfirmCartActivity.this, "正在确认订单", Toast.LENGTH_SHORT).show();
                    locked = true;
                    final ArrayList<String> orderNos = new ArrayList<String>();
                    final ArrayList<OrderResponse> orderResponses = new ArrayList<OrderResponse>();
                    // One worker thread runs the tasks in submission order, one task per salon.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    for (int i = 0; i < cartItems.size(); i++) {
                        CartItem cartItem = cartItems.get(i);
                        // The address chosen at confirm time is copied into each salon's order,
                        // including an address picked after a delivery mode was set.
                        cartItem.getCommitOrder().recAddrId = currentAddress.recAddrId;
                        CommitOrderTask task = new CommitOrderTask(new RequestCallBack() {
                            @Override
                            public void onRequestSuccess(Object response, boolean hasMore) {
                                OrderResponse orderResponse = (OrderResponse) response;
                                orderResponses.add(orderResponse);
                                Log.i("commitorder", "commit " + orderResponse.orderId + "\n" + orderResponse.orderNo + "\n" + orderResponse.selfNo);
                            }

                            @Override
                            public void onRequestFailed(RequestUtils.ErrorType errorType, int code, final String errorMsg, boolean hasMore) {
                                // The task calls this off the UI thread, so the toast is posted back to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ConfirmCartActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }, cartItem.getCommitOrder(), i == cartItems.size() - 1 ? new Runnable() {
                            @Override
                            public void run() {

                                Log.i("commitorder", "commit all orders ");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When a salon's order failed, its message was shown and
                                        // nothing is paid here; orders already made wait unpaid in
                                        // the order list. Submitting again is let only when no
                                        // order was made, so none is made twice.
                                        if (orderResponses.size() < cartItems.size()) {
                                            locked = !orderResponses.isEmpty();
                                            return;
                                        }
                                        Toast.makeText(ConfirmCartActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                        // The order numbers follow the order in which the
                                        // responses arrived.
                                        for (OrderResponse orderResponse : orderResponses){
                                            orderNos.add(orderResponse.orderNo);
                                        }
                                        // All orders are combined into one bill at the current
                                        // truePriceNum, and the response is used as the bill
                                        // number for payment.
                                        RequestInstance.commitOrderList(1, orderNos, truePriceNum, new RequestCallBack() {
                                            @Override
                                            public void onRequestSuccess(Object response, boolean hasMore) {
                                                locked = false;
                                                params.billTitle = "订单" + response;
                                                // The fee is in cents, rounded to the nearest
                                                // cent, e.g. 12.50 becomes 1250.
                                                params.billTotalFee = (int) Math.round(truePriceNum * 100);
                                                params.billNum = (String) response;

                                                Intent intent = new Intent(ConfirmCartActivity.this, PayActivity.class);
                                                intent.putExtra("params", params);
                                                // Request code 4 makes onActivityResult finish this
                                                // screen, whatever the payment result.
                                                startActivityForResult(intent, 4);
                                            }

                                            @Override
                                            public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean hasMore) {
                                                locked = false;
                                                Toast.makeText(ConfirmCartActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });



                            }
                        } : null);
                        executor.submit(task);
                    }

                }
            }
        });
    }

    /**
     * Redraws the three price labels from the fields, so callers must change the numbers first.
     */
    private void updatePrice() {
        totalPrice.setText("总价  ￥" + df.format(totalPriceNum));
        dischargePrice.setText("共优惠  ￥" + df.format(dischargePriceNum));
        truePrice.setText("合计  ￥" + df.format(truePriceNum));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each of these branches needs resultCode 1 and data, so a cancelled picker leaves the
        // state as it was.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            currentAddress = data.getParcelableExtra("address");
            addressLayout.setVisibility(View.VISIBLE);
            selectAddress.setVisibility(View.GONE);
            name.setText(currentAddress.personName);
            contact.setText(currentAddress.telNumber);
            detailAddress.setText("收货地址：" + currentAddress.areaAt + currentAddress.streetAt + currentAddress.addrDetail);
        } else if (requestCode == 2 && resultCode == 1 && data != null) {
            CouponModel couponModel = data.getParcelableExtra("data");
            // Uses the item that onClick saved before the coupon screen opened.
            selectCartItem.setCoupon(couponModel);
        } else if (requestCode == 3 && resultCode == 1 && data != null) {
            int way = data.getIntExtra("way", 1);
            if (way == 1) {
                // Way 1 reuses the delivery address. With none chosen yet, confirming sets the
                // one chosen by then.
                selectCartItem.setRecMode(way, currentAddress == null ? 0 : currentAddress.recAddrId, 0, "", "", "", "");
            } else {
                SelfSalon salon = data.getParcelableExtra("data");
                selectCartItem.setRecMode(way, 0, salon.salonId, salon.salonName, data.getStringExtra("time"), data.getStringExtra("name"), data.getStringExtra("tel"));
            }

        }

        // This check stands apart from the chain above, so returning from payment ends this screen
        // with any result code.
        if (requestCode == 4) {
            finish();
        }
    }

    @Override
    public void onClick(CartItem item) {
        // Remembered so that the coupon result for request code 2 lands on this item.
        selectCartItem = item;
        Intent intent = new Intent(this, CouponActivity.class);
        intent.putExtra("salonId", item.getSalonId());
        startActivityForResult(intent, 2);
    }

    @Override
    public void onCouponSelect(boolean selected, CouponModel couponModel) {
        if (selected) {
            dischargePriceNum += couponModel.couponMnt;
            truePriceNum -= couponModel.couponMnt;
        } else {
            dischargePriceNum -= couponModel.couponMnt;
            truePriceNum += couponModel.couponMnt;
        }
        updatePrice();
    }

    @Override
    public void sendWayClick(CartItem item, int salonId) {
        // Remembered so that the delivery-mode result for request code 3 lands on this item; the
        // salon id is passed as "id".
        selectCartItem = item;
        Intent intent = new Intent(this, SelectSendWayActivity.class);
        intent.putExtra("id", salonId);
        startActivityForResult(intent, 3);
    }

    @Override
    public void pointChange(int point, boolean add) {
        if (add) {
            dischargePriceNum = dischargePriceNum - point / 100.0;
            Log.i("request", "notify point add " + point);
        } else {
            dischargePriceNum = dischargePriceNum + point / 100.0;
            Log.i("request", "notify point delete " + point);
        }
        truePriceNum = totalPriceNum - dischargePriceNum;
        updatePrice();
    }

    /**
     * Guards the confirm button across the asynchronous submit chain; it is written by the confirm
     * handler, the completion runnable and the combined-order callbacks.
     */
    boolean locked;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener registration made in onCreate, then asks the manager for the user
        // profile again, passing null.
        LocalUserManager.getInstance().getLocalUser().clearDelegate();
        LocalUserManager.getInstance().requestUserProfile(null);
    }

}
