/*
 * Hosts an AppointFragment in a single container and chooses how to set it up from the launch
 * intent. If a parcelable "data" extra is present, the fragment is given subsType 2 and that data
 * and is added at once. If instead a non-empty "beautyName" is present, the salon's details are
 * fetched first and the fragment is added only after the reply, with subsType 3 plus the salon and
 * beautician ids and names. With neither extra, the container stays empty.
 */
package com.velmevik.meiye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongYDetail;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.fragment.AppointFragment;

public class BuyServiceActivity extends FragmentActivity {

    /**
     * Starts the subsType 3 path; beautyName must be non-empty, or onCreate adds no fragment.
     */
    public static void startBuyServiceActivity(Context context, int salonId, int beautyId, String beautyName) {
        Intent i = new Intent(context, BuyServiceActivity.class);
        i.putExtra("salonId", salonId);
        i.putExtra("beautyId", beautyId);
        i.putExtra("beautyName", beautyName);
        context.startActivity(i);
    }

    TitleBar titleBar;
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_service_activity);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        container = (FrameLayout) findViewById(R.id.container);
        titleBar.setTitle("服务");
        titleBar.setBackEnable(this, true);
        FragmentManager fm = getSupportFragmentManager();
        // The transaction, fragment and bundle are final so the network callback can finish the
        // transaction later.
        final FragmentTransaction ft = fm.beginTransaction();
        final AppointFragment fragment = new AppointFragment();
        final Bundle b = new Bundle();
        // The "data" extra is checked first, so it wins when both extras are present.
        if (getIntent().getParcelableExtra("data") != null) {
            b.putInt("subsType", 2);
            b.putParcelable("data", getIntent().getParcelableExtra("data"));
            fragment.setArguments(b);
            ft.add(R.id.container, fragment);
            ft.show(fragment);
            ft.commit();
        } else if(!TextUtils.isEmpty(getIntent().getStringExtra("beautyName"))) {
            b.putInt("subsType", 3);

            // 请求所属的美容院详情，补全请求参数
            RequestInstance.requestMeiRongYDetail(getIntent().getIntExtra("salonId", 0), new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object responseData, boolean hasMore) {
                    // The arguments are completed inside the callback because salonName is only
                    // known once the salon detail has arrived.
                    b.putInt("salonId", getIntent().getIntExtra("salonId", 0));
                    b.putString("salonName", ((MeiRongYDetail)responseData).salonName);
                    b.putInt("beautyId", getIntent().getIntExtra("beautyId", 0));
                    b.putString("beautyName", getIntent().getStringExtra("beautyName"));
                    fragment.setArguments(b);
                    ft.add(R.id.container, fragment);
                    ft.show(fragment);
                    // The reply may come after the screen was left or its state saved.
                    ft.commitAllowingStateLoss();
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMessage, boolean hasMore) {
                    // On failure only a toast appears; no fragment is added, so the screen stays
                    // blank.
                    Toast.makeText(BuyServiceActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            });

            b.putInt("salonId", getIntent().getIntExtra("salonId", 0));
            b.putInt("beautyId", getIntent().getIntExtra("beautyId", 0));
            b.putString("beautyName", getIntent().getStringExtra("beautyName"));
            b.putParcelable("data", getIntent().getParcelableExtra("data"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a child started with request code 1 reports result 1, this screen closes as well.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }
}
