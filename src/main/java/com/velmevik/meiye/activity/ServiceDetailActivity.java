/*
 * Loads one service by the "serviceId" intent extra, fills the detail screen and offers follow,
 * share, appointment and purchase actions. onCreate binds views, sets up the title bar and then
 * fires requestData. The response replaces the detail field, which the appointment and buy buttons
 * read when tapped and which the follow toggle flips after each successful request. Until a
 * response arrives, detail has serviceId 0, so appointment and purchase do nothing. Those two
 * actions and following each send a user who needs to log in to LoginActivity first.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.ServiceDetail;
import com.app.meiye.library.utils.AddConcernUtils;
import com.app.meiye.library.utils.ShareUtil;
import com.app.meiye.library.view.MeiyeImageView;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

public class ServiceDetailActivity extends BaseActivity {

    /**
     * Created in onCreate before requestData, because the response handler passes it to
     * headerImage.
     */
    private ImageLoader imageLoader;
    private TextView name;
    private TextView price;
    private TextView attention;
    private TextView butNow;
    private TextView makeAppoint;
    private TextView serviceTime;
    private TextView summary;
    private TextView content;
    private TextView about;
    private MeiyeImageView headerImage;
    /**
     * Starts as an empty instance, so the follow toggle has an object to use before the response
     * replaces it. The buttons act only once it has (a loaded service has a non-zero id).
     */
    private ServiceDetail detail = new ServiceDetail();

    TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_detail_activity);
        imageLoader = ImageLoaderFactory.create(this);
        initView();
        initTitleBar();
        requestData();

    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        headerImage = (MeiyeImageView) findViewById(R.id.big_image);
        name = (TextView) findViewById(R.id.service_name);
        price = (TextView) findViewById(R.id.price);
        serviceTime = (TextView) findViewById(R.id.service_time);
        summary = (TextView) findViewById(R.id.summary);
        content = (TextView) findViewById(R.id.service_content);
        about = (TextView) findViewById(R.id.service_about);
        attention = (TextView) findViewById(R.id.attention);

        makeAppoint = (TextView) findViewById(R.id.make_apoint);
        butNow = (TextView) findViewById(R.id.buy_now);

        makeAppoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before the detail has loaded; after the login check, the whole
                // detail object goes to MainActivity as the "data" extra.
                if (detail.serviceId == 0) return;
                if (LocalUserManager.getInstance().needLogin()) {
                    Intent intent = new Intent(ServiceDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ServiceDetailActivity.this, MainActivity.class);
                    intent.putExtra("data", detail);
                    // These flags bring the task back to an existing MainActivity and finish the
                    // activities above it, instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        butNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard and login check as for appointments; a logged-in user goes on to
                // BuyServiceActivity with the loaded detail.
                if (detail.serviceId == 0) return;
                if (LocalUserManager.getInstance().needLogin()) {
                    Intent intent = new Intent(ServiceDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ServiceDetailActivity.this, BuyServiceActivity.class);
                    intent.putExtra("data", detail);
                    startActivity(intent);
                }
            }
        });
    }

    private void initTitleBar() {
        // Back only finishes this screen.
        titleBar.setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("服务详情");
        // Hides the right-hand text button; the like and share buttons below are enabled instead.
        titleBar.setRightBtnEnable(false, "", 0, null);
        titleBar.setLikeBtnEnable(true, R.drawable.heart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following needs a logged-in user; otherwise LoginActivity opens and no request
                // is sent.
                if (LocalUserManager.getInstance().needLogin()) {
                    Intent intent = new Intent(ServiceDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    AddConcernUtils addConcernUtils = new AddConcernUtils(ServiceDetailActivity.this);
                    // The first argument is true when the service is already followed (isConcern
                    // == 1), so each tap asks for the opposite state. The id comes from the intent
                    // rather than from detail, so it is set even before the response arrives.
                    addConcernUtils.addConcern(detail.isConcern == 1,
                            getIntent().getIntExtra("serviceId", 0), 5, new RequestCallBack() {
                                @Override
                                public void onRequestSuccess(Object response, boolean hasMore) {
                                    // The local flag is flipped only after the server confirms, so
                                    // the icon and toast match the new state; for example,
                                    // isConcern 1 becomes 0 and the plain heart icon returns.
                                    if (detail.isConcern == 1) {
                                        detail.isConcern = 0;
                                    } else {
                                        detail.isConcern = 1;
                                    }
                                    Log.i("concern", "log result " + titleBar.getLike().isSelected());
                                    titleBar.getLike().setImageResource(detail.isConcern == 1 ?
                                            R.drawable.heart_c : R.drawable.heart);
                                    Toast.makeText(ServiceDetailActivity.this,
                                            detail.isConcern == 1 ? "关注成功" : "取消关注成功", Toast.LENGTH_SHORT).show();
                                }

                                // On failure nothing changes: isConcern and the icon keep their
                                // previous state.
                                @Override
                                public void onRequestFailed(RequestUtils.ErrorType errorType, int errorno, String errorMsg, boolean hasMore) {

                                }
                            });
                }
            }
        });

        titleBar.setShareBtnEnable(true, R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares with fixed arguments; nothing from the loaded detail is passed.
                ShareUtil.shareToWeiXin(ServiceDetailActivity.this, "title", "内容", "img", "url", 2);
            }
        });
    }

    private void requestData() {
        // A missing extra gives 0, which is still sent in the request.
        int serviceId = getIntent().getIntExtra("serviceId", 0);
        RequestInstance.requestServiceDetail(serviceId, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object response, boolean hasMore) {
                // Replacing detail here enables the appointment and buy buttons and sets the
                // follow state that the like button reads.
                detail = (ServiceDetail) response;
                // The like icon reflects the server's follow state as soon as the data loads.
                titleBar.getLike().setImageResource(detail.isConcern == 1 ? R.drawable.heart_c : R.drawable.heart);
                headerImage.loadImage(imageLoader, detail.headerImg);
                name.setText(detail.servName);
                price.setText("￥ " + detail.price);
                // A price of 0 or less hides the price line, so such services show no figure.
                price.setVisibility(detail.price > 0 ? View.VISIBLE : View.GONE);
                serviceTime.setText(detail.servLong);
                summary.setText(detail.summary);
                content.setText(detail.content);
                about.setText(detail.personFor);
                attention.setText(detail.attentions);
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorno, String errorMsg, boolean hasMore) {
                // On failure detail stays the empty instance, so appointment and purchase remain
                // inert.
                Toast.makeText(ServiceDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
