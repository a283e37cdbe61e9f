/*
 * Robolectric tests that drive the Mine tab, the profile, address, points, coupon, message,
 * favourites and settings screens through real clicks, typed text and activity results. Each test
 * then checks the toasts, the view texts and the account data fetched back through
 * LocalUserManager. A screen is opened with start or mineTab, and the screen it launches is taken
 * from nextStarted and built by follow, so each step runs on the intent the app itself made.
 * Asynchronous replies are caught in one-slot arrays by into and polled with waitUntil. Lists are
 * read through their adapters with rows and row.
 */
package com.velmevik.meiye;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.AddressModel;
import com.app.meiye.library.logic.request.model.CouponModel;
import com.app.meiye.library.logic.request.model.User;
import com.app.meiye.library.logic.request.model.UserProfile;
import com.app.meiye.library.view.TextAndFieldView;
import com.velmevik.meiye.activity.*;
import com.velmevik.meiye.fragment.MineFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;
import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** "Mine" tab jobs J50-J60, from the Mine tab and the settings. */
public class MineTest extends AppTestBase {

    private static void click(View v) throws Exception {
        // performClick returns false when the view has no click listener, so this assertion fails
        // on a view that ignores clicks rather than letting the test go on with nothing having
        // happened.
        assertTrue(v.performClick());
        // Settles after the click so that any screen start or toast the click triggers can be
        // checked right after this call.
        settle();
    }

    private static void click(Activity a, int id) throws Exception {
        click(a.findViewById(id));
    }

    /** Clicks, then checks the toast the code shows at once. */
    private static void says(Activity a, int id, String toast) throws Exception {
        click(a, id);
        // Reads the latest toast right after the click with no waiting, so it only suits checks
        // the screen makes at once; server replies need waitToast.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void waitToast(String text) throws Exception {
        // Polls until the latest toast is exactly this text, so a stale earlier toast with other
        // text does not satisfy it.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into an EditText, a TextAndFieldView or a SettingItem. */
    private static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        // A TextAndFieldView wraps its own EditText; any other view that is not an EditText is
        // searched for a content_edit child. If neither applies, the cast below throws a
        // ClassCastException.
        if (v instanceof TextAndFieldView) v = ((TextAndFieldView) v).getEditText();
        else if (!(v instanceof EditText)) v = v.findViewById(R.id.content_edit);
        ((EditText) v).setText(text);
    }

    private static String text(Activity a, int id) {
        return texts(a.findViewById(id));
    }

    /** The screen the app started last, built as the system would. */
    private static <T extends Activity> ActivityController<T> follow(Class<T> cls) throws Exception {
        Intent next = nextStarted();
        // Fails if nothing was started or if the app started a different screen than expected,
        // before anything is built.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the app's own intent, so
        // its extras such as type reach the new screen unchanged.
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        settle();
        return c;
    }

    private static void resume(ActivityController<?> c) throws Exception {
        // Pausing and then resuming stands in for coming back from a child screen, so work the
        // screen does in onResume, such as reloading its list, runs again.
        c.pause().resume();
        settle();
    }

