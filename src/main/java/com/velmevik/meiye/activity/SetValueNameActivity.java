/*
 * Edits one text value of the current user, chosen by the "type" extra: 0 sets the nickname and
 * any other value sets the referrer. onCreate adapts the shared layout's labels, then installs a
 * confirm button that validates the input and sends it through RequestInstance. On success the
 * value is written into both the local user and the user profile held by LocalUserManager, and the
 * screen finishes. On failure the server's message is shown and the screen stays open.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

public class SetValueNameActivity extends BaseActivity {
    EditText content;
    TextView contentTitle;
    TextView tips;
    TitleBar titleBar;
    int type;//0=昵称 1=推荐人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_nickname_activity);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        content = (EditText) findViewById(R.id.content);
        contentTitle = (TextView) findViewById(R.id.content_title);
        tips = (TextView) findViewById(R.id.tips);
        type = getIntent().getIntExtra("type", 0);
        // Only exactly 1 swaps the hint, label and tips; other non-zero types still get the
        // referrer title and the confirm logic below.
        if (type == 1) {
            content.setHint("请输入推荐人ID");
            contentTitle.setText("推荐人");
            tips.setText("一旦关联后将无法修改");
        }

        titleBar.setBackEnable(this, true);
        titleBar.setTitle(type == 0 ? "昵称" : "推荐人");
        if (type == 0) {
            titleBar.setRightBtnEnable(true, "确定", R.color.transpant, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Final so that the success callback stores the same text that was sent.
                    final String newNickName = content.getEditableText().toString();
                    // Only an empty entry is rejected; whitespace is sent as typed.
                    if (TextUtils.isEmpty(newNickName)) {
                        Toast.makeText(SetValueNameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    RequestInstance.setNickName(newNickName, new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(Object response, boolean hasMore) {
                            // success
                            Toast.makeText(SetValueNameActivity.this, "昵称设置成功", Toast.LENGTH_SHORT).show();
                            // Both cached copies are updated, so screens reading either the local
                            // user or the profile show the new name without reloading.
                            LocalUserManager.getInstance().getLocalUser().nickName = newNickName;
                            LocalUserManager.getInstance().getUserProfile().nickName = newNickName;
                            finish();
                        }

                        @Override
                        public void onRequestFailed(RequestUtils.ErrorType errorType, int errorno, String errorMsg, boolean hasMore) {
                            Toast.makeText(SetValueNameActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            titleBar.setRightBtnEnable(true, "确定", R.color.transpant, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String referrer = content.getEditableText().toString();
                    // Only length is checked: an entry of 10 or 12 characters is rejected before
                    // any request, and 11 characters pass on to the next check.
                    if (referrer.length() != 11) {
                        Toast.makeText(SetValueNameActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(referrer, LocalUserManager.getInstance().getLocalUser().telephone)) {
                        Toast.makeText(SetValueNameActivity.this, "不能设置自己为推荐人", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(referrer)) {
                            Toast.makeText(SetValueNameActivity.this, "ID不能为空", Toast.LENGTH_SHORT).show();
                        }
                        RequestInstance.addRefer(referrer, new RequestCallBack() {
                            @Override
                            public void onRequestSuccess(Object response, boolean hasMore) {
                                // success
                                Toast.makeText(SetValueNameActivity.this, "推荐人设置成功", Toast.LENGTH_SHORT).show();
                                // As with the nickname, both cached user objects take the new
                                // referrer before the screen closes.
                                LocalUserManager.getInstance().getLocalUser().referrer = referrer;
                                LocalUserManager.getInstance().getUserProfile().referrer = referrer;
                                finish();
                            }

                            @Override
                            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorno, String errorMsg, boolean hasMore) {
                                // Failures show the server's message and leave the entry in place
                                // for another try.
                                Toast.makeText(SetValueNameActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }
}
