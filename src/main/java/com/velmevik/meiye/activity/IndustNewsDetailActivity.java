/*
 * Shows one industry news item, fetched by the id passed in the launching Intent. onCreate sets
 * the layout, looks up the views, sets up the title bar and starts the request, and the success
 * callback fills in the title, time, content and first picture.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.IndustDetail;
import com.app.meiye.library.view.MeiyeImageView;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

/**
 * 资讯详情
 */
public class IndustNewsDetailActivity extends BaseActivity {
    private ImageLoader imageLoader;
    private TextView title, time, content;
    private MeiyeImageView imageView;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indust_detail_activity);
        imageLoader = ImageLoaderFactory.create(this);
        initView();
        initTitleBar();
        // requestData runs after initView because its callback writes straight into the looked-up
        // views.
        requestData();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        title = (TextView) findViewById(R.id.news_title);
        time = (TextView) findViewById(R.id.time);
        content = (TextView) findViewById(R.id.content);
        imageView = (MeiyeImageView) findViewById(R.id.image);
    }

    private void initTitleBar() {
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("资讯详情");
        titleBar.setRightBtnEnable(false, "地图", R.drawable.transpant, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void requestData() {
        // Reads the id put there by IndustNewsActivity; without that extra the request is made
        // with 0.
        int id = getIntent().getIntExtra("id", 0);
        RequestInstance.requestIndustDetail(id, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object result, boolean hasMore) {
                IndustDetail d = (IndustDetail) result;
                title.setText(d.title);
                time.setText(d.createTime);
                // When picUrls is null or empty, the image view is set to GONE so it takes no
                // space. Otherwise only the first entry of getPicUrls() is loaded.
                if (TextUtils.isEmpty(d.picUrls)) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.loadImage(imageLoader, d.getPicUrls().get(0));
                }
                content.setText(d.content);
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String
                    errorMessage, boolean hasMore) {
            }
        });
    }
}
