/*
 * Login screen that binds the account and password fields, a check toggle, a login button and a
 * forgot-password link, and reads saved login state in onCreate. Clicks from those views and from
 * the title bar's right button all go to onClick, which dispatches by view id; the link opens
 * ForgetPasswordActivity.
 */
package com.app.meiye.library.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.meiye.library.R;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.manager.SPTools;
import com.app.meiye.library.view.TextAndFieldView;
import com.app.meiye.library.view.TitleBar;

public  class LoginActivity extends BaseActivity implements android.view.View.OnClickListener{
	public TitleBar titleBar;
	public TextAndFieldView account;
	public TextAndFieldView password;
	public TextView forgetPassword;
	public Button  login;
	public View check;
	public ImageView checkImage;
	public boolean  autoLogin;
	public SharedPreferences  sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		findViews();
		initTitleBar();
		initWeidgets();
		// Read after the layout and widgets are set up, so nothing in findViews or initWeidgets
		// may depend on sp or autoLogin.
		sp=SPTools.getSP(this, "LocalUser");
		autoLogin=	LocalUserManager.shareInstance(this).isAuthLogin(this);
	}
	private void findViews(){
		titleBar=(TitleBar) findViewById(R.id.title_bar);
		account=(TextAndFieldView) findViewById(R.id.user_account);
		password=(TextAndFieldView) findViewById(R.id.user_password);
		check=findViewById(R.id.check_view);
		checkImage=(ImageView) findViewById(R.id.check_image);
		forgetPassword=(TextView) findViewById(R.id.forget_password);
		login=(Button) findViewById(R.id.login);
	}
	private void initTitleBar(){
		// Back is disabled on the login screen, while the right button shows a register label and
		// reports its clicks to this activity.
		titleBar.setBackEnable(this, false);
		titleBar.setTitle("登录");
		titleBar.setRightBtnEnable(true, "注册", R.drawable.transpant, this);
	}
	private void initWeidgets() {
		checkImage.setImageResource(R.color.transpant);
		check.setOnClickListener(this);
		login.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
		SpannableString string=new SpannableString("忘记密码?");
		UnderlineSpan underlineSpan=new UnderlineSpan();
		ForegroundColorSpan  foregroundSpan=new ForegroundColorSpan(getResources().getColor(R.color.base_purple_color));
		// Both spans cover the whole text from 0 to its length; EXCLUSIVE_EXCLUSIVE means
		// characters later inserted at either end are not styled.
		string.setSpan(underlineSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(foregroundSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		forgetPassword.setText(string);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Only the forgot-password id is matched here; clicks on the other registered views reach
		// this method and return without action.
		if(id==R.id.forget_password){
			startActivity(new Intent(this,ForgetPasswordActivity.class));
		}
	}
	
}
