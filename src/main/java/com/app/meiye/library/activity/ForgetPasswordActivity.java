/*
 * Password reset screen: the user requests an SMS code for a phone number, enters that code and a
 * new password twice, then submits. Sending the code starts a countdown driven by delayed messages
 * to UIHandler. Reset results are also posted to UIHandler, so handleMessage shows the outcome.
 * The code returned by the server is kept in validCode and compared locally before the reset
 * request is sent.
 */
package com.app.meiye.library.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.R;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.view.TextAndFieldView;
import com.app.meiye.library.view.TitleBar;

import java.util.Locale;

public class ForgetPasswordActivity extends BaseActivity implements Handler.Callback, View.OnClickListener{	
	private static  final String TAG=ForgetPasswordActivity.class.getSimpleName();
	private TitleBar  titleBar;
	private EditText  inputTelephone;
	private TextAndFieldView inputPassword;
	private TextAndFieldView code;
	private TextView sendMessage;
	private TextAndFieldView confirmPassword;
	private Button ok;
	private String validCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.forget_password_layout);
		findViews();
		initTitleBar();
		initWeidgets();
	}
	private void findViews(){		
		titleBar=(TitleBar) findViewById(R.id.title_bar);
		inputTelephone=(EditText) findViewById(R.id.input_telephone);
		inputTelephone.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputPassword=(TextAndFieldView) findViewById(R.id.input_password);
		inputPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		code=(TextAndFieldView) findViewById(R.id.input_valid);
		sendMessage=(TextView) findViewById(R.id.send_message);
		confirmPassword=(TextAndFieldView) findViewById(R.id.confirm_password);
		confirmPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ok=(Button) findViewById(R.id.confirm);		
	}
	
	private void initWeidgets() {
		sendMessage.setOnClickListener(this);
		ok.setOnClickListener(this);
	}
	private void initTitleBar() {
		titleBar.setBackEnable(this, true);
		titleBar.setTitle("找回密码");
		titleBar.setRightBtnEnable(false, "", R.drawable.transpant, null);			
	}
	/**
	 * Seconds left before another code may be sent; 30 means idle, and any other value makes the
	 * send click return early until the countdown resets it.
	 */
	private int time=30;
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.send_message){
			// ignore clicks while the resend countdown is running
			if(time!=30) return;
			if(TextUtils.isEmpty(inputTelephone.getText())){
				Toast.makeText(this, "请输入手机号码",Toast.LENGTH_SHORT).show();
			}else{
				// The returned code is kept for the local comparison in the confirm branch; until
				// it arrives validCode stays null, so a typed code does not match.
				LocalUserManager.shareInstance(this).getValideCode(inputTelephone.getText().toString(),new RequestCallBack<String>() {
					@Override
					public void onRequestSuccess(Object response, boolean hasMore) {
						validCode=(String) response;
						Log.i(TAG, "valid code received");
					}
					
					@Override
					public void onRequestFailed(RequestUtils.ErrorType errorType, int code,
							String errorMsg, boolean hasMore) {
						Log.w(TAG, "获取验证码失败 code is "+errorType+" message is "+errorMsg);
					}
				});
				// The countdown starts right after the request is issued, whether or not it later
				// succeeds; the first tick arrives one second later.
				sendMessage.setText(String.format(Locale.getDefault(), "%ds后重新发送",time));
				UIHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}else if(id==R.id.confirm){
			if(TextUtils.isEmpty(inputTelephone.getText())){
				Toast.makeText(this, "请输入手机号码",Toast.LENGTH_SHORT).show();
				return ;
			}
			// The checks below run in order and each overwrites message, so only the last failing
			// one is shown: an empty code with mismatched passwords shows just the password
			// message.
			String message="";
			if(TextUtils.isEmpty(code.getInput())){
				message="请输入验证码";
			}
			if(!TextUtils.equals(validCode, code.getInput())){
				message="验证码错误";
			}
			if(inputPassword.getInput().isEmpty()||(!inputPassword.getInput().equals(confirmPassword.getInput()))){
				message="密码不一致";
			}
			if(!TextUtils.isEmpty(message)){
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}else{
				LocalUserManager.shareInstance(this).resetPassword(inputTelephone.getText().toString(), inputPassword.getInput(), code.getInput(), new RequestCallBack() {
					
					@Override
					public void onRequestSuccess(Object response, boolean hasMore) {						
						// Results go through UIHandler as what 1 (success, carrying the response)
						// or 2 (failure), so the toasts and finish happen in handleMessage.
						UIHandler.obtainMessage(1,response).sendToTarget();			
					
					}
					
					@Override
					public void onRequestFailed(RequestUtils.ErrorType errorType, int code,
							String errorMsg, boolean hasMore) {
						UIHandler.obtainMessage(2).sendToTarget();						
					}
				});
			}
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Each tick lowers time by one and reschedules itself: from 30 the label counts 29
			// down to 0 over 30 seconds, and the next tick restores 30 and the send label,
			// allowing another send.
			if(time>0){
				time--;
				sendMessage.setText(String.format(Locale.getDefault(), "%ds后重新发送",time));
				UIHandler.sendEmptyMessageDelayed(0, 1000);
			}else{
				time=30;
				sendMessage.setText("发送验证码");
			}
			break;
		case 1:
			Toast.makeText(this, "密码修改成功",Toast.LENGTH_SHORT).show();			
			finish();
			break;
		case 2:
			Toast.makeText(this, "密码修改失败，请重试",Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}
}
