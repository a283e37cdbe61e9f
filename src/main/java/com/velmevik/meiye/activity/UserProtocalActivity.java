/*
 * Inflates the agreement layout and sets up its title bar with a back action, the agreement title
 * and no right button.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

/**
 * Shows the user agreement; the text is R.string.user_agreement, set in the layout.
 */
public class UserProtocalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocal);
        // The title bar comes from the layout, so this lookup only works after setContentView.
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("用户协议");
        titleBar.setRightBtnEnable(false, "", 0, null);
    }
}
