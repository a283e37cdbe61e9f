/*
 * Acts as the splash screen that decides where the app goes after a short wait. On a first start
 * it fetches guide images in the background and, after five seconds, opens the guide screen.
 * Otherwise it either waits two seconds and opens the main screen, or, when automatic login is on,
 * starts a login whose callbacks post a success or failure message. All routing happens in
 * handleMessage, which switches on message codes posted to the inherited UIHandler, and each code
 * opens exactly one screen. A login that returns a real user also connects the chat client and
 * installs a lookup for chat names and avatars.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.GuidModel;
import com.app.meiye.library.logic.request.model.User;
import com.velmevik.meiye.MeiyeApplication;
import com.velmevik.meiye.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;

public class WelcomActivity extends BaseActivity {
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_FAILED = 1;
    /**
     * Filled by the guide-page request callback and read when code 257 fires, so it holds only the
     * models added by then.
     */
    private ArrayList<GuidModel> guidModels = new ArrayList<>();
    /**
     * Delay in milliseconds before the routing message: 2000 for returning users, raised to 5000
     * on a first start before it is used.
     */
    private int time = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcom_view);
        // The auto-login branch posts no delayed message; it waits for the login callback instead.
        if (LocalUserManager.shareInstance(this).firstStart()) {
            requestGuideImages();
            time = 5000;
            // 257: show the guide screen
            UIHandler.sendEmptyMessageDelayed(257, time);
        } else {
            boolean autoLogin = LocalUserManager.shareInstance(this).isAuthLogin(this);
            if (autoLogin){
                // Both callbacks only post a message; the User object or the error text travels in
                // msg.obj and is handled in handleMessage.
                LocalUserManager.shareInstance(this).autoLogin(this, new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(Object object, boolean hasMore) {
                        UIHandler.obtainMessage(LOGIN_SUCCESS, object).sendToTarget();
                    }

                    @Override
                    public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMsg, boolean hasMore) {
                        UIHandler.obtainMessage(LOGIN_FAILED, errorMsg).sendToTarget();
                    }
                });
            } else{
                // 256: go straight to the main screen
                UIHandler.sendEmptyMessageDelayed(256, time);
            }
        }

        // Registers this screen in the inherited activities collection.
        activities.add(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 0 and 1 come from the login callbacks, and 256 and 257 come from the delayed
        // messages, so the two sets never collide.
        switch (msg.what){
            case 256:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case LOGIN_SUCCESS:
                // The cast relies on the auto-login success callback delivering a User.
                User user = (User) msg.obj;
                // A user id of 0 counts as no login, so the login screen opens as on a failure.
                if (user.userId != 0){
                    // The chat connection is started before the user is saved and the main screen
                    // opens, and it proceeds in the background.
                    initIM(user);
                    LocalUserManager.shareInstance(WelcomActivity.this).saveLocalUser(this, user, true);
                    startActivity(new Intent(WelcomActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
                }
                break;
            case LOGIN_FAILED:
                // Shows the error text from the failed login before the login screen opens.
                Toast.makeText(WelcomActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
                break;
            case 257:
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putParcelableArrayListExtra("data", guidModels);
                startActivity(intent);
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Connects the chat client with the user's IM token and installs a provider that turns chat
     * user ids into names and avatars; a null user or an empty token leaves the chat untouched.
     */
    private void initIM(final User user){
        if (user != null) {
            String imToken = user.imtoken;
            if (!TextUtils.isEmpty(imToken)){
                RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {

                    }

                    @Override
                    public void onSuccess(String userId) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // A connection error only shows a toast, because routing to the main
                        // screen has already gone ahead.
                        Toast.makeText(WelcomActivity.this, "聊天初始化失败", Toast.LENGTH_SHORT).show();
                    }
                });

                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public UserInfo getUserInfo(final String userId) {
                        UserInfo userInfo = null;
                        if (userId.equals(user.telephone)) {
                            // The avatar URL is the image base URL followed by the stored
                            // header-image path.
                            userInfo = new UserInfo(userId, user.nickName, Uri.parse(RequestUtils.BASE_IAMGE_URL + user.headerImage));
                        } else {
                            RequestInstance.getIMUserInfo(new RequestCallBack() {
                                @Override
                                public void onRequestSuccess(Object object, boolean hasMore) {
                                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, ((User)object).nickName, Uri.parse(RequestUtils.BASE_IAMGE_URL + ((User)object).headerImage)));
                                }

                                @Override
                                public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMsg, boolean hasMore) {

                                }
                            }, userId);
                        }
                        return userInfo;
                    }
                }, true);
            }
        }
    }

    /**
     * Requests the guide pages, appends them to guidModels and passes their formatted image URLs
     * to the application image loader for preloading. A failed request is ignored, so the list
     * stays empty.
     */
    private void requestGuideImages() {
        RequestInstance.requestGuidPage(new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object object, boolean hasMore) {
                Log.i("request", "get guide page success");
                if (object != null){
                    guidModels.addAll((Collection<? extends GuidModel>) object);
                    // One URL per model, in order: three models give a three-element array indexed
                    // 0 to 2.
                    String[] imgUrls = new String[guidModels.size()];
                    for (int i = 0; i < guidModels.size(); i++) {
                        imgUrls[i] = RequestUtils.formatImageUrl(guidModels.get(i).getFileUrl());
                    }
                    MeiyeApplication.imageLoader.preLoadImages(imgUrls);
                }
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMsg, boolean hasMore) {

            }
        });
    }
}
