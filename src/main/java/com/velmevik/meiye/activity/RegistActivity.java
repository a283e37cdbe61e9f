/*
 * Runs the phone-number registration form. onClick either requests an SMS code, checks the form
 * and calls registUser, or opens the user agreement. A 30-second resend countdown and the
 * registration outcome are both driven through UIHandler and handled in handleMessage. The
 * registration result arrives on this activity's own RequestCallBack methods, which post messages
 * 1 or 2 instead of touching the UI directly.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.User;
import com.app.meiye.library.utils.PhoneUtils;
import com.app.meiye.library.view.TextAndFieldView;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

import java.util.Locale;

public class RegistActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
        RequestCallBack<User> {
    private static final String TAG = RegistActivity.class.getSimpleName();
    private TitleBar titleBar;
    private TextView sendMessage;
    private TextView userProtocol;
    private Button regist;

    private TextAndFieldView inputTelephone;
    private EditText code;
    private TextAndFieldView inputPassword;
    private TextAndFieldView confirmPassword;
    private TextAndFieldView referId;
    
    /**
     * The code received from the server. It stays null until getValideCode succeeds, and until
     * then the typed code is not compared against anything.
     */
    private String validCode;
    
    /**
     * Seconds left before another code may be sent. The value 30 means idle, and only at 30 does a
     * tap send a new request.
     */
    private int time = 30;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_layout);

        findViews();
        initTitleBar();
        initWeidgets();
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        inputTelephone = (TextAndFieldView) findViewById(R.id.input_telephone);
        inputTelephone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        inputPassword = (TextAndFieldView) findViewById(R.id.input_password);
        inputPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        code = (EditText) findViewById(R.id.text_field);
        sendMessage = (TextView) findViewById(R.id.send_message);
        confirmPassword = (TextAndFieldView) findViewById(R.id.confirm_password);
        confirmPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        referId = (TextAndFieldView) findViewById(R.id.input_referer);
        userProtocol = (TextView) findViewById(R.id.user_protocol);
        regist = (Button) findViewById(R.id.regist);
    }

    private void initWeidgets() {
        sendMessage.setOnClickListener(this);
        regist.setOnClickListener(this);
        SpannableString s = new SpannableString("注册即同意指有美用户协议");
        s.setSpan(new ForegroundColorSpan(R.color.black), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userProtocol.setText(s);
        userProtocol.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("注册");
        titleBar.setRightBtnEnable(false, "注册", R.drawable.transpant, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_message) {
            // While a countdown is running, time is below 30, so repeated taps are ignored.
            if (time == 30) {
                if (TextUtils.isEmpty(inputTelephone.getInput())) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else if (!PhoneUtils.isMobileNO(inputTelephone.getInput())) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    LocalUserManager.shareInstance(this).getValideCode(inputTelephone.getInput(), new RequestCallBack<String>() {
                        
                        @Override
                        public void onRequestSuccess(Object response, boolean hasMore) {
                            RegistActivity.this.validCode = (String) response;
                            Log.i(TAG, "valid code received");
                        }
                        
                        @Override
                        public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String message, boolean hasMore) {
                            Log.w(TAG, "获取验证码失败 code is " + errorType + " message is " + message);
                            Toast.makeText(RegistActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                            time = 30;
                        }
                    });
                    // The countdown starts right away, without waiting for the code request to
                    // finish. The first tick follows one second later.
                    sendMessage.setText(String.format(Locale.getDefault(), "%ds后重新发送", time));
                    UIHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        } else if (id == R.id.user_protocol) {
            Intent intent = new Intent(this, UserProtocalActivity.class);
            startActivity(intent);
        } else if (id == R.id.regist) {
            if (TextUtils.isEmpty(inputTelephone.getInput())) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            // Checks run in order and each one overwrites message, so the last failing check is
            // the one shown. Empty phone and bad password length return at once. For example, a
            // password of "abc" with a wrong code shows only the length notice.
            String message = "";
            if (TextUtils.isEmpty(code.getEditableText().toString())) {
                message = "请输入验证码";
            } 
            if (!TextUtils.isEmpty(validCode) && !TextUtils.equals(validCode, code.getEditableText().toString())) {
                message = "验证码错误";
            }
            // The two password fields are compared with case ignored.
            if (inputPassword.getInput().isEmpty()
                    || !inputPassword.getInput().equalsIgnoreCase(confirmPassword.getInput())) {

                message = "密码不一致";
            }
            String passwd = inputPassword.getInput();
            if (passwd.length() < 6 || passwd.length() > 20) {
                Toast.makeText(this, "密码长度为6-20位", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                // The result comes back to this activity's onRequestSuccess or onRequestFailed.
                LocalUserManager.shareInstance(this).registUser(inputTelephone.getInput(), inputPassword.getInput(), referId.getInput(), code.getEditableText().toString(), this);
            }

        }
    }

    @Override
    public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String message, boolean hasMore) {
        // The server message becomes the message object, so case 2 can show it as the toast text.
        UIHandler.obtainMessage(2, message).sendToTarget();
    }

    @Override
    public <T> void onRequestSuccess(T model, boolean hasMore) {
        UIHandler.obtainMessage(1, model).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Each tick lowers time by one and schedules the next tick a second later. Starting
            // from 30, the label counts down through 29 to 0, and the following tick resets time
            // to 30 and restores the send label.
            case 0:{
                if (time > 0) { 
                    time--;
                    sendMessage.setText(String.format(Locale.getDefault(), "%ds后重新发送", time));
                    UIHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    time = 30;
                    sendMessage.setText("发送验证码");
                }
                break;
            }
            case 1: {
                Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
            case 2: {
                Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
        }
        // Returning false lets the handler's own handleMessage run after this one.
        return false;
    }

}
