/*
 * Lets the user pick one cancellation reason from a fixed list and confirm it with the title bar's
 * right button. Confirming sends the cancel request for the order's subsId together with the
 * chosen reason text. On success the screen returns result 1 with the reason in a "reason" extra
 * and finishes; the order detail screen waits for exactly that. A failure shows the server's
 * message and keeps the screen open, so the user can try again.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.AppointModel;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

public class CancelAppointActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_appoint_activity);
        // The order passed by the detail screen; only its subsId is used.
        appointModel = getIntent().getParcelableExtra("data");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.list);
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("取消订单");
        titleBar.setRightBtnEnable(true, "确定", R.drawable.transpant, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // reason stays null until a row has been tapped, so no request is sent before a
                // choice is made.
                if (reason == null) {
                    Toast.makeText(CancelAppointActivity.this, "请选择取消原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestInstance.cancelAppoint(appointModel.subsId, reason, new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(Object responseData, boolean hasMore) {
                        Toast.makeText(CancelAppointActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("reason", reason);
                        // Result code 1 is the value the caller checks to treat the cancel as
                        // done.
                        setResult(1, intent);
                        finish();
                    }

                    @Override
                    public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMessage, boolean hasMore) {
                        Toast.makeText(CancelAppointActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        listView.setAdapter(new ReasonAdapter());
    }

    /**
     * A single-choice list: the selection is just the reason field. Each row compares its own text
     * against it, and a tap stores the row's text and redraws every row so only one check mark
     * shows.
     */
    private class ReasonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reasons.length;
        }

        @Override
        public String getItem(int position) {
            return reasons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled; a layout is inflated only when there is no view to reuse.
                convertView = View.inflate(CancelAppointActivity.this, R.layout.self_salon_list_item, null);
            }
            ImageView check = (ImageView) convertView.findViewById(R.id.check);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            // TextUtils.equals accepts a null reason, so before any choice every row shows the
            // unchecked icon.
            check.setImageResource(TextUtils.equals(reason, getItem(position)) ? R.drawable.check_round_c : R.drawable.check_round);
            title.setText(getItem(position));
            // The listener is set again on every bind because a recycled view may last have shown
            // a different position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reason = getItem(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }


    }



    AppointModel appointModel;
    private TitleBar titleBar;
    /**
     * Row order follows this array, and the selected string itself is what gets sent to the server
     * as the reason.
     */
    private static String[] reasons = {"联系不上美容师","我填错了预约信息","我临时有事","我不想要这个服务了","其它"};
    String reason;
    ListView listView;
}
