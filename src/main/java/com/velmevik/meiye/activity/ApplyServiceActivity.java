/*
 * Lets the user pick one of three after-sale kinds and opens AfterSaleActivity for it. Each row
 * forwards this screen's "data" parcelable unchanged and adds a "code" extra: 1 for return and
 * refund, 2 for refund, 3 for exchange. AfterSaleActivity uses that code to set its labels and
 * sends it with the request.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

public class ApplyServiceActivity extends BaseActivity {
	TitleBar titleBar;

	// 退货退款
	SettingItem item1;
	/** 退款 */
	SettingItem item2;
	/** 换货 */
	SettingItem item3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_service_layout1);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		item1 = (SettingItem) findViewById(R.id.tuihuo);
		item2 = (SettingItem) findViewById(R.id.tuikuan);
		item3 = (SettingItem) findViewById(R.id.huanhuo);
		titleBar.setBackEnable(this, true);
		titleBar.setTitle("申请售后");
		titleBar.setRightBtnEnable(false, "", 0, null);
		item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApplyServiceActivity.this,
						AfterSaleActivity.class);
				// The cast selects the Parcelable overload of putExtra, since getParcelableExtra
				// is generic. If no extra came in, null is forwarded and AfterSaleActivity falls
				// back to an empty order.
				intent.putExtra("data", (Parcelable) getIntent().getParcelableExtra("data"));
				intent.putExtra("code", 1);
				startActivity(intent);
			}
		});

		item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApplyServiceActivity.this,
						AfterSaleActivity.class);
				intent.putExtra("data", (Parcelable) getIntent().getParcelableExtra("data"));
				intent.putExtra("code", 2);
				startActivity(intent);
			}
		});
		item3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApplyServiceActivity.this,
						AfterSaleActivity.class);
				intent.putExtra("data", (Parcelable) getIntent().getParcelableExtra("data"));
				intent.putExtra("code", 3);
				// This screen is not finished, so it stays under the after-sale form when that
				// closes.
				startActivity(intent);
			}
		});
	}
}
