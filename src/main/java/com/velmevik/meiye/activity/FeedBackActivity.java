/*
 * Collects a feedback category, some text and an optional phone number, and sends them in one
 * request. Picking a category from a bottom popup stores its index and label. The confirm button
 * checks both the category and the text before sending, closes the screen on success, and keeps it
 * open on failure so the user can try again.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.SelectValuePop;

public class FeedBackActivity extends BaseActivity {
    TitleBar titleBar;
    EditText content, telephone;
    SettingItem selectType;
    Button confirm;
    /**
     * The index the popup reports for the chosen label; it is sent only after selectReason is set,
     * because the default 0 on its own does not pass the check.
     */
    int reasonIndex;
    String selectReason;
    /**
     * Labels offered in the popup; the index sent is whatever the popup reports for the label
     * picked.
     */
    private String[] values = new String[]{"流量问题","功能意见","界面意见","您的新需求","操作意见","其它"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_activity);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        content = (EditText) findViewById(R.id.feed_content);
        telephone = (EditText) findViewById(R.id.telephone);
        selectType = (SettingItem) findViewById(R.id.feed_back_type);
        confirm = (Button) findViewById(R.id.confirm);

        titleBar.setBackEnable(this, true);
        titleBar.setTitle("意见反馈");
        titleBar.setRightBtnEnable(false, "", 0, null);

        selectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectValuePop pop = new SelectValuePop(new SelectValuePop.ReasonSelected() {
                    @Override
                    public void selectReason(int index, String rason) {
                        selectType.setContent(rason);
                        selectReason = rason;
                        reasonIndex = index;
                    }
                }, FeedBackActivity.this, values);
                // The popup opens anchored to the bottom centre of the root view.
                pop.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reason = null;
                String contentText = content.getEditableText().toString();
                if(TextUtils.isEmpty( selectReason)){
                    reason = "请选择反馈类型";
                }
                // Checked after the category, so when both are missing only the empty-content
                // message is shown.
                if(TextUtils.isEmpty(contentText)){
                    reason = "反馈内容不能为空";
                }
                if(!TextUtils.isEmpty(reason)){
                    Toast.makeText(FeedBackActivity.this, reason, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The phone field is sent as typed, even when it is empty.
                RequestInstance.feedBack(reasonIndex,contentText, telephone.getEditableText().toString(), new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(Object response, boolean hasMore) {
                        Toast.makeText(FeedBackActivity.this, "提交成功，谢谢您的反馈", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean hasMore) {
                        // The entered text stays in place, so the user can tap confirm again.
                        Toast.makeText(FeedBackActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
