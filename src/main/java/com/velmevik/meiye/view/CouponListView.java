/*
 * Shows a list of coupons for one salon, or for every salon while salonId is -1, in the mode given
 * by code. Code 1 also shows a button that opens GetCouponActivity with the salon id. Data is
 * fetched by setSalonId and by onResume, and every reply replaces all the rows.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.CouponModel;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.GetCouponActivity;
import com.velmevik.meiye.adapter.CouponAdapter;

import java.util.ArrayList;

public class CouponListView extends LinearLayout {

    private Button getCoupon;
    private ListView listView;
    /**
     * Shares the models list, so changes to it appear after notifyDataSetChanged.
     */
    CouponAdapter adapter;
    /**
     * Nothing here raises it, so every request asks for page 1.
     */
    int page = 1;
    /**
     * Sent with each request and to the adapter; only 1 shows the get-coupon button.
     */
    private int code = 1;
    /**
     * -1 lists the coupons of every salon; the first request is made once the id is set.
     */
    private int salonId = -1;
    private ArrayList<CouponModel> models = new ArrayList<>();
    Context context;

    /**
     * Setting the id starts a request straight away.
     */
    public void setSalonId(int salonId) {
        this.salonId = salonId;
        requestData();
    }

    /**
     * code is stored before initView because initView reads it to choose whether the button shows.
     */
    public CouponListView(Context context, int code) {
        super(context);
        this.code = code;
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.coupon_list_layout, this);
        listView = (ListView) findViewById(R.id.list);
        getCoupon = (Button) findViewById(R.id.get_coupon);
        if (code != 1) {
            getCoupon.setVisibility(GONE);
        } else {
            getCoupon.setVisibility(VISIBLE);
            getCoupon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GetCouponActivity.class);
                    // The salon id goes in the "data" extra, and stays -1 if setSalonId was never
                    // called.
                    intent.putExtra("data", salonId);
                    context.startActivity(intent);
                }
            });
        }
        adapter = new CouponAdapter(context, 1, code, models);
        listView.setAdapter(adapter);
    }

    private void requestData() {
        // 请求数据
        RequestInstance.requestCouponList(salonId, code, page, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object response, boolean hasMore) {
                // Each reply is the whole first page, so it replaces the rows; a load still pending
                // when onResume asks again would otherwise add them twice.
                models.clear();
                models.addAll((ArrayList<CouponModel>) response);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMsg, boolean hasMore) {

            }
        });
    }

    /**
     * Meant to be called from the host's onResume; it clears the rows and fetches page 1 again for
     * the current salonId.
     */
    public void onResume() {
        models.clear();
        page = 1;
        requestData();
    }

}