    /** Main screen with the Mine tab opened; returns the tab's view. */
    private static View mineTab() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.mine);
        // The tab is found by its fragment class rather than by a tag or index, so the Mine tab
        // must have been created by the click above.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.getView();
        }
        throw new AssertionError("no Mine tab");
    }

    private static PopupWindow popup() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Guards against reading a popup that was already dismissed or left over from an earlier
        // step.
        assertTrue(pop.isShowing());
        return pop;
    }

    private static void confirmPopup() throws Exception {
        // Presses the popup's confirm button with whatever choice is currently selected in it.
        click(popup().getContentView().findViewById(R.id.confirm));
    }

    /** Shows the pager's page and returns it. */
    private static View page(ViewPager pager, int index) throws Exception {
        // Passing false skips the smooth scroll, so after settling the pager's scroll offset
        // already sits on the wanted page.
        pager.setCurrentItem(index, false);
        settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager lays its pages side by side, so the shown page is the child whose left
            // edge equals the current scroll offset; other children are neighbouring pages kept
            // alive offscreen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + index);
    }

    /** Data rows of a list, without its header and footer views. */
    private static int rows(ListView list) {
        // For example, an adapter count of 4 with no header and one footer gives 3 data rows. A
        // list with no adapter yet counts as 0, so waits on rows can start before the list is
        // filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits for the list to hold the row, then has the list's adapter bind it. */
    private static View row(ListView list, int index) throws Exception {
        waitUntil(() -> rows(list) > index);
        // The index is shifted past the header views so that 0 means the first data row. Binding
        // through the adapter with no convertView gives a fresh row view even if the list has not
        // laid it out.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    private static View row(Activity a, int id, int index) throws Exception {
        return row((ListView) a.findViewById(id), index);
    }

    /** Keeps the reply: the data, or the failure message. */
    private static RequestCallBack into(Object[] r) {
        // Both callbacks write into the same slot: a success leaves the data object and a failure
        // leaves the message string. Callers tell them apart by type, as loginAs does with
        // instanceof User.
        return new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object data, boolean hasMore) {
                r[0] = data;
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType type, int code, String msg, boolean hasMore) {
                r[0] = msg;
            }
        };
    }

    /** The profile as the server now has it, fetched through the app. */
    private static UserProfile serverProfile() throws Exception {
        Object[] r = new Object[1];
        LocalUserManager.getInstance().requestUserProfile(into(r));
        waitUntil(() -> r[0] != null);
        // If the request fails, the slot holds the failure message and this cast throws a
        // ClassCastException, which fails the test.
        return (UserProfile) r[0];
    }

    /** Logs in as another user (registered first when asked) through LocalUserManager. */
    private static User loginAs(String phone, boolean register) throws Exception {
        LocalUserManager lum = LocalUserManager.getInstance();
        Object[] r = new Object[1], u = new Object[1], c = new Object[1];
        if (register) {
            // Registration needs a validation code, so the code is fetched first and its reply is
            // passed into registUser.
            lum.getValideCode(phone, into(c));
            waitUntil(() -> c[0] != null);
            lum.registUser(phone, PASSWORD, "", (String) c[0], into(r));
        }
        // The condition is true at once when not registering. Otherwise it waits for the
        // registration reply, so that login below does not race against the account being created.
        waitUntil(() -> !register || r[0] instanceof User);
        lum.requestLogin(phone, PASSWORD, into(u));
        waitUntil(() -> u[0] instanceof User);
        // The last argument is true here, unlike the false used in setReferrerFromMine, which runs
        // without auto-login.
        lum.saveLocalUser(RuntimeEnvironment.getApplication(), (User) u[0], true);
        // Fetches the new user's profile once before returning, so later steps run after the
        // profile request for this account has been answered.
        serverProfile();
        return (User) u[0];
    }

    @Test // J50
    public void mineTabShowsAccountAndOpensEachRow() throws Exception {
        login();
        View mine = mineTab();
        String t = texts(mine);
        // These are the account fields the test data holds for the default login, laid out one
        // view text per line.
        assertTrue(t, t.contains("小美\nID：13800000000\n余额：358.5\n积分：2000\n"));
        assertTrue(t, t.contains("我的消息\n2\n"));
        // rows and screens pair up by index: the k-th row must start the k-th screen.
        int[] rows = {R.id.my_orders, R.id.my_appoints, R.id.my_youhui, R.id.my_messages, R.id.my_collects,
                R.id.settings, R.id.my_recommander, R.id.profile_layout, R.id.jifen, R.id.yue};
        Class<?>[] screens = {AllOrderActivity.class, AppointOrderActivity.class, CouponActivity.class,
                MessageActivity.class, CollectionActivity.class, SettingActivity.class, SetValueNameActivity.class,
                ProfileActivity.class, JifenActivity.class, JifenActivity.class};
        for (int k = 0; k < rows.length; k++) {
            click(mine.findViewById(rows[k]));
            Intent next = nextStarted();
            assertEquals(screens[k].getName(), next.getComponent().getClassName());
            // Index 6 is the referrer row, which reuses SetValueNameActivity and must pass type 1
            // to select referrer mode.
            if (k == 6) assertEquals(1, next.getIntExtra("type", 0));
            // Rows 8 and 9 both open JifenActivity, and the type extra tells them apart: jifen
            // gives 8 - 8 = 0 for points and yue gives 9 - 8 = 1 for balance.
            if (k >= 8) assertEquals(k - 8, next.getIntExtra("type", -1));
        }
    }

    @Test // J51
    public void editAvatarNicknameAndSexThenMineShowsThem() throws Exception {
        loginAs("13700000000", true);
        ProfileActivity profile = start(ProfileActivity.class, null);
        // The gallery holds one picture; the picker hands back its content Uri.
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DISPLAY_NAME, "avatar.png");
        // Inserting a gallery row gives a content Uri. Its DATA column is then read to find the
        // file path that the row points to.
        Uri picked = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        File file;
        try (Cursor c = profile.getContentResolver().query(picked, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            file = new File(c.getString(0));
        }
        // Creates the file behind the gallery row so that the screen finds actual bytes when it
        // reads the picked image.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // a picture that is gone from the gallery is refused
        click(profile, R.id.head_image);
        // No gallery row with id 999 was inserted, so this Uri points at nothing and the screen
        // must refuse it with a toast.
        Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999);
        shadowOf(profile).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals("未找到图片", ShadowToast.getTextOfLatestToast());
        click(profile, R.id.head_image);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitToast("头像设置成功");

        // The account was just registered with an empty nickname, so the row shows its placeholder
        // prompt.
        assertTrue(text(profile, R.id.nick_name).contains("点击设置昵称"));
        click(profile, R.id.nick_name);
        SetValueNameActivity name = follow(SetValueNameActivity.class).get();
        type(name, R.id.content, "新昵称");
        click(name, R.id.right_btn);
        waitToast("昵称设置成功");
        assertTrue(name.isFinishing());

        // Confirming the popup without moving it keeps its initial choice; the checks below expect
        // that choice to be 男, stored as 1 on the server.
        click(profile, R.id.sex);
        confirmPopup();
        waitToast("性别修改成功");
        assertTrue(text(profile, R.id.sex).contains("男"));

        assertTrue(texts(mineTab()).contains("新昵称\nID：13700000000\n"));
        UserProfile p = serverProfile();
        // Each edit is checked again against the server copy, not only the local screen.
        assertEquals("/upload/u1.png", p.headerImg);
        assertEquals("新昵称", p.nickName);
        assertEquals(1, p.sex);
    }

    @Test // J52
    public void addThenEditAddress() throws Exception {
        login();
        ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class).setup();
        AddressListActivity list = c.get();
        // Waits until at least two addresses are listed, so the new address lands at index 2.
        row(list, R.id.listView, 1);
        click(list, R.id.right_btn);
        ModifyAddressActivity add = follow(ModifyAddressActivity.class).get();
        type(add, R.id.name, "李雅");
        type(add, R.id.contact_phone, "13912345678");
        click(add, R.id.select_area);
        confirmPopup();
        type(add, R.id.select_street, "东华门街道");
        type(add, R.id.detail_address, "王府井大街1号");
        // Toggling changes the form's switch; the check at the end of the test expects row 0 to
        // keep its default mark.
        click(add, R.id.toggle);
        click(add, R.id.confirm);
        waitToast("添加成功");
        assertTrue(add.isFinishing());
        resume(c);
        // The added row joins the province, city, district, street and detail into one line; the
        // shared prefix lets both the add and the edit be checked with only the house number
        // changing.
        String added = "联系人：李雅\n13912345678\n收货地址：北京市北京市东城区东华门街道王府井大街";
        assertTrue(texts(row(list, R.id.listView, 2)).startsWith(added + "1号\n"));

        // Editing changes only the field typed in; the others keep their stored values.
        click(row(list, R.id.listView, 2).findViewById(R.id.edit_address));
        ModifyAddressActivity edit = follow(ModifyAddressActivity.class).get();
        type(edit, R.id.detail_address, "王府井大街8号");
        click(edit, R.id.confirm);
        waitToast("修改成功");
        resume(c);
        // Polls because the reload started by resume may still hold the old detail text.
        waitUntil(() -> texts(row(list, R.id.listView, 2)).startsWith(added + "8号\n"));
        assertEquals(View.VISIBLE, row(list, R.id.listView, 0).findViewById(R.id.default_select).getVisibility());
    }

    @Test // J52
    public void swipeDeleteRefusesDefaultThenPickAddressForProfile() throws Exception {
        login();
        ProfileActivity profile = start(ProfileActivity.class, null);
        assertEquals("北京市朝阳区望京街道望京SOHO T1 1201\n", text(profile, R.id.address_content));
        click(profile, R.id.address_content);
        AddressListActivity list = follow(AddressListActivity.class).get();
        ListView lv = list.findViewById(R.id.listView);
        // A row's second child holds its swipe menu: 删除.
        click(((ViewGroup) ((ViewGroup) row(lv, 0)).getChildAt(1)).getChildAt(0));
        assertEquals("默认地址不能删除", ShadowToast.getTextOfLatestToast());
        click(((ViewGroup) ((ViewGroup) row(lv, 1)).getChildAt(1)).getChildAt(0));
        waitUntil(() -> rows(lv) == 1);
        // A newly built list screen loads its own copy of the addresses, so its single row shows
        // the deletion held beyond the first screen's local list.
        ListView fresh = Robolectric.buildActivity(AddressListActivity.class).setup().get().findViewById(R.id.listView);
        waitUntil(() -> rows(fresh) > 0);
        assertEquals(1, rows(fresh));

        // Tapping an address while the list was opened from the profile picks it. The screen
        // finishes with result code 1 and the chosen address under the key address.
        click(row(lv, 0).findViewById(R.id.detail_address));
        assertTrue(list.isFinishing());
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals(1, shadowOf(list).getResultIntent().<AddressModel>getParcelableExtra("address").recAddrId);
        // Hands the list's result back to the profile as the system would, so that the profile's
        // result handling sets the address text.
        shadowOf(profile).receiveResult(list.getIntent(), 1, shadowOf(list).getResultIntent());
        assertEquals("收货地址：北京市朝阳区望京街道望京SOHO T1 1201\n", text(profile, R.id.address_content));
    }

    @Test // J52 refusals
    public void addressFormRefusesMissingOrBadPhoneAndIncompleteAddress() throws Exception {
        login();
        ModifyAddressActivity add = start(ModifyAddressActivity.class, null);
        // The phone is checked before anything else: with all fields empty the first refusal names
        // the phone.
        says(add, R.id.confirm, "请输入手机号码");
        type(add, R.id.contact_phone, "12345678901");
        // The 11-digit number is refused by its format, not by its length.
        says(add, R.id.confirm, "请输入正确的手机号码");
        type(add, R.id.contact_phone, "13912345678");
        click(add, R.id.confirm);
        // With a well-formed phone but no name or area, the request still goes out and the
        // server's failure keeps the form open.
        waitToast("添加失败");
        assertFalse(add.isFinishing());
    }

    @Test // J53
    public void pointsHistoryAndGiftChangeBothUsers() throws Exception {
        login();
        click(mineTab().findViewById(R.id.jifen));
        ActivityController<JifenActivity> c = follow(JifenActivity.class);
        JifenActivity points = c.get();
        assertEquals("2000\n", text(points, R.id.jifen_count));
        assertEquals("注册赠送\n2024-12-15 12:00:00\n+500\n", texts(row(points, R.id.list, 0)));
        click(points, R.id.right_btn);
        JifenZengsongActivity gift = follow(JifenZengsongActivity.class).get();
        type(gift, R.id.telephone, "13900000000");
        type(gift, R.id.jifen, "300");
        click(gift, R.id.confirm);
        waitToast("赠送成功");
        resume(c);
        // The sender's count drops by exactly the gift: 2000 - 300 = 1700, shown after the screen
        // resumes.
        assertEquals("1700\n", text(points, R.id.jifen_count));
        JifenActivity again = start(JifenActivity.class, null);
        // The newest history entry is the transfer, named with the receiver's phone and a negative
        // amount; the time in the middle is matched by any text.
        assertTrue(texts(row(again, R.id.list, 0)).matches("积分转赠 13900000000\n.*\n-300\n"));
        assertEquals(1700, serverProfile().points);
        // Logging in as the receiver switches the manager's account, so this check comes last,
        // after the sender's server profile was read.
        assertEquals(800, loginAs("13900000000", false).points);
    }

    @Test // J53
    public void balanceHistoryFromMine() throws Exception {
        login();
        click(mineTab().findViewById(R.id.yue));
        JifenActivity balance = follow(JifenActivity.class).get();
        // The yue row opened JifenActivity with type 1, so the same screen shows the balance title
        // and 358.5 instead of points.
        assertTrue(texts(balance.getWindow().getDecorView()).startsWith("我的余额\n358.5\n当前可用余额\n"));
        assertEquals("消费\n2024-04-10 09:00:00\n-50\n", texts(row(balance, R.id.list, 0)));
        assertEquals(4, rows(balance.findViewById(R.id.list)));
    }

    @Test // J53 refusals
    public void giftRefusesBadInputUnknownPhoneAndTooManyPoints() throws Exception {
        login();
        JifenZengsongActivity gift = start(JifenZengsongActivity.class, null);
        // With both fields empty, the amount is checked first; a phone alone does not pass until a
        // number is typed.
        says(gift, R.id.confirm, "请输入正确的数字");
        type(gift, R.id.jifen, "10");
        says(gift, R.id.confirm, "请填写正确信息");
        type(gift, R.id.telephone, "13911112222");
        click(gift, R.id.confirm);
        // An unregistered phone passes the local checks and is refused only by the server's reply.
        waitToast("该手机号未注册");
        type(gift, R.id.telephone, "13900000000");
        type(gift, R.id.jifen, "5000");
        click(gift, R.id.confirm);
        waitToast("积分不足");
        // After the refused gifts, both the local profile and the server still hold the starting
        // 2000 points.
        assertEquals(2000, LocalUserManager.getInstance().getUserProfile().points);
        assertEquals(2000, serverProfile().points);
    }

    @Test // J54
    public void myCouponsByStatusAndPickOne() throws Exception {
        login();
        click(mineTab().findViewById(R.id.my_youhui));
        CouponActivity coupons = follow(CouponActivity.class).get();
        ViewPager pager = coupons.findViewById(R.id.viewPager);
        String[] expect = {"20.0\n满100.0可以使用", "10.0\n满50.0可以使用", "30.0\n满200.0可以使用"};
        int[] counts = {2, 1, 1};
        ListView[] lists = new ListView[3];
        for (int k = 0; k < 3; k++) {
            // Each pager page lists one coupon status, and the first row's value and minimum spend
            // identify which status that page holds.
            View page = page(pager, k);
            ListView list = lists[k] = page.findViewById(R.id.list);
            assertTrue(texts(row(list, 0)).contains(expect[k]));
            assertEquals(counts[k], rows(list));
            // Only the first page offers the button that leads to claimable coupons.
            assertEquals(k == 0 ? View.VISIBLE : View.GONE, page.findViewById(R.id.get_coupon).getVisibility());
        }
        // Tapping a row picks that coupon for the caller: result code 1 and the coupon under the
        // key data. Row 1 of the first page is coupon 102.
        click(row(lists[0], 1));
        assertTrue(coupons.isFinishing());
        assertEquals(1, shadowOf(coupons).getResultCode());
        assertEquals(102, shadowOf(coupons).getResultIntent().<CouponModel>getParcelableExtra("data").couponId);
    }

    @Test // J54
    public void couponsShowOnceWhenTheScreenComesBackBeforeTheirReply() throws Exception {
        login();
        ActivityController<CouponActivity> c = Robolectric.buildActivity(CouponActivity.class).setup();
        // Idling for a short fixed time lets the pages be created and send their first requests,
        // with the replies not yet handled.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the pages are made and ask for their coupons
        c.pause().resume(); // back before the replies: the shown page asks again
        ListView own = page(c.get().findViewById(R.id.viewPager), 0).findViewById(R.id.list);
        waitUntil(() -> rows(own) > 0);
        settle();
        // The page asked twice, but after both replies it must hold the 2 own coupons once each,
        // not 4.
        assertEquals(2, rows(own));
    }

    @Test // J55
    public void claimCouponThenItShowsAsOwn() throws Exception {
        login();
        ActivityController<CouponActivity> c = Robolectric.buildActivity(CouponActivity.class).setup();
        View first = page(c.get().findViewById(R.id.viewPager), 0);
        ListView own = first.findViewById(R.id.list);
        waitUntil(() -> rows(own) == 2);
        click(first.findViewById(R.id.get_coupon));
        ActivityController<GetCouponActivity> g = follow(GetCouponActivity.class);
        // The coupon screen passes -1 under the key data when it opens the claim screen.
        assertEquals(-1, g.getIntent().getIntExtra("data", 0));
        ViewGroup grid = g.get().findViewById(R.id.load_more_grid_view);
        waitUntil(() -> texts(grid).contains("15.0\n满80.0可以使用") && texts(grid).contains("25.0\n"));
        click(grid.getChildAt(0).findViewById(R.id.get_coupon_text));
        waitToast("领取成功");
        // The claimed 15.0 coupon leaves the claimable grid while the 25.0 one stays.
        waitUntil(() -> !texts(grid).contains("15.0\n") && texts(grid).contains("25.0\n"));
        resume(c);
        // Resuming the coupon screen reloads its own list, and the claimed coupon appears as the
        // third row.
        waitUntil(() -> rows(own) == 3);
        assertTrue(texts(row(own, 2)).contains("15.0\n满80.0可以使用"));
    }

    @Test // J54
    public void couponsShownAgainAfterSwipingAwayReloadOnResume() throws Exception {
        login();
        ActivityController<CouponActivity> c = Robolectric.buildActivity(CouponActivity.class).setup();
        ViewPager pager = c.get().findViewById(R.id.viewPager);
        // Showing the last page first moves page 0 outside the pager's default offscreen limit of
        // one page. Returning to it therefore gives a rebuilt page whose list must still reload on
        // resume.
        page(pager, 2);
        View first = page(pager, 0);
        ListView own = first.findViewById(R.id.list);
        waitUntil(() -> rows(own) == 2);
        click(first.findViewById(R.id.get_coupon));
        ViewGroup grid = follow(GetCouponActivity.class).get().findViewById(R.id.load_more_grid_view);
        waitUntil(() -> texts(grid).contains("15.0\n"));
        click(grid.getChildAt(0).findViewById(R.id.get_coupon_text));
        waitToast("领取成功");
        resume(c);
        waitUntil(() -> rows(own) == 3);
    }

    @Test // J55
    public void claimableCouponsAskForTheFailedPageAgainAndKeepNoRowWhenTheReloadFails() throws Exception {
        login();
        offline();
        // The first page load runs while offline, so the grid starts in its failed state.
        GetCouponActivity get = start(GetCouponActivity.class, new Intent().putExtra("data", -1));
        online();
        ViewGroup grid = get.findViewById(R.id.load_more_grid_view);
        // retry comes from the base class; the footer it returns later shows the failure text
        // checked below.
        TextView footer = (TextView) retry(grid);
        waitUntil(() -> texts(grid).contains("15.0\n满80.0可以使用") && texts(grid).contains("25.0\n"));
        // the claim goes through, the reload after it fails
        grid.getChildAt(0).findViewById(R.id.get_coupon_text).performClick();
        offline();
        waitUntil(() -> footer.getText().toString().startsWith("加载失败"));
        settle();
        // The failed reload leaves only the footer text, with no claimable row kept from before.
        assertEquals("加载失败，点击加载更多\n", texts(grid));
    }

    @Test // J56
    public void messagesAskForTheFailedPageAgainAndEndTheirPull() throws Exception {
        login();
        offline();
        MessageActivity messages = start(MessageActivity.class, null);
        online();
        ListView list = messages.findViewById(R.id.list);
        // The first load failed offline; retrying once back online must fetch the first page,
        // giving all 3 messages.
        retry(list);
        waitUntil(() -> rows(list) == 3);
        PtrFrameLayout ptr = messages.findViewById(R.id.load_more_list_view_ptr_frame);
        pullDown(ptr);
        // Pulling down reloads the first page, and the list must still hold 3 rows, not 6.
        waitUntil(() -> rows(list) == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of idle time is allowed for the pull-to-refresh header to end; a pull that
        // never finishes fails here.
        assertFalse(ptr.isRefreshing());
    }

    @Test // J56
    public void messagesShowContentAndAge() throws Exception {
        login();
        click(mineTab().findViewById(R.id.my_messages));
        MessageActivity messages = follow(MessageActivity.class).get();
        assertTrue(texts(row(messages, R.id.list, 0)).startsWith("您的订单202405010003已发货"));
        String t = texts(row(messages, R.id.list, 2));
        // The age is matched by pattern, so any whole number of years passes.
        assertTrue(t, t.matches("欢迎使用美业.*\n\\d+年前\n"));
        assertEquals(3, rows(messages.findViewById(R.id.list)));
        // The Mine tab showed 2 unread messages; opening the list must leave the server count at
        // 0.
        assertEquals(0, serverProfile().newsCnt);
    }

    @Test // J57
    public void favouritesByKind() throws Exception {
        login();
        click(mineTab().findViewById(R.id.my_collects));
        ViewPager pager = follow(CollectionActivity.class).get().findViewById(R.id.viewPager);
        // Each page's rows are joined with a trailing bar, so an extra or missing row changes the
        // whole string. Pages are shops, people and products in turn.
        String[] expect = {"悦容坊\n中关村店\n|美丽时光\n朝阳大悦城店\n|", "张芳\n|", "牛奶身体乳\n100ml\n￥ 328.00\n|"};
        for (int k = 0; k < 3; k++) {
            ListView list = page(pager, k).findViewById(R.id.list);
            waitUntil(() -> rows(list) > 0);
            String t = "";
            for (int i = 0; i < rows(list); i++) t += texts(row(list, i)) + "|";
            assertEquals(expect[k], t);
        }
    }

    @Test // J57
    public void favouritesLoadTheFirstPageWhenTheRetryIsTapped() throws Exception {
        login();
        offline();
        ViewPager pager = start(CollectionActivity.class, null).findViewById(R.id.viewPager);
        ListView list = page(pager, 0).findViewById(R.id.list);
        // The last adapter position is the load-more footer, which the list shows even when no
        // data row loaded.
        View retry = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        waitUntil(() -> texts(retry).contains("加载失败，点击加载更多"));
        online();
        click(retry);
        // One tap on the footer after going online must load the first page, whose first row is
        // the first shop.
        assertEquals("悦容坊\n中关村店\n", texts(row(list, 0)));
    }

    @Test // J58
    public void setReferrerFromMine() throws Exception {
        // logged in without auto-login and the profile not loaded: the row waits for it
        Object[] u = new Object[1];
        LocalUserManager.getInstance().requestLogin(PHONE, PASSWORD, into(u));
        waitUntil(() -> u[0] instanceof User);
        LocalUserManager.getInstance().saveLocalUser(RuntimeEnvironment.getApplication(), (User) u[0], false);
        offline();
        click(mineTab().findViewById(R.id.my_recommander));
        // Offline, the profile cannot arrive, and tapping the referrer row must start no screen.
        assertNull(nextStarted());
        online();
        login();
        click(mineTab().findViewById(R.id.my_recommander));
        SetValueNameActivity set = follow(SetValueNameActivity.class).get();
        type(set, R.id.content, "13900000000");
        click(set, R.id.right_btn);
        waitToast("推荐人设置成功");
        assertTrue(set.isFinishing());
        View row = mineTab().findViewById(R.id.my_recommander);
        assertTrue(texts(row).contains("13900000000"));
        click(row);
        // Once a referrer is set, the row shows it and tapping it again starts nothing, so the
        // referrer cannot be changed from here.
        assertNull(nextStarted());
        assertEquals("13900000000", serverProfile().referrer);
    }

    @Test // J51/J58 refusals
    public void nameAndReferrerRefusals() throws Exception {
        login();
        click(start(ProfileActivity.class, null), R.id.nick_name);
        // With this account, tapping the nickname row on the profile starts no screen.
        assertNull(nextStarted());
        // Started with no type extra, the screen works in nickname mode and refuses an empty
        // value.
        says(start(SetValueNameActivity.class, null), R.id.right_btn, "昵称不能为空");
        SetValueNameActivity ref = start(SetValueNameActivity.class, new Intent().putExtra("type", 1));
        type(ref, R.id.content, "1390000000");
        // A 10-digit number is refused by the format check before any request is sent.
        says(ref, R.id.right_btn, "请输入正确的手机号码");
        type(ref, R.id.content, PHONE);
        // The check against the logged-in phone runs locally, before the server is asked.
        says(ref, R.id.right_btn, "不能设置自己为推荐人");
        type(ref, R.id.content, "13911112222");
        click(ref, R.id.right_btn);
        waitToast("推荐人手机号未注册");
        assertFalse(ref.isFinishing());
        // None of the refused attempts stored a referrer, so the server still holds an empty one.
        assertEquals("", serverProfile().referrer);
    }

    @Test // J59
    public void sendFeedbackFromSettings() throws Exception {
        login();
        click(start(SettingActivity.class, null), R.id.feed_back);
        FeedBackActivity feed = follow(FeedBackActivity.class).get();
        // Content is checked before type: with both missing, the content refusal comes first.
        says(feed, R.id.confirm, "反馈内容不能为空");
        type(feed, R.id.feed_content, "希望增加夜间模式");
        says(feed, R.id.confirm, "请选择反馈类型");
        click(feed, R.id.feed_back_type);
        ((WheelView) popup().getContentView().findViewById(R.id.id_province)).setCurrentItem(2);
        confirmPopup();
        assertTrue(text(feed, R.id.feed_back_type).contains("界面意见"));
        type(feed, R.id.telephone, "13912345678");
        click(feed, R.id.confirm);
        waitToast("提交成功，谢谢您的反馈");
        assertTrue(feed.isFinishing());
    }

    @Test // J60
    public void updateCheckAboutAndHotline() throws Exception {
        login();
        SettingActivity setting = start(SettingActivity.class, null);
        click(setting, R.id.update_check);
        waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // An up-to-date version shows only the toast and no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        PackageInfo info = shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName());
        // Setting the installed versionCode to 0 puts it below the server's version, so the next
        // check offers an update dialog.
        info.versionCode = 0;
        click(setting, R.id.update_check);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("发现新版本1"));
        click(dialog.findViewById(R.id.ok));
        // Pressing ok on the dialog must queue exactly one request with the DownloadManager.
        assertEquals(1, shadowOf(setting.getSystemService(DownloadManager.class)).getRequestCount());
        // versionCode is set back to 1 because the about screen below shows it as v 1.
        info.versionCode = 1;

        click(setting, R.id.about_us);
        assertEquals("版本号： v 1\n", text(follow(AboutUsActivity.class).get(), R.id.version));

        click(setting, R.id.telephone);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The hotline row only fills in the dialer with the number; it does not place a call.
        assertEquals("tel:400-000-0000", dial.getData().toString());
    }
}
