/*
 * Sends points to another user identified by a phone number entered on screen. The confirm button
 * validates the two fields and calls the gift request. On success it subtracts the sent amount
 * from both cached user records in LocalUserManager, so screens that read them show the new total.
 * Failures from the request are shown as a toast with the returned message.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.view.TextAndFieldView;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

/**
 * 积分赠送
 *
 */
public class JifenZengsongActivity extends BaseActivity {
    TitleBar titleBar;
    TextAndFieldView telephone;
    TextAndFieldView jifen;
    Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jifen_zengsong_layout);
        findViews();
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("积分赠送");
        titleBar.setRightBtnEnable(false, "", 0, null);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desTel;
                int jifenCount;
                try {
                    desTel = telephone.getInput();
                    // Integer.valueOf throws NumberFormatException for empty or non-numeric text
                    // such as "12a", which the catch turns into a toast asking for a valid number;
                    // "50" yields 50.
                    jifenCount = Integer.valueOf(jifen.getInput());
                } catch (Exception e) {
                    Toast.makeText(JifenZengsongActivity.this, "请输入正确的数字", Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty phone number or an amount of 0 stops here, before any request is sent.
                if (TextUtils.isEmpty(desTel) || jifenCount == 0) {
                    Toast.makeText(JifenZengsongActivity.this, "请填写正确信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Final copy of the amount, read by the anonymous callback below.
                final int finalJifenCount = jifenCount;
                RequestInstance.jifenzeongsong(desTel, jifenCount, new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(Object result, boolean hasMore) {
                        Toast.makeText(JifenZengsongActivity.this, "赠送成功", Toast.LENGTH_SHORT).show();
                        // Both cached records are reduced by the same amount, so 300 points minus
                        // a gift of 50 leaves 250 in each; JifenActivity shows the profile's value
                        // in onResume.
                        LocalUserManager.getInstance().getUserProfile().points-=finalJifenCount;
                        LocalUserManager.getInstance().getLocalUser().points-=finalJifenCount;
                    }

                    @Override
                    public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String
                            errorMessage, boolean hasMore) {
                        // Shows the message from the failed request as it is.
                        Toast.makeText(JifenZengsongActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        telephone = (TextAndFieldView) findViewById(R.id.telephone);
        jifen = (TextAndFieldView) findViewById(R.id.jifen);
        confirm = (Button) findViewById(R.id.confirm);
    }
}
