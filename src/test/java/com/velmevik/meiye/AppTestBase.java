/*
 * Base for the app tests: one stub server per test class, reset before each test, with the app's
 * static base URLs pointed at it, and offline swaps in a closed port. HTTP replies arrive on other
 * threads and are posted to the main looper. Robolectric runs that looper only when idled, so
 * waitUntil and settle idle it repeatedly with short sleeps. After each test the user manager
 * singleton and the activity list are cleared, so the next test begins as a fresh process would.
 */
package com.velmevik.meiye;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.User;

import in.srain.cube.views.ptr.PtrFrameLayout;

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
    /**
     * Shared by every test in a class and stopped after the class.
     */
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
        // Clears whatever the previous test in this class left on the server.
        server.reset();
        online();
        // The image URL is the server root, without the /beauty path that the API URL carries.
        RequestUtils.BASE_IAMGE_URL = "http://127.0.0.1:" + server.port();
        System.setProperty("stub.location", "北京市,北京市,朝阳区,39.92,116.44");
    }

    /** Points the app at a closed loopback port: every request fails as when the network is down. */
    public static void offline() {
        // Port 1 on loopback is expected to have no listener, so connections are refused.
        RequestUtils.BASE_URL = "http://127.0.0.1:1/beauty";
    }

    public static void online() {
        RequestUtils.BASE_URL = "http://127.0.0.1:" + server.port() + "/beauty";
    }

    /**
     * Drags the pull-to-refresh frame down from its top as a finger would, and lets go. Its header's scrolls are
     * given no time: the host's clock stands still while the main looper runs, so a timed scroll would never end.
     */
    public static void pullDown(PtrFrameLayout view) {
        view.setDurationToClose(0);
        view.setDurationToCloseHeader(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Thirty moves in 20 px steps, from y=30 to y=610, each stamped y ms after the down; with
        // the down at y=10, the finger travels 600 px before the up at 700 ms.
        for (int y = 30; y <= 610; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    /** Waits for the load-more footer (of the list, or under the view) to say the last load failed, taps it, returns it. */
    public static View retry(View root) throws Exception {
        View[] footer = new View[1];
        waitUntil(() -> (footer[0] = failed(root)) != null);
        View v = footer[0];
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        settle();
        return v;
    }

    private static View failed(View view) {
        // A ListView's footer can be its last adapter item, so that item's view is built fresh and
        // searched in place of the list.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            view = adapter.getView(adapter.getCount() - 1, null, (ListView) view);
        }
        // contentEquals also matches styled text, such as a Spanned, not only plain strings.
        if (view instanceof TextView && "加载失败，点击加载更多".contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = failed(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The app keeps its user and screens in statics; a new test starts from a new process's state. */
    @After
    public void forgetProcessState() throws Exception {
        Field manager = LocalUserManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        // Nulls the private static singleton by reflection; relaunchWithSavedUser recreates it
        // through shareInstance.
        manager.set(null, null);
        BaseActivity.activities.clear();
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A ten-second wall-clock limit; after it, the assert fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time to post before the next idle.
            Thread.sleep(10);
        }
    }

    /** Lets pending replies arrive and the main looper run them. */
    public static void settle() throws Exception {
        // Thirty idle-and-sleep rounds, about 300 ms, then one last idle for anything posted
        // during the final sleep.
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
        // The callback throws on failure, so a login error surfaces as an AssertionError when the
        // looper runs it inside waitUntil.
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
        // Also waits for the profile, not only the callback, so callers start with it loaded.
        waitUntil(() -> user[0] != null && lum.getUserProfile() != null);
        return user[0];
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        // setup takes the screen through create, start, resume and visible; settle then delivers
        // the replies to the requests it sent.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    public static Intent nextStarted() {
        // Each call removes one intent from the recorded queue and returns null once the queue is
        // empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of all visible TextViews under the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not visible is skipped together with all its children.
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
