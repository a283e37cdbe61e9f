/*
 * Shows the customer reviews of one object: the CommentView in the layout receives an object id
 * and type taken from the launching Intent. initViews must run before setParams, since commentView
 * is null until then.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.CommentView;

/**
 * @FileName : CommentActivity.java
 * @Description : 顾客评价Activity
 */
public class CommentActivity extends BaseActivity {

    private TitleBar titleBar;
    private CommentView commentView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity_layout);
        initViews();
        initTitleBar();
        Intent intent = getIntent();
        // If the extras are missing, the id falls back to 0 and the type to 1.
        commentView.setParams(intent.getIntExtra("objId", 0), intent.getIntExtra("objType", 1));
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        commentView = (CommentView) findViewById(R.id.comment_view);
    }

    private void initTitleBar() {
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("顾客评价");
        // The right button is disabled, and its click listener does nothing.
        titleBar.setRightBtnEnable(false, "地图", R.drawable.transpant, new View.OnClickListener() {
            @Override public void onClick(View view) {

            }
        });
    }
}
