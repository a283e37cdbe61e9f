/*
 * Collects an after-sale request for one order and submits it. The request kind arrives as the
 * "code" extra and the order as the "data" parcelable, and setViews fills the labels from both and
 * wires the reason picker and the submit button. Image paths come back through onActivityResult
 * into images. On submit those images are uploaded first, and the returned URLs go with the
 * reason, amount and typed description into one applyService call, which closes the screen on
 * success.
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
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.OrderModel;
import com.app.meiye.library.utils.UploadImageUtils;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.SelectImageAdapter;
import com.velmevik.meiye.view.SelectValuePop;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AfterSaleActivity extends BaseActivity implements
		SelectValuePop.ReasonSelected {
	TitleBar titleBar;
	SettingItem item1;
	SettingItem item2;
	SettingItem item3;
	Button confirm;
	GridView gridView;
	BaseAdapter adapter;
	TextView contentTitle;
	/** 内容 */
	EditText editText;
	/**
	 * Choices shown in SelectValuePop; the picked one comes back through selectReason and becomes
	 * item2's text, which is what gets submitted as the reason.
	 */
	private String[] reasons = new String[] { "与描述不符", "商品有瑕疵", "气味不好闻",
			"质量有问题", "包装有破损", "物流不给力" };
	/**
	 * Local paths of the chosen images, handed to SelectImageAdapter; each append in
	 * onActivityResult is followed by notifyDataSetChanged so the grid shows it.
	 */
	ArrayList<String> images = new ArrayList<String>();
	/**
	 * Request kind sent to applyService: 1 is return and refund, 2 is refund only, 3 is exchange,
	 * matching the labels set in setViews.
	 */
	private int code = 1;
	/**
	 * Formats the order total with two decimals, so a total of 12.5 shows as "￥ 12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	private OrderModel orderModel;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_service_layout2);
		orderModel =  getIntent().getParcelableExtra("data");
		// Falls back to an empty order so setViews and the submit callback can read its fields
		// without a null check.
		if(orderModel == null){
			orderModel = new OrderModel();
		}
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		item1 = (SettingItem) findViewById(R.id.item1);
		item2 = (SettingItem) findViewById(R.id.reason);
		item3 = (SettingItem) findViewById(R.id.price);

		titleBar.setBackEnable(this, true);
		titleBar.setTitle("申请售后");
		titleBar.setRightBtnEnable(false, "", 0, null);
		confirm = (Button) findViewById(R.id.confirm);
		gridView = (GridView) findViewById(R.id.image_grid);
		adapter = new SelectImageAdapter(this, images);
		gridView.setAdapter(adapter);
		contentTitle = (TextView)findViewById(R.id.shuoming);
		editText = (EditText) findViewById(R.id.service_content);
		// Runs last because it writes into the views looked up above.
		setViews();
	}

	private void setViews() {
		// A missing extra means return and refund. A value outside 1 to 3 matches no case, so
		// item1 keeps its layout text.
		code = getIntent().getIntExtra("code", 1);
		switch (code) {
		case 1:
			item1.setContent("退货退款");
			item3.setContent("￥ " + df.format(orderModel.totalPrice));
			item3.setContentTextColor(R.color.base_purple_color);
			break;
		case 2:
			item1.setContent("退款");
			item3.setContent("￥ " + df.format(orderModel.totalPrice));
			item3.setContentTextColor(R.color.base_purple_color);
			break;
		case 3:
			item1.setContent("换货");
			// An exchange has no reason or refund amount, so both rows are hidden; item2's content
			// is still read and sent at submission.
			item2.setVisibility(View.GONE);
			item3.setVisibility(View.GONE);
			break;
		}
		item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SelectValuePop(AfterSaleActivity.this,
						AfterSaleActivity.this, reasons).showAtLocation(
						(View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelable progress dialog; it is dismissed in both request callbacks.
				final ProgressDialog progressDialog = ProgressDialog.show(
						AfterSaleActivity.this, "请稍等", "正在提交...", true, true);
				final UploadImageUtils uploadImageUtils = new UploadImageUtils();
				uploadImageUtils.init();
				// Images are uploaded before the request is sent, because the request carries
				// their URLs.
				uploadImageUtils.uploadImages(images, 3, 3,
						new UploadImageUtils.UploadDone() {

							@Override
							public void getAllUrls(ArrayList<String> urls) {
								Log.i("uploadImage", " all task has been excuted & urls is    "+urls.size());
								// The uploader is released once all URLs are in, before the
								// request starts.
								uploadImageUtils.destory();
								RequestInstance.applyService(orderModel.orderId, code,
										item2.getContent(), orderModel.totalPrice, editText
												.getEditableText().toString(),
										urls, new RequestCallBack() {

											@Override
											public void onRequestSuccess(
													Object data, boolean hasMore) {
												progressDialog.dismiss();
												Toast.makeText(
														AfterSaleActivity.this,
														"提交成功", Toast.LENGTH_SHORT)
														.show();
												AfterSaleActivity.this.finish();
											}

											@Override
											public void onRequestFailed(
													RequestUtils.ErrorType errorType,
													int code, String errorMsg,
													boolean hasMore) {
												// On failure the screen stays open with all input
												// kept, so the user can submit again.
												progressDialog.dismiss();
												Toast.makeText(
														AfterSaleActivity.this,
														"提交失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
							}
						});

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the image pick; a result with no data returns silently, and one with
		// data but no URI reports an error.
		if (requestCode == 2) {

			// data里面返回选择的文件路径
			if (data == null) {
				return;
			}
			if(data.getData() ==null){
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}
		Uri uri = data.getData();
		String path = "";
		// A URI with an authority is a content URI, resolved to a file path through the media
		// store's DATA column.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (null == cursor) {
				return;
			}
			// A single row is expected, so only the first one is read. With no row or no DATA
			// column the path stays empty.
			if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
				path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			Log.i("get image --------", "path is " + path);
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(this, "未找到图片", Toast.LENGTH_SHORT).show();
				return;
			}
			images.add(path);
			adapter.notifyDataSetChanged();
		} else if (TextUtils.isEmpty(uri.getAuthority())
				&& uri.toString().startsWith("file://")) {
			path = uri.toString().substring(7);
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(this, "未找到图片", Toast.LENGTH_SHORT).show();
				return;
			}
			images.add(path);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void selectReason(int index, String reason) {
		item2.setContent(reason);
	}

}
