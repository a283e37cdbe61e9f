/*
 * Shows parcel-tracking information in a web view. Callers launch it through the static helper
 * with a courier code and a tracking number. onCreate reads both extras back, builds a
 * tracking-page URL from them and loads it.
 */
package com.velmevik.meiye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

import java.util.Locale;

public class WuliuActivity extends BaseActivity {
    TitleBar titleBar;
    WebView webView;

    /**
     * wuliu is stored under "postCode" and id under "postNo", the same keys onCreate reads.
     */
    public static void startActivity(Context context, String wuliu, String id){
        Intent intent = new Intent(context, WuliuActivity.class);
        intent.putExtra("postCode", wuliu);
        intent.putExtra("postNo", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuliu_activity);
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        webView = (WebView)findViewById(R.id.web_view);
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("物流信息");
        titleBar.setRightBtnEnable(false, "", 0, null);

        String wuliuCom = getIntent().getStringExtra("postCode");
        String orderId = getIntent().getStringExtra("postNo");
        // The courier code fills type and the tracking number fills postid, so a missing extra
        // appears in the URL as the text "null".
        String url = String.format(Locale.getDefault(), "http://m.kuaidi100.com/index_all.html?type=%s&postid=%s", wuliuCom, orderId);

        Log.i("wuliu", "wuliu url is " + url);
        webView.loadUrl(url);
    }
}
