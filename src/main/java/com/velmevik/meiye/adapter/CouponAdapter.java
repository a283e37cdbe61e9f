/*
 * Lists coupons in a mode chosen by the int model given to the constructor: 1 uses a list row
 * layout, any other value a grid layout. Mode 0 lets the user claim a coupon from the server and
 * then reports through CouponOperate. Mode 1 returns the tapped coupon to the calling Activity
 * when code is 1, and modes 2 and 3 show a "used" or "expired" tag. ItemHolder refills the texts
 * and tag on every bind.
 */
package com.velmevik.meiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.CouponModel;
import com.velmevik.meiye.R;

import java.util.ArrayList;
import java.util.Locale;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    /**
     * Display mode. ItemHolder reads it as CouponAdapter.this.model, since setModel's parameter of
     * the same name hides it.
     */
    private int model;
    /**
     * Only when this is 1 does tapping a row in mode 1 return the coupon; the three-argument
     * constructor leaves it at 0.
     */
    private int code=0;
    private ArrayList<CouponModel> models = new ArrayList<>();
    /**
     * Public and set by the owner. When null, a claim still shows its toast but notifies no one.
     */
    public CouponOperate callBack;

    public CouponAdapter(Context context, int model,int code, ArrayList<CouponModel> models) {
        this.context = context;
        this.model = model;
        this.models = models;
        this.code=code;
    }

    /**
     * Leaves code at 0, so rows cannot be picked for a result.
     */
    public CouponAdapter(Context context, int model, ArrayList<CouponModel> models) {
        this.context = context;
        this.model = model;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public CouponModel getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        if (convertView == null) {
            itemHolder = new ItemHolder();
            // 1 用列表布局，其余用网格布局
            if (model == 1) {
                convertView = View.inflate(context, R.layout.coupon_item_list, null);
            } else {
                convertView = View.inflate(context, R.layout.coupon_item_grid, null);
            }
            itemHolder.findViews(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // Texts are refilled on each bind, and the click listeners below are recreated each time
        // to capture the current position.
        itemHolder.setModel(getItem(position));
        if (model == 0) {
            // In mode 0, the claim control inside the row sends getCoupon for this coupon's
            // couponId.
            convertView.findViewById(R.id.get_coupon_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestInstance.getCoupon(getItem(position).couponId, new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(Object object, boolean hasMore) {
                            Toast.makeText(context,"领取成功",Toast.LENGTH_SHORT).show();

                            if (callBack!=null){
                                callBack.getCouponSuccess();
                            }
                        }

                        @Override
                        public void onRequestFailed(RequestUtils.ErrorType errorType, int statusCode, String error,
                                                    boolean hasMore) {
                            // A failure callback carrying status 200 is handled as a successful
                            // claim, with the same toast and callback; other statuses show a
                            // failure toast.
                            if (statusCode==200){
                                Toast.makeText(context,"领取成功",Toast.LENGTH_SHORT).show();
                                if (callBack!=null){
                                    callBack.getCouponSuccess();
                                }
                            }else {
                                Toast.makeText(context,"领取失败",Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            });
        }else if (model==1){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the tapped coupon under "data" with result code 1 and closes the
                    // screen, so the context must be an Activity.
                    if (code==1){
                        Intent data=new Intent();
                        data.putExtra("data",getItem(position));
                        ((Activity)context).setResult(1,data);
                        ((Activity)context).finish();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * The TextView named code here is separate from the adapter's int code, which it hides inside
     * this class.
     */
    private class ItemHolder {
        TextView name;
        TextView code;
        TextView time;
        TextView count;
        TextView mount;
        TextView tag;

        void findViews(View view) {
            name = (TextView) view.findViewById(R.id.salon_name);
            code = (TextView) view.findViewById(R.id.code);
            time = (TextView) view.findViewById(R.id.time);
            count = (TextView) view.findViewById(R.id.count);
            mount = (TextView) view.findViewById(R.id.mount);
            tag = (TextView) view.findViewById(R.id.tag);
        }

        void setModel(CouponModel model) {
            if (model == null) {
                return;
            }
            name.setText(model.salonName);
            // List and grid layouts need not hold the same views, and findViewById returns null
            // for a missing one, so code and tag are filled only when present.
            if (code != null) {
                code.setText("验证码: " + model.checkCode);
            }
            time.setText("有效期: " + model.startDate + "~" + model.endDate);
            count.setText(model.couponMnt+"");
            // %s prints the value's string form; for example, a mount of 100 gives "满100可以使用".
            mount.setText(String.format(Locale.getDefault(), "满%s可以使用", model.mount));
            if (tag != null) {
                // The tag is visible only for modes 2 and 3: 2 shows "已使用" (used) and 3 shows
                // "已过期" (expired).
                tag.setVisibility(CouponAdapter.this.model > 1 && CouponAdapter.this.model < 4 ? View.VISIBLE : View.GONE);
                if (CouponAdapter.this.model == 3) {
                    tag.setText("已过期");
                } else if (CouponAdapter.this.model == 2) {
                    tag.setText("已使用");
                } else {
                    tag.setVisibility(View.GONE);
                }
            }
        }
    }

    public interface CouponOperate {
        void getCouponSuccess();
    }
}
