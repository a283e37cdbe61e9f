/*
 * Shows one salon's share of a cart (a salon header, a list of products, a coupon box, a points
 * box and the delivery choice) and builds the CommitOrder that is sent for it. init inflates the
 * layout and wires the listeners; setList supplies the rows and the order total, while setCoupon
 * and setRecMode take values the host picks through its CouponClick callbacks. The coupon and
 * points boxes are mutually exclusive, and each one un-ticks the other through performClick.
 * Ticking points moves them out of the local User's balance into commitOrder.upoints, un-ticking
 * puts them back, and the user is notified each time. pointChange, the User.UserProfileChanged
 * callback, refreshes the points preview; the view registers with the user in init and unregisters
 * when detached.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.model.CartModel;
import com.app.meiye.library.logic.request.model.CommitOrder;
import com.app.meiye.library.logic.request.model.CouponModel;
import com.app.meiye.library.logic.request.model.User;
import com.app.meiye.library.view.FixactionListView;
import com.app.meiye.library.view.MeiyeImageView;
import com.velmevik.meiye.R;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 *
 * 购买一单
 */
public class CartItem extends LinearLayout implements User.UserProfileChanged {

    /**
     * One loader serves both the salon header image and every product row's image.
     */
    private ImageLoader imageLoader;
    private MeiyeImageView salonImage;
    private TextView salonName;
    private FixactionListView listView;
    private TextView discharge;
    private View selectCoupon;
    /**
     * The adapter reads cartModels each time it is called, so setList only has to swap the field
     * and call notifyDataSetChanged.
     */
    private CartListAdapter adapter = new CartListAdapter();
    /**
     * Starts empty. getSalonId and the delivery-way click read element 0, so both need setList to
     * have been given a non-empty list first.
     */
    private ArrayList<CartModel> cartModels = new ArrayList<>();
    /**
     * Stays null until setClick; every handler that uses it checks for null first.
     */
    private CouponClick click;
    private View selectSendWay;
    private TextView sendWay;
    private ImageButton dischargeCheck;
    private ImageButton jifenCheck;
    /**
     * Formats money with two decimals, so 12.5 becomes "12.50".
     */
    DecimalFormat df;
    private TextView addressText;
    private TextView jifenDischarge;
    private TextView jifenCount;
    /**
     * Stays null until setCoupon; while it is null, clicking the coupon box only shows a prompt.
     */
    private CouponModel couponModel;
    /**
     * Filled in by the handlers and setters below and handed to the host through getCommitOrder;
     * its totalMnt comes from commitOrder.setList in setList.
     */
    private CommitOrder commitOrder = new CommitOrder();

    public CommitOrder getCommitOrder() {
        return commitOrder;
    }

    public CartItem(Context context) {
        super(context);
        init(context);
    }

