package com.velmevik.meiye;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the backend replacement on loopback, located in 北京市 朝阳区. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        server.reset();
        RequestUtils.BASE_URL = "http://127.0.0.1:" + server.port() + "/beauty";
        RequestUtils.BASE_IAMGE_URL = "http://127.0.0.1:" + server.port();
        System.setProperty("stub.location", "北京市,北京市,朝阳区,39.92,116.44");
    }

    /** The app keeps its user and screens in statics; a new test starts from a new process's state. */
    @After
    public void forgetProcessState() throws Exception {
        Field manager = LocalUserManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        BaseActivity.activities.clear();
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets pending replies arrive and the main looper run them. */
    public static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seeded user in through the app's own LocalUserManager, as LoginActivity does. */
    public static User login() throws Exception {
        final User[] user = new User[1];
        final LocalUserManager lum = LocalUserManager.getInstance();
        lum.requestLogin(PHONE, PASSWORD, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object data, boolean hasMore) {
                user[0] = (User) data;
                lum.saveLocalUser(RuntimeEnvironment.getApplication(), user[0], true);
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType type, int code, String msg, boolean hasMore) {
                throw new AssertionError(msg);
            }
        });
        waitUntil(() -> user[0] != null && lum.getUserProfile() != null);
        return user[0];
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of all visible TextViews under the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }
}
