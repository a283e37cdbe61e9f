/*
 * Collects a product review for an order, then uploads its images and submits it. The review is a
 * 1–5 star rating, a text, three on/off checks and a grid of chosen images. The OrderModel from
 * the Intent extra "data" supplies the order and product ids. Image paths come back through
 * onActivityResult, are appended to images and shown through the adapter. On confirm the images
 * are uploaded first, and the review request is sent only from the upload-done callback, with the
 * returned URLs.
 */
package com.velmevik.meiye.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.OrderModel;
import com.app.meiye.library.utils.UploadImageUtils;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.SelectImageAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CommentProductActivity extends BaseActivity {
    EditText editText;
    ImageView[] stars;
    Button confirm;
    TitleBar titleBar;
    GridView gridView;
    BaseAdapter adapter;
    View checkLayout;
    /**
     * These hold the 0 or 1 flags set by the three check buttons.
     */
    int service;
    int zhiliang;
    int miaoshu;
    ImageButton miaoshuCheck;
    ImageButton zhiliangCheck;
    ImageButton serviceCheck;
    private int score;
    private OrderModel orderModel;

    /**
     * Holds the local file paths of the selected images. The SelectImageAdapter is built over this
     * list, so adding a path and calling notifyDataSetChanged updates the grid.
     */
    ArrayList<String> images = new ArrayList<String>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_product_activity);
        orderModel = getIntent().getParcelableExtra("data");
        findViews();
    }

    private View.OnClickListener starListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            score = (Integer) v.getTag();
            setStars(score);
            // Tapping any star also makes the check row visible.
            checkLayout.setVisibility(View.VISIBLE);
        }
    };

    private void findViews() {
        ImageView[] stars = new ImageView[5];
        stars[0] = (ImageView) findViewById(R.id.star1);
        // Each tag equals the star's rating value, from 1 to 5.
        stars[0].setTag(1);
        stars[1] = (ImageView) findViewById(R.id.star2);
        stars[1].setTag(2);
        stars[2] = (ImageView) findViewById(R.id.star3);
        stars[2].setTag(3);
        stars[3] = (ImageView) findViewById(R.id.star4);
        stars[3].setTag(4);
        stars[4] = (ImageView) findViewById(R.id.star5);
        stars[4].setTag(5);
        this.stars = stars;
        for (int i = 0; i < stars.length; i++)
            stars[i].setOnClickListener(starListener);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        editText = (EditText) findViewById(R.id.edit_text);
        gridView = (GridView) findViewById(R.id.image_grid);

        titleBar.setBackEnable(this, true);
        titleBar.setTitle("评价商品");
        titleBar.setRightBtnEnable(false, "", 0, null);

        adapter = new SelectImageAdapter(this, images);
        gridView.setAdapter(adapter);
        checkLayout = findViewById(R.id.check_layout);
        serviceCheck = (ImageButton) findViewById(R.id.service_check);
        miaoshuCheck = (ImageButton) findViewById(R.id.miaoshu_check);
        zhiliangCheck = (ImageButton) findViewById(R.id.zhiliang_check);

        serviceCheck.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                serviceCheck.setSelected(!serviceCheck.isSelected());
                serviceCheck.setImageResource(serviceCheck.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                service = serviceCheck.isSelected() ? 1 : 0;
            }
        });

        zhiliangCheck.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                zhiliangCheck.setSelected(!zhiliangCheck.isSelected());
                zhiliangCheck.setImageResource(zhiliangCheck.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                zhiliang = zhiliangCheck.isSelected() ? 1 : 0;
            }
        });

        miaoshuCheck.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                miaoshuCheck.setSelected(!miaoshuCheck.isSelected());
                miaoshuCheck.setImageResource(miaoshuCheck.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                miaoshu = miaoshuCheck.isSelected() ? 1 : 0;
            }
        });

        confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog stays up through both the upload and the submit, and is dismissed in
                // both request callbacks; the final argument lets the user cancel it.
                final ProgressDialog progressDialog = ProgressDialog.show(CommentProductActivity.this, "请稍等", "正在提交评论...", true, true);
                final UploadImageUtils utils = new UploadImageUtils();
                utils.init();
                // The review request is built only inside getAllUrls, after the uploads report
                // done. The upload helper is torn down there before the request is sent.
                utils.uploadImages(images, 3, 3, new UploadImageUtils.UploadDone() {
                    @Override public void getAllUrls(ArrayList<String> urls) {
                        Log.i("uploadImage", " all task has been excuted & urls is    " + urls.size());
                        utils.destory();
                        // Here the flags are joined with "-", so checking only zhiliang gives
                        // "0-1-0". If no star was tapped, the score is sent as 0.
                        RequestInstance.commitCommand(orderModel.orderId, orderModel.productId, editText.getEditableText().toString(), score,
                                (service + "-" + zhiliang + "-" + miaoshu), urls, new RequestCallBack() {
                                    @Override public void onRequestSuccess(Object response, boolean hasMore) {
                                        progressDialog.dismiss();
                                        // On success the activity closes and the toast is shown
                                        // against it.
                                        finish();
                                        Toast.makeText(CommentProductActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String msg,
                                            boolean hasMore) {
                                        progressDialog.dismiss();
                                        Toast.makeText(CommentProductActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });

            }
        });
    }

    /**
     * Rounds the score half up and selects that many leading stars. For example, score 4 selects
     * indexes 0 to 3 and clears index 4.
     */
    private void setStars(double score) {
        int tem = new BigDecimal("" + score).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        for (int i = 0; i < 5; i++)
            stars[i].setSelected(i <= tem - 1);
    }

    /**
     * For request code 2, a null intent is ignored and a null data URI shows an error toast. The
     * URI is then resolved to a file path in one of two ways and appended to images.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (data == null) return;
            if (data.getData() == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
        }
        Uri uri = data.getData();
        String path = null;
        // A URI with an authority, such as a content URI, is resolved by querying its DATA column
        // through the content resolver.
        if (!TextUtils.isEmpty(uri.getAuthority())) {
            Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (null == cursor) return;
            // Only the first row of the result is read. With no row or no DATA column the path
            // stays null.
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            Log.i("get image --------", "path is " + path);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(this, "未找到图片", Toast.LENGTH_SHORT).show();
                return;
            }

            images.add(path);
            adapter.notifyDataSetChanged();
        } else if (TextUtils.isEmpty(uri.getAuthority()) && uri.toString().startsWith("file://")) {
            path = uri.toString().substring(7);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(this, "未找到图片", Toast.LENGTH_SHORT).show();
                return;
            }

            images.add(path);
            adapter.notifyDataSetChanged();
        }
    }
}
