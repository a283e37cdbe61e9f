/*
 * Extends the library login screen: sets the account field to plain text and the password field to
 * masked text, then handles clicks on the auto-login check, login, forgot-password and register
 * buttons. The login callback only posts a message to UIHandler; handleMessage then acts on it,
 * and on a result with a nonzero userId connects the chat client, opens MainActivity, saves the
 * user (and the password when autoLogin is on) and finishes. isLogin is a static check that opens
 * this screen when the user manager reports that login is needed.
 */
package com.velmevik.meiye.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.activity.ForgetPasswordActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.manager.SPTools;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.User;
import com.velmevik.meiye.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class LoginActivity extends com.app.meiye.library.activity.LoginActivity {
	/**
	 * What codes for UIHandler messages; handleMessage switches on them.
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_FAILED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the input types the base screen set; the password uses the text class with the
		// password variation so the characters stay masked.
		account.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		password.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_view:
			// The choice is saved to preferences immediately, and the check image switches between
			// the check drawable and a transparent color.
			autoLogin = !autoLogin;
			checkImage.setImageResource((autoLogin ? R.drawable.check : R.color.transpant));
			SPTools.update(sp, "autoLogin", autoLogin);
			break;
		case R.id.login:
			Toast.makeText(this, "登录中", Toast.LENGTH_SHORT).show();
			LocalUserManager.shareInstance(LoginActivity.this).requestLogin(account.getInput(), password.getInput(), new RequestCallBack() {

				@Override
				public void onRequestSuccess(Object result, boolean hasMore) {

					// Results go through UIHandler messages instead of touching views here; the
					// success object is later cast to User.
					UIHandler.obtainMessage(LOGIN_SUCCESS, result).sendToTarget();
				}

				@Override
				public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean hasMore) {
					UIHandler.obtainMessage(LOGIN_FAILED, errorMsg).sendToTarget();
				}
			});

			break;
		case R.id.forget_password:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.right_btn:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LOGIN_SUCCESS:
			User user = (User) msg.obj;
			// A userId of 0 counts as no real login, so the message goes only to the base handler.
			if (user.userId == 0) {
				return super.handleMessage(msg);
			}
			Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
			initIM(user);
			new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			// autoLogin is also written to the "LocalUser" preferences, in addition to the sp
			// updated when the check is toggled.
			SPTools.update(SPTools.getSP(this, "LocalUser"), "autoLogin", autoLogin);
			LocalUserManager.shareInstance(this).saveLocalUser(this, user, autoLogin);
			// The password is stored only when auto-login is on.
			if (autoLogin) {
				LocalUserManager.shareInstance(this).savePassword(password.getInput(), this);
			}
			finish();
			break;
		case LOGIN_FAILED:
			Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		// Both message codes, after their own handling, are also passed to the base class handler.
		return super.handleMessage(msg);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back from this screen finishes every activity in BaseActivity.activities as well as this
		// one.
		for (Activity activity : BaseActivity.activities) {
			activity.finish();
		}
	}

	private void initIM(final User user) {
		if (user != null) {
			String token = user.imtoken;
			// Without a token the chat connection and the user info provider are both skipped.
			if (!TextUtils.isEmpty(token)) {
				RongIM.connect(token, new RongIMClient.ConnectCallback() {

					@Override
					public void onTokenIncorrect() {
					}

					@Override
					public void onSuccess(String userId) {
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Toast.makeText(LoginActivity.this, "聊天初始化失败", Toast.LENGTH_SHORT).show();
					}
				});
				RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
					// The logged-in user, matched by telephone, is answered at once; any other id
					// returns null now, and its info is fetched and pushed into the cache when the
					// reply arrives.
					@Override
					public UserInfo getUserInfo(final String userId) {
						UserInfo uInfo = null;
						if (userId.equals(user.telephone)) {
							uInfo = new UserInfo(userId, user.nickName, Uri.parse(RequestUtils.BASE_IAMGE_URL + user.headerImage));
						} else {
							RequestInstance.getIMUserInfo(new RequestCallBack() {

								@Override
								public void onRequestSuccess(Object result, boolean hasMore) {
									RongIM.getInstance().refreshUserInfoCache(
											new UserInfo(userId, ((User) result).nickName, Uri.parse(RequestUtils.BASE_IAMGE_URL
													+ ((User) result).headerImage)));
								}

								@Override
								public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String info,
										boolean hasMore) {
								}
							}, userId);
						}
						return uInfo;
					}
				}, true);
			}
		}

	}

	/**
	 * Returns true when logged in; otherwise it opens the login screen and returns false, so
	 * callers can stop their action.
	 */
	public static boolean isLogin(Context context) {
		if (LocalUserManager.getInstance().needLogin()) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return false;
		}
		return true;
	}
}
