/*
 * Tests the start-up routes with Robolectric. WelcomActivity's timers choose between the guide and
 * MainActivity. The guide opens MainActivity from its last page, however many pages it has. The
 * bottom tabs swap fragments, or send a guest to login. Two back presses end the app. Each test
 * builds activities itself, moves the main looper's clock with idle or settle, and reads the
 * activity the app asked for through nextStarted. nextStarted comes from AppTestBase, together
 * with start, login, waitUntil and texts.
 */
package com.velmevik.meiye;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.model.GuidModel;
import com.velmevik.meiye.activity.GuideActivity;
import com.velmevik.meiye.activity.LoginActivity;
import com.velmevik.meiye.activity.MainActivity;
import com.velmevik.meiye.activity.WelcomActivity;
import com.velmevik.meiye.fragment.ActivityFragment;
import com.velmevik.meiye.fragment.AppointFragment;
import com.velmevik.meiye.fragment.CartFragment;
import com.velmevik.meiye.fragment.MainFragment;
import com.velmevik.meiye.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's routes, MainActivity's tabs and leaving the app. */
public class StartTest extends AppTestBase {
    /**
     * TABS and FRAGMENTS are parallel: tab i must show FRAGMENTS[i], and tabsSwitchFragments
     * relies on this order.
     */
    static final int[] TABS = {R.id.main, R.id.activity, R.id.order, R.id.cart, R.id.mine};
    static final Class<?>[] FRAGMENTS = {MainFragment.class, ActivityFragment.class, AppointFragment.class,
            CartFragment.class, MineFragment.class};

    /**
     * Runs everything posted to the main looper that falls due within the given millis. This lets
     * a test bracket a delay, for example nothing after 4900 ms and a start after 200 ms more.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Fails with NullPointerException if the Intent is null or has no component, so a missing
     * start also fails here.
     */
    static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstStartShowsServerGuideThenMain() throws Exception {
        final WelcomActivity welcome = start(WelcomActivity.class, null);
        // Reads the private field guidModels by reflection; renaming that field makes this test
        // throw NoSuchFieldException.
        Field field = WelcomActivity.class.getDeclaredField("guidModels");
        field.setAccessible(true);
        final List<?> loaded = (List<?>) field.get(welcome);
        // The list object captured above is polled, so this sees only entries added to that same
        // list.
        waitUntil(() -> loaded.size() == 3);
        // The guide is started after about 5 s: nothing is started by 4900 ms, and it is started
        // by 5100 ms.
        idle(4900);
        assertNull(nextStarted());
        idle(200);
        Intent intent = nextStarted();
        assertStarted(GuideActivity.class, intent);
        // The pages travel as a parcelable list under "data"; the third page's URL comes from the
        // server's answer.
        List<GuidModel> pages = intent.getParcelableArrayListExtra("data");
        assertEquals("/img/guide3.png", pages.get(2).getFileUrl());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to index 2, the last of three pages, without animation. After 1.5 s MainActivity
        // is started and the guide is finishing.
        pager.setCurrentItem(2, false);
        idle(1500);
        assertStarted(MainActivity.class, nextStarted());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideOfTwoOrFourServerPagesOpensMainFromItsLastPage() throws Exception {
        // Two and four pages show that the guide uses the real page count rather than a fixed
        // three.
        for (int count : new int[]{2, 4}) {
            ArrayList<GuidModel> pages = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                GuidModel page = new GuidModel();
                // Math.min caps the name at guide3, so page 4 reuses the third image.
                page.setFileUrl("/img/guide" + Math.min(i, 3) + ".png");
                pages.add(page);
            }
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putParcelableArrayListExtra("data", pages)).setup().get();
            ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
            // Middle pages must start nothing. For 2 pages this loop runs zero times; for 4 pages
            // it checks pages 1 and 2.
            for (int i = 1; i < count - 1; i++) {
                pager.setCurrentItem(i, false);
                idle(1500);
                assertNull(nextStarted());
            }
            pager.setCurrentItem(count - 1, false);
            idle(1500);
            assertStarted(MainActivity.class, nextStarted());
            assertTrue(guide.isFinishing());
        }
    }

    @Test
    public void laterStartOpensMainAfterTwoSeconds() throws Exception {
        // With firstStart called before launch, WelcomActivity skips the guide, and MainActivity
        // follows after about 2 s: nothing by 1900 ms, started by 2100 ms.
        LocalUserManager.shareInstance(RuntimeEnvironment.getApplication()).firstStart();
        start(WelcomActivity.class, null);
        idle(1900);
        assertNull(nextStarted());
        idle(200);
        Intent intent = nextStarted();
        assertStarted(MainActivity.class, intent);
        MainActivity main = start(MainActivity.class, intent);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("首页").isVisible());
    }

    @Test
    public void tabsSwitchFragments() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, null);
        // This order visits every tab, moves both left and right, and ends on tab 4 a second time,
        // so a fragment that already exists is shown again.
        for (int i : new int[]{4, 1, 3, 2, 0, 4}) {
            main.findViewById(TABS[i]).performClick();
            settle();
            assertTrue(main.findViewById(TABS[i]).isSelected());
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Each fragment the manager holds must be visible only if it belongs to the
                // selected tab; the class name in the message identifies which one failed.
                assertEquals(f.getClass().getSimpleName(), f.getClass() == FRAGMENTS[i], f.isVisible());
            }
        }
        assertTrue(texts(main.findViewById(R.id.container)).contains("小美"));
    }

    @Test
    public void guestTabsNeedLogin() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Tabs 2 to 4 each send a guest to LoginActivity, while the selection stays on the home
        // tab.
        for (int i = 2; i < 5; i++) {
            main.findViewById(TABS[i]).performClick();
            settle();
            assertStarted(LoginActivity.class, nextStarted());
            assertTrue(main.findViewById(R.id.main).isSelected());
            assertFalse(main.findViewById(TABS[i]).isSelected());
        }
        // Only the home fragment exists, so the refused tabs never created theirs.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        // The activity tab, index 1, is open to guests: it starts nothing and shows its fragment.
        main.findViewById(R.id.activity).performClick();
        settle();
        assertNull(nextStarted());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("活动").isVisible());
    }

    @Test
    public void doubleBackLeavesApp() throws Exception {
        login();
        // WelcomActivity is started first so that leaving MainActivity can be seen to finish it
        // too.
        WelcomActivity welcome = start(WelcomActivity.class, null);
        MainActivity main = start(MainActivity.class, null);
        // The first press only shows the toast; the second comes with no looper time in between,
        // so it counts as the double press.
        main.onBackPressed();
        assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(welcome.isFinishing());
        // Leaving the app clears the user manager's instance.
        assertNull(LocalUserManager.getInstance());
    }
}
