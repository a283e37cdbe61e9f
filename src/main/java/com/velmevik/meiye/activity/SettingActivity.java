/*
 * Settings screen whose rows each lead somewhere: three open other activities, one asks the server
 * for the latest version and can queue its download, one places a phone call, and the logout
 * button finishes every tracked activity and restarts the app from its launch entry. onCreate must
 * look up the views before wiring listeners, because the single onClick dispatches by comparing
 * the clicked view against those fields. Navigation branches only choose a target class, and the
 * shared tail of onClick starts it.
 */
package com.velmevik.meiye.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import android.widget.Button;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.utils.PhoneUtils;
import com.app.meiye.library.view.MDialog;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.google.gson.Gson;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by findViews; onClick compares clicked views against these references, so they must
     * be set before any listener fires.
     */
    SettingItem changePassword;
    SettingItem feedBack;
    SettingItem aboutUs;
    SettingItem updateCheck;
    SettingItem telephone;
    TitleBar titleBar;
    Button logout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // Must run before initTitleBar and the setOnClickListener calls below, which would
        // otherwise act on null fields.
        findViews();
        initTitleBar();
        changePassword.setOnClickListener(this);
        feedBack.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        updateCheck.setOnClickListener(this);
        telephone.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        changePassword = (SettingItem) findViewById(R.id.change_password);
        feedBack = (SettingItem) findViewById(R.id.feed_back);
        aboutUs = (SettingItem) findViewById(R.id.about_us);
        updateCheck = (SettingItem) findViewById(R.id.update_check);
        telephone = (SettingItem) findViewById(R.id.telephone);
        logout = (Button) findViewById(R.id.logout);
    }

    private void initTitleBar() {
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("设置");
        titleBar.setRightBtnEnable(false, "", 0, null);
    }

    @Override
    public void onClick(View v) {

        // Left null by the update, telephone and logout branches, so only the three navigation
        // rows reach the startActivity at the end.
        Class target = null;

        if (v == changePassword) {
            target = ChangePasswordActivity.class;
        } else if (v == feedBack) {
            target = FeedBackActivity.class;
        } else if (v == aboutUs) {
            target = AboutUsActivity.class;
        } else if (v == updateCheck) {
            RequestInstance.requestVersion(new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object result, boolean hasMore) {

                    // A null or empty response body leaves the screen unchanged: no dialog and no
                    // toast.
                    if (!TextUtils.isEmpty((CharSequence) result)) {
                        final VersionBean versionBean = new Gson().fromJson((String) result, VersionBean.class);
                        // Compared as strings, so any mismatch counts as new: installed
                        // versionCode 5 becomes "5", a server "5" shows the up-to-date toast,
                        // while "6", "4" or "5.0" all open the download dialog.
                        if (!TextUtils.equals(versionBean.versionNo, getVersionCode() + "")) {
                            final MDialog dialog = new MDialog(SettingActivity.this, "发现新版本" + versionBean.versionNo);
                            dialog.setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The system DownloadManager runs the transfer outside this
                                    // activity, and the notification stays visible after
                                    // completion so the user can open the file.
                                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionBean.downUrl));
                                    // Android 10+ refuses a public folder that is not a standard one, so MeiYe/ goes under Download.
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "MeiYe/MeiYe.apk");
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    downloadManager.enqueue(request);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType type, int code, String msg, boolean hasMore) {

                }
            });
        } else if (v == telephone) {
            PhoneUtils.callPhone(this, telephone.getContent());
        } else if (v == logout) {
            LocalUserManager.logout();
            // Finishes every activity registered in BaseActivity.activities, this one included,
            // before the launch intent restarts the app.
            for (Activity activity : BaseActivity.activities) {
                activity.finish();
            }
            Intent i = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }

        if (target != null) {
            Intent intent = new Intent(this, target);
            startActivity(intent);
        }
    }

    /**
     * Returns 0 when the package lookup fails, in which case any server version other than "0" is
     * treated as new.
     */
    public int getVersionCode() {
        int verCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            verCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Gson fills these fields by name from the version response, so they must match its JSON keys.
     */
    public class VersionBean {

        public String versionNo;
        public String downUrl;
    }

}
