/*
 * Shows one salon's details and opens its related screens. Inflation hides the appointment views
 * and wires click handlers that open list, coupon, free-product, comment and image screens, each
 * keyed by meiRongY.salonId, plus call and chat buttons that use the loaded detail. setMeiRongY
 * shows the salon's name and image at once, then requests the full detail. On success it fills the
 * summary, hours, phone and address, stores detail for the call and chat buttons, and passes it to
 * the optional DetailCallback. The salon-id handlers dereference meiRongY, so setMeiRongY with a
 * non-null value must come before those views can be clicked.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.logic.request.model.MeiRongYDetail;
import com.app.meiye.library.utils.PhoneUtils;
import com.velmevik.meiye.MeiyeApplication;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.CommentActivity;
import com.velmevik.meiye.activity.FreeProductActivity;
import com.velmevik.meiye.activity.ImageGridActivity;
import com.velmevik.meiye.activity.ListActivity;
import com.velmevik.meiye.activity.LoginActivity;
import com.velmevik.meiye.adapter.MeiRongShiAdapter;

import io.rong.imkit.RongIM;

public class MeiRongYDetailView extends LinearLayout {

    /**
     * A MeiRongShiAdapter.MeiRongShiItem built over this view; its name, image and stars serve as
     * the detail header.
     */
    private MeiRongShiAdapter.MeiRongShiItem headItem;
    private TextView summaryTitle;
    private TextView summary;
    private TextView workTime, contact, info;
    private View zizhi, userComment;
    private Button onlineService, delPhone;
    private ImageView manjian, manzeng, mianfeizengsong;
    private View otherShop;

    public MeiRongY meiRongY;
    /**
     * Null until a detail request succeeds; the call and chat handlers check it before use.
     */
    MeiRongYDetail detail;
    /**
     * Optional; when null, a loaded detail is only shown and not passed on.
     */
    private DetailCallback callback;

    public void setCallback(DetailCallback callback) {
        this.callback = callback;
    }

    public MeiRongYDetailView(Context context) {
        super(context);
        initViews(context);
    }

    public MeiRongYDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MeiRongYDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(final Context context) {
        inflate(context, R.layout.meirongyuan_detail_view, this);
        // Both appointment controls are hidden.
        findViewById(R.id.apoint).setVisibility(View.GONE);
        findViewById(R.id.make_apoint).setVisibility(View.GONE);
        headItem = new MeiRongShiAdapter.MeiRongShiItem(this);
        summaryTitle = (TextView) findViewById(R.id.summary_title);
        summaryTitle.setText("简介");
        summary = (TextView) findViewById(R.id.summary);
        workTime = (TextView) findViewById(R.id.work_time);
        contact = (TextView) findViewById(R.id.contact_phone);
        delPhone = (Button) findViewById(R.id.del_phone);
        onlineService = (Button) findViewById(R.id.online_service);
        zizhi = findViewById(R.id.zizhi);
        userComment = findViewById(R.id.pingjia);
        info = (TextView) findViewById(R.id.info);
        otherShop = findViewById(R.id.other_shop);
        manjian = (ImageView) findViewById(R.id.manjian);
        manzeng = (ImageView) findViewById(R.id.manzeng);
        mianfeizengsong = (ImageView) findViewById(R.id.mianfeizengsong);


        onlineService.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoginActivity.isLogin(context)) {
                    RongIM.getInstance().startPrivateChat(getContext(), detail.telephone,
                            detail.salonName);
                }
            }
        });

        // The three coupon entries differ only in target and extras: this one opens ListActivity
        // with TYPE_MANJIAN and couponOrd 1, the next uses TYPE_MANZENG and 2, and the free-gift
        // one opens FreeProductActivity with type 7 and 3.
        manjian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ListActivity.class);
                i.putExtra("type", ListActivity.TYPE_MANJIAN);
                i.putExtra("salonId", meiRongY.salonId);
                i.putExtra("couponOrd", 1);
                context.startActivity(i);
            }
        });

        manzeng.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ListActivity.class);
                i.putExtra("type", ListActivity.TYPE_MANZENG);
                i.putExtra("salonId", meiRongY.salonId);
                i.putExtra("couponOrd", 2);
                context.startActivity(i);
            }
        });

        mianfeizengsong.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, FreeProductActivity.class);
                i.putExtra("type", 7);
                i.putExtra("salonId", meiRongY.salonId);
                i.putExtra("couponOrd", 3);
                context.startActivity(i);
            }
        });
        // Other branches of the same salon, listed by salonId.
        otherShop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ListActivity.class);
                i.putExtra("type", ListActivity.TYPE_OTHER_SHOP);
                i.putExtra("salonId", meiRongY.salonId);
                context.startActivity(i);
            }
        });

        // Comments for this salon, passed as objId with objType 1.
        userComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CommentActivity.class);
                i.putExtra("objId", meiRongY.salonId);
                i.putExtra("objType", 1);
                context.startActivity(i);
            }
        });

        // Does nothing until the detail has loaded, since the phone number comes from detail.
        delPhone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detail != null) {
                    PhoneUtils.callPhone(getContext(), detail.telephone);
                }
            }
        });

        // Chat starts only once detail has loaded and the user is logged in, using the detail's
        // telephone and salon name for startPrivateChat.
        onlineService.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detail != null && LoginActivity.isLogin(context)) {
                    RongIM.getInstance().startPrivateChat(getContext(), detail.telephone,
                            detail.salonName);
                }
            }
        });

        // Image grid for the salon, keyed by salonId.
        zizhi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ImageGridActivity.class);
                i.putExtra("salonId", meiRongY.salonId);
                getContext().startActivity(i);
            }
        });
    }

    /**
     * A null salon only clears the field: the header, text fields and any earlier detail stay as
     * they were, and no request is made.
     */
    public void setMeiRongY(MeiRongY meiRongY) {
        this.meiRongY = meiRongY;
        if(meiRongY != null){
            // The header is filled from the summary object first, so it shows before the request
            // returns; a success then overwrites the name with detail.salonName.
            headItem.name.setText(meiRongY.salonName);
            headItem.meirongYImage.loadImage(MeiyeApplication.imageLoader, meiRongY.headerImg);
            
            RequestInstance.requestMeiRongYDetail(meiRongY.salonId, new RequestCallBack() {

                @Override
                public void onRequestSuccess(Object result, boolean hasMore) {
                    // The result must be a MeiRongYDetail; it replaces any earlier detail.
                    detail = (MeiRongYDetail) result;

                    headItem.name.setText(detail.salonName);
                    headItem.setStars(detail.score);
                    summary.setText(detail.summary);
                    workTime.setText(detail.businessTime);
                    contact.setText(detail.telephone);
                    info.setText(detail.address);
                    
                    // The callback runs only on success, after the fields are filled, so it sees
                    // the same detail the view shows.
                    if (callback != null) {
                        callback.getDetail(detail);
                    }
                }

                // A failure changes nothing: the header stays as set from meiRongY and detail
                // keeps its earlier value, which is null on a first load.
                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int statusCode, String errMsg,
                        boolean hasMore) {
                	
                }
            });
        }
        
    }
    
    /**
     * Receives the loaded detail once for each successful request made by setMeiRongY.
     */
    public interface DetailCallback {
        void getDetail(MeiRongYDetail detail);
    }
}
