/*
 * Sets up app-wide services when the process starts. onCreate first builds the shared image
 * loader, then starts the local user manager, the global request handler and the config manager.
 * It then initialises RongIM with a custom product message type and item template, the crash
 * handler, JPush in debug mode, and BeeCloud's app id and secret.
 */
package com.velmevik.meiye;

import android.app.Application;

import cn.beecloud.BeeCloud;
import cn.jpush.android.api.JPushInterface;

import com.app.meiye.library.CrashHandler;
import com.app.meiye.library.logic.manager.ConfigManager;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.velmevik.meiye.activity.coversation.CustomizeMessageItemProvider;
import com.velmevik.meiye.activity.coversation.ProductMessageContentView;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import io.rong.imkit.RongIM;

public class MeiyeApplication extends Application {

    /**
     * Not static, so each MeiyeApplication object has its own copy, starting as null.
     */
    private MeiyeApplication instance;

    /**
     * The first call stores this in instance and later calls return it, so the result is always
     * the object the call is made on.
     */
    public MeiyeApplication shareInstance(){
        if(instance==null){
            instance = this;
        }
        return instance;
    }

    /**
     * Static so any class can reach the loader without a context; it stays null until onCreate has
     * run.
     */
    public static ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        imageLoader = ImageLoaderFactory.create(this);

        //init UserManager
        LocalUserManager.shareInstance(this);

        // 初始化全局loading handler
        RequestUtils.initHandler(this);

        ConfigManager.init(this);

        //融云
        RongIM.init(this);
        // Registered with RongIM after RongIM.init, together with the item provider on the next
        // line, so the custom product message can be sent and shown in conversations.
        RongIM.registerMessageType(ProductMessageContentView.class);
        RongIM.registerMessageTemplate(new CustomizeMessageItemProvider());

        //初始化全局CrashHandler
        CrashHandler.getInstance();

        //初始化极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        //BeeCloud
        BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID", "YOUR_BEECLOUD_APP_SECRET");
    }
}
