/*
 * Loads the pickup salons for the "id" in the starting intent and shows each one with a check
 * image. Tapping a row's check returns that salon to the caller with result code 1 and closes the
 * screen. The request runs once from onCreate, and its results are appended to salons, the same
 * list the inner adapter reads.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.SelfSalon;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

import java.util.ArrayList;
import java.util.Collection;

public class SelfSalonListActivity extends BaseActivity {
    private ArrayList<SelfSalon> salons = new ArrayList<>();
    private SelfSalonAdapter adapter = new SelfSalonAdapter();
    private SelfSalon salon;
    private TitleBar titleBar;
    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_salon_list);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.list);
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("自提地点");
        titleBar.setRightBtnEnable(false, "", 0, null);
        listView.setAdapter(adapter);
        requestData();
    }

    private void requestData() {
        // On success the response is cast to a collection of SelfSalon, appended, and the list is
        // refreshed. On failure nothing happens, so the list stays as it was.
        RequestInstance.requestSelfSalonList(getIntent().getIntExtra("id", 0), new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object response, boolean hasMore) {
                salons.addAll((Collection<SelfSalon>) response);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMessage, boolean hasMore) {

            }
        });
    }


    private class SelfSalonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return salons.size();
        }

        @Override
        public SelfSalon getItem(int i) {
            return salons.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(SelfSalonListActivity.this, R.layout.self_salon_list_item, null);
            }
            ImageView check = (ImageView) view.findViewById(R.id.check);
            TextView title = (TextView) view.findViewById(R.id.title);
            final SelfSalon selfSalon = getItem(i);
            // A row is checked only when its item is the very same object held in salon, a
            // reference comparison; while salon is null every row shows unchecked. The state is
            // set on every bind because views are recycled.
            if (salon == null || salon != selfSalon) {
                check.setSelected(false);
            } else {
                check.setSelected(true);
            }
            check.setImageResource(check.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
            title.setText(selfSalon.salonName);
            // The listener is rebuilt on every bind so that it captures this row's salon. Its
            // result is the one SelectSendWayActivity expects: code 1, with the salon under
            // "data".
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("data",selfSalon);
                    setResult(1,intent);
                    finish();
                }
            });
            return view;
        }
    }
}
