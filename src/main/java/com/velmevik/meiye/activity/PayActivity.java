/*
 * Lets the user pick a payment channel and pays a bill through the BeeCloud SDK. onCreate reads
 * the PayParams parcel from the "params" extra, shows its fee converted from cents to yuan, and
 * preselects Alipay. The four check images behave as a radio group that sets payType. The confirm
 * button copies payType and the bill number into the params and starts an asynchronous payment.
 * done receives the outcome and moves to the UI thread, where success alone sets result code 1 and
 * closes the screen.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.Model.PayParams;
import com.velmevik.meiye.R;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PayActivity extends BaseActivity implements OnClickListener,
		BCCallback {

	private Button confirmpay;
	private ImageView checkyue;
	private ImageView checkunionpay;
	private ImageView checkwechat;
	private ImageView checkalipay;

	private TextView totalprice;
	private PayParams payParam;
	/**
	 * Starts as ALI_APP to match the preselected Alipay image and changes only when another check
	 * image is tapped.
	 */
	private BCReqParams.BCChannelTypes payType;

	private TitleBar titlebar;
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);
		confirmpay = (Button) findViewById(R.id.confirm_pay);
		checkyue = (ImageView) findViewById(R.id.check_yue);
		checkunionpay = (ImageView) findViewById(R.id.check_unionpay);
		checkwechat = (ImageView) findViewById(R.id.check_wechat);
		checkalipay = (ImageView) findViewById(R.id.check_alipay);
		totalprice = (TextView) findViewById(R.id.total_price);
		titlebar = (TitleBar) findViewById(R.id.title_bar);
		checkunionpay.setOnClickListener(this);
		checkalipay.setOnClickListener(this);
		checkwechat.setOnClickListener(this);
		checkyue.setOnClickListener(this);
		confirmpay.setOnClickListener(this);
		titlebar.setBackEnable(this, true);
		titlebar.setTitle("在线支付");
		payParam = getIntent().getParcelableExtra("params");
		if (payParam.billTotalFee < 1) {
			finish();
		}
		// billTotalFee is in cents; for example, 1999 is shown as "￥ 19.99".
		totalprice.setText("￥ " + df.format(payParam.billTotalFee / 100d));
		payType = BCReqParams.BCChannelTypes.ALI_APP;
		BCPay.initWechatPay(this, "WECHAT_APP_ID");
	}

	public void onClick(View v) {
		// This guard runs before any branch, so with a zero fee even choosing a channel is
		// blocked.
		if (payParam.billTotalFee <= 0) {
			Toast.makeText(this, "无需付款", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each branch marks the tapped image as checked and the other three as unchecked, so
		// exactly one channel appears selected.
		if (v == checkalipay) {
			checkalipay.setImageResource(R.drawable.check_round_c);
			checkunionpay.setImageResource(R.drawable.check_round);
			checkwechat.setImageResource(R.drawable.check_round);
			checkyue.setImageResource(R.drawable.check_round);
			payType = BCReqParams.BCChannelTypes.ALI_APP;
		} else if (v == checkwechat) {
			checkwechat.setImageResource(R.drawable.check_round_c);
			checkunionpay.setImageResource(R.drawable.check_round);
			checkalipay.setImageResource(R.drawable.check_round);
			checkyue.setImageResource(R.drawable.check_round);
			payType = BCReqParams.BCChannelTypes.WX_APP;
		} else if (v == checkunionpay) {
			checkunionpay.setImageResource(R.drawable.check_round_c);
			checkwechat.setImageResource(R.drawable.check_round);
			checkalipay.setImageResource(R.drawable.check_round);
			checkyue.setImageResource(R.drawable.check_round);
			payType = BCReqParams.BCChannelTypes.UN_APP;
		} else if (v == checkyue) {
			checkyue.setImageResource(R.drawable.check_round_c);
			checkunionpay.setImageResource(R.drawable.check_round);
			checkalipay.setImageResource(R.drawable.check_round);
			checkwechat.setImageResource(R.drawable.check_round);
			payType = BCReqParams.BCChannelTypes.BD;
		} else if (v == confirmpay) {
			payParam.channelType = payType;
			HashMap<String, String> optional = new HashMap<String, String>();
			// The bill number is also sent as the optional "orderID" entry alongside billNum.
			optional.put("orderID", payParam.billNum);
			payParam.optional = optional;
			BCPay.getInstance(this).reqPaymentAsync(payParam, this);
		}
	}

	@Override
	public void done(BCResult bcResult) {
		final BCPayResult bcPayResult = (BCPayResult) bcResult;
		// The toasts and finish are posted to the UI thread because the SDK callback is not
		// assumed to run on it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only "SUCCESS" closes the screen. "CANCEL" and "FAIL" keep it open so the user
				// can retry, and any other result string is ignored.
				switch (bcPayResult.getResult()) {
				case "SUCCESS":
					Toast.makeText(PayActivity.this, "用户支付成功" , Toast.LENGTH_LONG).show();
					setResult(1);
					finish();
					break;
				case "CANCEL":
					Toast.makeText(PayActivity.this, "用户取消支付" , Toast.LENGTH_LONG).show();
					break;
				case "FAIL":
					Toast.makeText(PayActivity.this, "支付失败" + ", 原因: " + bcPayResult.getErrMsg() + 
							", " + bcPayResult.getDetailInfo(), Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
	}
}
