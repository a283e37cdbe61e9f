/*
 * Collects the current password and the new one twice, checks them locally, and sends a change
 * request only when every check passes. On success, the new password replaces the "psw" entry in
 * the "LocalUser" preferences and the screen closes. On failure, the server's message is shown and
 * the form stays open.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.SPTools;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

public class ChangePasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chage_password_activity);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        originPassword = (EditText) findViewById(R.id.origin_password);
        inputPassword = (EditText) findViewById(R.id.input_password);
        inputPasswordAgain = (EditText) findViewById(R.id.input_password_again);
        confirm = (Button) findViewById(R.id.confirm);

        titleBar.setBackEnable(this, true);
        titleBar.setTitle("修改密码");
        titleBar.setRightBtnEnable(false, "", 0, null);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check overwrites msg, so only the last failing rule is reported. For
                // example, an empty current password with new password "abc" typed twice shows the
                // length message, not the missing-password one. The request is sent only when msg
                // stays null.
                String msg = null;
                final String origin = originPassword.getEditableText().toString();
                if (TextUtils.isEmpty(origin)) {
                    msg = "请输入原密码";
                }
                final String psw = inputPassword.getEditableText().toString();
                String pswAgain = inputPasswordAgain.getEditableText().toString();
                if (!TextUtils.equals(psw, pswAgain)) {
                    msg = "两次密码不一致";
                }
                // Length is 6 to 20 characters inclusive. The message names allowed character
                // kinds, but only the length is checked.
                if (psw.length() < 6 || psw.length() > 20) {
                    msg = "密码格式为6-20位英文字母，数字或符号";
                }
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // 修改密码
                    RequestInstance.changePassword(1, origin, psw, new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(Object responseData, boolean hasMore) {
                            Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                            // Keeps the locally stored password equal to the one the server now
                            // accepts.
                            SPTools.update(SPTools.getSP(ChangePasswordActivity.this, "LocalUser"), "psw", psw);
                            finish();
                        }

                        @Override
                        public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMessage, boolean hasMore) {
                            // Nothing local is changed on failure, so the user can correct the
                            // input and retry.
                            Toast.makeText(ChangePasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    EditText originPassword;
    EditText inputPassword;
    EditText inputPasswordAgain;
    Button confirm;
    TitleBar titleBar;
}
