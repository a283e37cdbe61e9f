/*
 * Offers five service categories. Tapping one opens ServiceActivity in selection mode for that
 * category, and this screen then passes whatever ServiceActivity returns back to its own caller.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

public class SelectServiceActivity extends BaseActivity{
    private SettingItem item1;
    private SettingItem item2;
    private SettingItem item3;
    private SettingItem item4;
    private SettingItem item5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_service_activity);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("选择服务内容");
        titleBar.setRightBtnEnable(false, "", 0, null);

        item1 = (SettingItem) findViewById(R.id.face_care);
        item2 = (SettingItem) findViewById(R.id.body_care);
        item3 = (SettingItem) findViewById(R.id.medic_care);
        item4 = (SettingItem) findViewById(R.id.finger_care);
        item5 = (SettingItem) findViewById(R.id.other_care);

        // One listener serves all five items. The category sent as "data" is the tapped item's
        // title text, and the incoming "salonId" extra, which defaults to 0, is passed on.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = ((SettingItem) view).getTitle();
                Intent intent = new Intent(SelectServiceActivity.this, ServiceActivity.class);
                intent.putExtra("data", name);
                intent.putExtra("forSelect",true);
                intent.putExtra("salonId",getIntent().getIntExtra("salonId",0));
                startActivityForResult(intent, 2);
            }
        };

        item1.setOnClickListener(onClickListener);
        item2.setOnClickListener(onClickListener);
        item3.setOnClickListener(onClickListener);
        item4.setOnClickListener(onClickListener);
        item5.setOnClickListener(onClickListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result is passed straight back and this screen closes, whatever the request code,
        // even a cancel with null data. So backing out of ServiceActivity also leaves this screen.
        setResult(resultCode,data);
        finish();
    }
}