    public CartItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CartItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {


        // Attaching the layout to this view lets the findViewById calls below find its children.
        View.inflate(context, R.layout.cart_item, this);
        df = new DecimalFormat("0.00");
        imageLoader = ImageLoaderFactory.create(context);
        salonImage = (MeiyeImageView) findViewById(R.id.salon_image);
        salonName = (TextView) findViewById(R.id.salon_name);
        listView = (FixactionListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        discharge = (TextView) findViewById(R.id.discharge);
        selectCoupon = findViewById(R.id.select_coupon);
        selectCoupon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    click.onClick(CartItem.this);
                }
            }
        });

        selectSendWay = findViewById(R.id.select_send_way);
        sendWay = (TextView) findViewById(R.id.send_way);
        selectSendWay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    // The host is given the salon id of the first cart row.
                    click.sendWayClick(CartItem.this, cartModels.get(0).salonId);
                }
            }
        });

        addressText = (TextView) findViewById(R.id.address_text);

        dischargeCheck = (ImageButton) findViewById(R.id.discharge_check);
        dischargeCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A coupon whose threshold mount is above the order total is refused; with a total
                // of 80 and a mount of 100 only the toast shows.
                if(couponModel != null && commitOrder.totalMnt < couponModel.mount) {
                    Toast.makeText(context, "不满足使用要求", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Coupon and points are exclusive: toggling the coupon always clears the points
                // box, giving back the points it held.
                if (click != null && couponModel != null) {
                    if (jifenCheck.isSelected()) jifenCheck.performClick();
                    dischargeCheck.setSelected(!dischargeCheck.isSelected());
                    dischargeCheck
                            .setImageResource(dischargeCheck.isSelected() ? R.drawable.check_round_c
                                    : R.drawable.check_round);
                    // Forces the points box off and matches its icon, whichever path led here.
                    jifenCheck.setSelected(false);
                    jifenCheck.setImageResource(jifenCheck.isSelected() ? R.drawable.check_round_c
                            : R.drawable.check_round);
                    // The host learns the new state before the order's coupon fields are updated.
                    click.onCouponSelect(dischargeCheck.isSelected(), couponModel);
                    // The order carries the coupon only while it is ticked.
                    commitOrder.couponId = dischargeCheck.isSelected() ? couponModel.couponId : 0;
                    commitOrder.couponInfo = dischargeCheck.isSelected() ? couponModel.couponMnt : 0;
                } else {
                    Toast.makeText(context, "请先选择要使用的优惠券", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Captured once: the listeners use this object for the zero-points check and for
        // notifications, and this view registers with it at the end of init.
        final User user = LocalUserManager.getInstance().getLocalUser();
        jifenCheck = (ImageButton) findViewById(R.id.jifen_check);
        jifenCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing when the user has no points and this order holds none; an
                // order that already holds points can still be un-ticked.
                if (user.points <= 0 && commitOrder.upoints == 0) {
                    Toast.makeText(getContext(), "可用积分为0",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Ticking points takes back the coupon's discount first.
                if (dischargeCheck.isSelected()) dischargeCheck.performClick();
                jifenCheck.setSelected(!jifenCheck.isSelected());
                jifenCheck.setImageResource(jifenCheck.isSelected() ? R.drawable.check_round_c
                        : R.drawable.check_round);
                dischargeCheck.setSelected(false);
                dischargeCheck.setImageResource(dischargeCheck.isSelected() ? R.drawable.check_round_c
                        : R.drawable.check_round);
                int userPtr = LocalUserManager.getInstance().getLocalUser().points;
                // Converts points to yuan at 100 points per yuan, so 250 points is 2.50.
                double jifenDiaounts = userPtr / 100.0;
                if (jifenCheck.isSelected()) {
                    // The cap compares points with totalMnt one to one. With 500 points and a
                    // total of 228, 5.00 is not below 2.28, so 228 points are taken and 272
                    // remain. With 150 points, 1.5 is below 2.28, so the else branch takes all
                    // 150.
                    if (!(jifenDiaounts > 0 && jifenDiaounts < (commitOrder.totalMnt / 100.0))) {
                        jifenDiaounts = commitOrder.totalMnt / 100.0;
                        // Rounded to whole points, so the user gives exactly the points the order
                        // holds (2.28 * 100 is 227.99999999999997).
                        LocalUserManager.getInstance().getLocalUser().points -= Math.round(jifenDiaounts * 100);
                        commitOrder.upoints = (int) Math.round(jifenDiaounts * 100);
                    } else {
                        commitOrder.upoints = userPtr;
                        LocalUserManager.getInstance().getLocalUser().points = 0;
                    }
                    // Reports the points just taken; in the else branch jifenDiaounts still equals
                    // userPtr / 100, so the user's whole balance is reported.
                    user.notifyPointChanged((int) Math.round(jifenDiaounts * 100), false);
                    jifenCount.setText("" + commitOrder.upoints);
                    jifenDischarge.setText(" 积分  - "
                            + df.format(commitOrder.upoints / 100.0) + "元");
                } else {
                    // Un-ticking returns the order's points to the user's balance and zeroes the
                    // order's share; nothing happens if it held none.
                    if (commitOrder.upoints != 0) {
                        int point = commitOrder.upoints;
                        LocalUserManager.getInstance().getLocalUser().points = LocalUserManager
                                .getInstance().getLocalUser().points + commitOrder.upoints;
                        commitOrder.upoints = 0;
                        user.notifyPointChanged(point, true);
                    }
                }
            }
        });

        jifenCount = (TextView) findViewById(R.id.jifen_count);
        jifenDischarge = (TextView) findViewById(R.id.jifen_discharge);

        // 初始状态

        if (!jifenCheck.isSelected()) {
            int userPtr = LocalUserManager.getInstance().getLocalUser().points;
            double jifenDiaounts = userPtr / 100.0;
            if (!(jifenDiaounts > 0 && jifenDiaounts < (commitOrder.totalMnt / 100.0))) {
                jifenDiaounts = commitOrder.totalMnt / 100.0;
            }
            jifenCount.setText("" + jifenDiaounts * 100);
            jifenDischarge.setText(" 积分  - " + df.format(jifenDiaounts) + "元");
        }

        // Paired with the unregist call in onDetachedFromWindow.
        user.regist(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalUserManager.getInstance().getLocalUser().unregist(this);
    }

    /**
     * A null coupon is ignored. A new coupon first un-ticks the previous one, giving back its
     * discount; it applies once ticked.
     */
    public void setCoupon(CouponModel couponModel) {
        if(couponModel != null) {
            if (dischargeCheck.isSelected()) dischargeCheck.performClick();
            this.couponModel = couponModel;
            // A couponMnt of 10 is shown as "10.00元优惠券".
            discharge.setText(df.format(couponModel.couponMnt) + "元优惠券");
        }

    }

    /**
     * Needs a non-empty list, because the header image and name come from row 0.
     */
    public void setList(ArrayList<CartModel> list) {
        cartModels = list;
        adapter.notifyDataSetChanged();
        salonImage.loadImage(imageLoader, list.get(0).salonImg);
        salonName.setText(list.get(0).salonName);
        commitOrder.setList(list);
        // The points preview is capped by the total, known only now.
        pointChange(0, false);

    }

    public int getSalonId() {
        return cartModels.get(0).salonId;
    }

    /**
     * A recMode of 1 means home delivery and stores only the address id. Any other value means
     * store pickup and stores the salon, time, person and telephone, and shows the salon name.
     * Fields that belong to the other mode are left as they were.
     */
    public void setRecMode(int recMode, int addrID, int selSalonId, String salonName, String selfTime, String name, String telephone) {
        commitOrder.recMode = recMode;
        if (recMode == 1) {// 送货到家
            commitOrder.recAddrId = addrID;
            sendWay.setText("送货到家");
            addressText.setVisibility(View.GONE);

        } else {// 到店自提
            commitOrder.selSalonId = selSalonId;
            commitOrder.selSalonNm = salonName;
            commitOrder.selfTime = selfTime;
            commitOrder.selfPerson = name;
            commitOrder.selfTelephone = telephone;
            sendWay.setText("到店自提");
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(salonName);
        }
    }

    private class CartListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cartModels.size();
        }

        @Override
        public CartModel getItem(int position) {
            return cartModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemHolder holder;
            // The usual view-holder reuse: a new row is inflated and tagged with its holder, and a
            // recycled row gets its holder back from the tag.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = View
                        .inflate(getContext(), R.layout.cart_product_item, null);
                holder.findViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // 填充数据
            CartModel cartModel = getItem(position);
            holder.productImage.loadImage(imageLoader, cartModel.headerImg);
            holder.productName.setText(cartModel.productName);
            holder.productCate.setText(cartModel.proTypeName);
            holder.guige.setText(cartModel.standard);
            holder.count.setText("  数量 " + cartModel.count);
            // Shows the line total, so a price of 19.9 with a count of 3 appears as "￥ 59.70".
            holder.price.setText("￥ " + df.format(cartModel.price * cartModel.count));

            // A recycled row may have hidden the tag views of another item.
            holder.productTag.setVisibility(VISIBLE);
            holder.productTagContent.setVisibility(VISIBLE);
            // Only one promotion tag is shown, checked in this order: reduce, then largess, then
            // free. A row with none of them hides both tag views.
            if (cartModel.isReduce == 1) { // 满减
                holder.productTag.setText("满减");
                holder.productTagContent.setText(String.format(Locale.getDefault(), "满%s减%s", cartModel.reduceFull, cartModel.reduceMount));
            } else if (cartModel.isLargess == 1) { // 赠送
                holder.productTag.setText("满赠");
                holder.productTagContent.setText(String.format(Locale.getDefault(), "满%s赠%s积分", cartModel.largessFull, cartModel.largessVant));
            } else if (cartModel.isFree == 1) { // 免费
                holder.productTag.setText("免费");
                holder.productTagContent.setVisibility(GONE);
            } else {
                holder.productTag.setVisibility(GONE);
                holder.productTagContent.setVisibility(GONE);
            }

            return convertView;
        }

        /**
         * Caches the row's child views so getView does not look them up again.
         */
        private class ItemHolder {
            private MeiyeImageView productImage;
            private TextView productName;
            private TextView productCate;
            private TextView productTag;
            private TextView productTagContent;
            private TextView guige;
            private TextView count;
            private TextView price;

            public void findViews(View view) {
                productImage = (MeiyeImageView) view.findViewById(R.id.image);
                productName = (TextView) view.findViewById(R.id.name);
                productCate = (TextView) view.findViewById(R.id.cate);
                productTag = (TextView) view.findViewById(R.id.tag);
                productTagContent = (TextView) view.findViewById(R.id.tag_content);
                guige = (TextView) view.findViewById(R.id.guige);
                count = (TextView) view.findViewById(R.id.count);
                price = (TextView) view.findViewById(R.id.price);
            }

        }

    }

    public void setClick(CouponClick click) {
        this.click = click;
    }

    /**
     * onClick fires from the coupon row, onCouponSelect after the coupon box changes, and
     * sendWayClick from the delivery row with the first row's salon id.
     */
    public interface CouponClick {

        public void onClick(CartItem cartItem);

        public void onCouponSelect(boolean isSelect, CouponModel couponModel);

        public void sendWayClick(CartItem cartItem, int salonId);
    }

    @Override
    public void pointChange(int count, boolean isAdd) {
        if(commitOrder.upoints == 0) {
            int userPtr = LocalUserManager.getInstance().getLocalUser().points;
            if (userPtr > commitOrder.totalMnt) {
                userPtr = (int) commitOrder.totalMnt;
            }
            jifenCount.setText("" + userPtr);
            jifenDischarge.setText(" 积分  - " + df.format(userPtr / 100.0) + "元");
        }
    }
}
