/*
 * Shows an About screen with a title bar that has a back button and the app's version code, read
 * from the package manager.
 */
package com.velmevik.meiye.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

public class AboutUsActivity extends BaseActivity {
    TitleBar titleBar;
    TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        version = (TextView) findViewById(R.id.version);

        titleBar.setBackEnable(this, true);
        titleBar.setTitle("关于我们");
        titleBar.setRightBtnEnable(false, "", 0, null);
        try {
            // Shows versionCode, the integer build number, not versionName; if the package lookup
            // throws, the text stays as the layout sets it.
            version.setText("版本号： v " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {

        }
    }
}
