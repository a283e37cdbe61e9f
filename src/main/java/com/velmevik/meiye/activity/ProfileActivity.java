/*
 * Shows the signed-in user's profile and lets the user change the nickname, sex, default address
 * and head image. onCreate sets up the shared ImageLoader and binds the views. onResume then calls
 * setViews, which reads the cached profile from LocalUserManager and wires the click handlers.
 * Edits go out through RequestInstance or other activities. Sex comes back through selectReason
 * from the popup. Address and picked images come back through onActivityResult, using request code
 * 1 for the address list and 2 for the image picker. After a server call succeeds, the new value
 * is written into both cached user objects, so the next setViews pass shows it.
 */
package com.velmevik.meiye.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.AddressModel;
import com.app.meiye.library.logic.request.model.UserProfile;
import com.app.meiye.library.utils.UploadImageUtils;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.SelectValuePop;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity implements SelectValuePop.ReasonSelected {
    TitleBar titleBar;

    CircleImageView headerImage;
    SettingItem nickName;
    SettingItem sex;
    TextView address;
    SettingItem telephone;

    private String[] sexes = new String[] {
            "男", "女"
    };
    /**
     * This is the process-wide ImageLoader singleton. It is fetched at construction, but it is
     * only used after onCreate has called init on the same instance.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The image loader must be initialised here, before onResume reaches setViews and calls
     * displayImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        // Create global configuration and initialize ImageLoader with this
        // configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
        findViews();
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        headerImage = (CircleImageView) findViewById(R.id.head_image);
        nickName = (SettingItem) findViewById(R.id.nick_name);
        sex = (SettingItem) findViewById(R.id.sex);
        address = (TextView) findViewById(R.id.address_content);
        telephone = (SettingItem) findViewById(R.id.telephone);
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("我的资料");
        // The right-hand title button is disabled, so only the back action is live.
        titleBar.setRightBtnEnable(false, "", 0, null);
    }

    /**
     * Views are refilled on every resume, so values changed in SetValueNameActivity or other
     * screens show up after returning here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setViews();
    }

    private void setViews() {
        // The profile is read from the LocalUserManager cache rather than fetched from the server.
        // It is captured as final so the click handlers below see this snapshot.
        final UserProfile profile = LocalUserManager.getInstance().getUserProfile();
         imageLoader.displayImage(RequestUtils.formatImageUrl(profile.headerImg), headerImage);
        // A nickname that is empty, or that equals the telephone number, is treated as not yet
        // set, and a prompt is shown instead.
        if (!TextUtils.isEmpty(profile.nickName)
                && !TextUtils.equals(profile.telephone, profile.nickName)) {
            nickName.setContent(profile.nickName);
        } else {
            nickName.setContent("点击设置昵称");
        }
        nickName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The editor opens only while the nickname counts as unset. Once a real nickname
                // exists, tapping does nothing.
                if (TextUtils.isEmpty(profile.nickName)
                        || TextUtils.equals(profile.telephone, profile.nickName)) {
                    Intent intent = new Intent(ProfileActivity.this, SetValueNameActivity.class);
                    startActivity(intent);
                }

            }
        });
        // Sex code 1 shows the first entry of sexes, and any other code, including 0, shows the
        // second.
        sex.setContent(profile.sex == 1 ? "男" : "女");
        AddressModel currentAddress = LocalUserManager.getInstance().getDefaultAddress();
        // With no cached default address, the address list is requested and the text is filled
        // once it arrives. On failure the field simply stays as it was.
        if (currentAddress == null) {
            LocalUserManager.getInstance().requestAddressList(new RequestCallBack() {

                @Override
                public void onRequestSuccess(Object model, boolean hasMore) {
                    // The default address is read again from the manager, because the request is
                    // expected to have refreshed its cache.
                    AddressModel currentAddress = LocalUserManager.getInstance()
                            .getDefaultAddress();
                    if (currentAddress != null) {
                        address.setText(currentAddress.areaAt + currentAddress.streetAt
                                + currentAddress.addrDetail);
                    }
                }
                
                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String message, boolean hasMore) {
                    
                }

            });
        } else {
            address.setText(currentAddress.areaAt + currentAddress.streetAt
                    + currentAddress.addrDetail);
        }
        address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, AddressListActivity.class);
                // Request code 1 is matched in onActivityResult, which also expects result code 1
                // and an "address" extra.
                startActivityForResult(intent, 1);
            }
        });
        telephone.setContent(profile.telephone);
        sex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup reports the chosen entry back through selectReason, since this
                // activity is passed as its listener.
                SelectValuePop selectValuePop = new SelectValuePop(ProfileActivity.this,
                        ProfileActivity.this, sexes);
                selectValuePop
                        .showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                                0);

            }
        });

        headerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A GET_CONTENT intent for any image type lets any picker app answer. Request code
                // 2 routes its result to the upload branch of onActivityResult.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Position is ignored and the chosen text is matched against sexes instead. For example,
     * picking the first entry sends code 1, and anything else sends 2.
     */
    @Override
    public void selectReason(int position, final String reason) {
        int sex;
        if (TextUtils.equals(reason, sexes[0])) {
            sex = 1;
        } else {
            sex = 2;
        }
        final int finalSex = sex;
        RequestInstance.setSex(sex, new RequestCallBack() {
            
            @Override
            public void onRequestSuccess(Object model, boolean hasMore) {
                // The label and both cached user objects are updated only after the server accepts
                // the change, so a failure leaves the old value everywhere.
                ProfileActivity.this.sex.setContent(reason);
                Toast.makeText(ProfileActivity.this, "性别修改成功", Toast.LENGTH_SHORT).show();
                LocalUserManager.getInstance().getUserProfile().sex = finalSex;
                LocalUserManager.getInstance().getLocalUser().sex = finalSex;
            }
            
            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String message, boolean hasMore) {
                Toast.makeText(ProfileActivity.this, "性别修改失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data counts as a chosen address. Other results from request 1
        // leave the text untouched.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            AddressModel addressModel = data.getParcelableExtra("address");
            address.setText("收货地址：" + addressModel.areaAt + addressModel.streetAt
                    + addressModel.addrDetail);
        } else if (requestCode == 2) {
            // A null intent means the picker returned nothing, for example when it was cancelled,
            // so the method returns quietly.
            if (null == data) {
                return;
            }
            if (data.getData() == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            Uri originalUri = data.getData();
            // A path is looked up only for URIs with an authority. URIs without one fall through
            // without any message.
            if (!TextUtils.isEmpty(originalUri.getAuthority())) {
                // The DATA column is queried to turn the content URI into a file path that the
                // uploader can read.
                Cursor cursor = getContentResolver().query(originalUri, new String[] {
                    MediaColumns.DATA
                }, null,
                        null, null);
                if (cursor != null) {
                    // With no row or no DATA column the path stays null.
                    String path = null;
                    if (cursor.moveToFirst() && cursor.getColumnIndex(MediaColumns.DATA) >= 0) {
                        path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
                    }
                    Log.i("get image --------", "path is " + path);
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(this, "未找到图片", Toast.LENGTH_SHORT).show();
                    } else {
                        ArrayList<String> images = new ArrayList<String>();
                        images.add(path);
                        // The progress dialog is indeterminate and cancelable. Both request
                        // callbacks dismiss it.
                        final ProgressDialog progressDialog = ProgressDialog.show(this, "请稍等", "正在上传图片...",
                                true,
                                true);
                        UploadImageUtils uploadImageUtils = new UploadImageUtils();
                        uploadImageUtils.init();
                        uploadImageUtils.uploadImages(images, 1,
                                4, new UploadImageUtils.UploadDone() {

                                    @Override
                                    public void getAllUrls(final ArrayList<String> urls) {
                                        // Only one image was queued, so the first returned URL is
                                        // taken as the new head image.
                                        RequestInstance.setHeaderImage(
                                                urls.get(0),
                                                new RequestCallBack() {

                                                    @Override
                                                    public void onRequestSuccess(Object model,
                                                            boolean hasMore) {
                                                        progressDialog.dismiss();
                                                        Toast.makeText(ProfileActivity.this, "头像设置成功", Toast.LENGTH_SHORT).show();
                                                        imageLoader.displayImage(RequestUtils.formatImageUrl(urls.get(0)), headerImage);
                                                        // Both cached user objects get the new URL, so later
                                                        // setViews passes show it without refetching.
                                                        LocalUserManager.getInstance().getLocalUser().headerImage = urls.get(0);
                                                        LocalUserManager.getInstance().getUserProfile().headerImg = urls.get(0);
                                                    }
                                                    
                                                    @Override
                                                    public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String message, boolean hasMore) {
                                                        progressDialog.dismiss();
                                                        Toast.makeText(ProfileActivity.this, "头像设置失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                    }
                                });
                    }
                }
            }
        }
    }
}
