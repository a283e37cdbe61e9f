/*
 * Robolectric tests that drive the account screens through their real views against the stub
 * server. Each test starts or follows activities, types into fields by id and clicks. It then runs
 * the main looper until a toast, a finishing screen or a started intent appears. Finally it checks
 * the LocalUser preferences, LocalUserManager, the JPush alias and the RongIM user. smsCode reads
 * the code the screen received from its validCode field by reflection, so no real SMS is needed.
 */
package com.velmevik.meiye;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.app.meiye.library.activity.ForgetPasswordActivity;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.model.User;
import com.app.meiye.library.view.TextAndFieldView;
import com.velmevik.meiye.activity.ChangePasswordActivity;
import com.velmevik.meiye.activity.LoginActivity;
import com.velmevik.meiye.activity.MainActivity;
import com.velmevik.meiye.activity.RegistActivity;
import com.velmevik.meiye.activity.SettingActivity;
import com.velmevik.meiye.activity.UserProtocalActivity;
import com.velmevik.meiye.activity.WelcomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Account jobs J02-J07: log in, auto-login, register, reset and change password, log out. */
public class AccountTest extends AppTestBase {

    /**
     * The preferences file where the app keeps the saved user and its autoLogin and psw keys; mode
     * 0 is MODE_PRIVATE.
     */
    private static SharedPreferences localUser() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LocalUser", 0);
    }

    private static void type(Activity a, int id, String text) {
        // A TextAndFieldView wraps its own EditText, so the text goes there; any other view must
        // be an EditText, or the cast throws.
        View v = a.findViewById(id);
        (v instanceof TextAndFieldView ? ((TextAndFieldView) v).getEditText() : (EditText) v).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so a missing handler
        // fails the test here instead of doing nothing.
        assertTrue(a.findViewById(id).performClick());
    }

    /** Builds the screen the app started last, checking it is the expected one. */
    private static <T extends Activity> T follow(Class<T> cls) throws Exception {
        // A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the polled intent must be kept
        // rather than fetched again.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // The recorded intent is replayed, so the new screen sees the same extras the app sent.
        T activity = Robolectric.buildActivity(cls, next[0]).setup().get();
        settle();
        return activity;
    }

    private static void waitToast(String text) throws Exception {
        // Only the latest toast is compared, so an older toast with the same text no longer counts
        // once another has shown.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code the server sent by SMS, as the screen received it. */
    private static String smsCode(Activity a) throws Exception {
        Field f = a.getClass().getDeclaredField("validCode");
        f.setAccessible(true);
        // The field stays null until the server's reply to send_message has been handled on the
        // main looper.
        waitUntil(() -> f.get(a) != null);
        return (String) f.get(a);
    }

    /** Logs in on the login screen; returns it once the main screen is started or the toast shows. */
    private static LoginActivity logIn(String phone, String password, boolean tick, String failure) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.user_account, phone);
        type(login, R.id.user_password, password);
        if (tick) click(login, R.id.check_view);
        click(login, R.id.login);
        if (failure != null) {
            waitToast(failure);
        } else {
            // Success means the login screen finishes and the next started intent is MainActivity;
            // reading that intent here consumes it.
            waitUntil(login::isFinishing);
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        return login;
    }

    @Test
    public void loginFromOrderTabSavesUserAndConnects() throws Exception {
        // The alias is reset before the flow, so the later check shows that this login set it.
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), "", null);
        MainActivity main = start(MainActivity.class, null);
        // Tapping the order tab with no user logged in starts the login screen.
        click(main, R.id.order);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.user_account, PHONE);
        type(login, R.id.user_password, PASSWORD);
        click(login, R.id.check_view);
        click(login, R.id.login);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        User user = LocalUserManager.getInstance().getLocalUser();
        assertTrue(localUser().getString("user", "").contains(PHONE));
        assertTrue(localUser().getBoolean("autoLogin", false));
        assertEquals(PASSWORD, localUser().getString("psw", ""));
        assertEquals(PHONE, JPushInterface.getAlias());
        // The IM connection completes asynchronously, so replies are settled before its user id is
        // compared with the imtoken.
        settle();
        assertEquals(user.imtoken, RongIM.getInstance().getRongIMClient().getCurrentUserId());
    }

    @Test
    public void wrongPasswordStaysAndUntickedLoginKeepsNoPassword() throws Exception {
        LoginActivity login = logIn(PHONE, "654321", false, "账号或密码错误");
        assertFalse(login.isFinishing());
        assertTrue(LocalUserManager.getInstance().needLogin());
        logIn(PHONE, PASSWORD, false, null);
        assertFalse(LocalUserManager.getInstance().needLogin());
        // The default of true means autoLogin must actually be stored as false, not merely absent.
        assertFalse(localUser().getBoolean("autoLogin", true));
        assertEquals("", localUser().getString("psw", ""));
    }

    /** The seed user logged in earlier with the tick; the process starts again. */
    private String relaunchWithSavedUser(String savedPassword) throws Exception {
        // Logs in through the API first, to get the token that the relaunch should replace.
        String token = login().token;
        LocalUserManager lum = LocalUserManager.getInstance();
        lum.firstStart();
        // commit writes synchronously, so the relaunched state reads the flag and password.
        localUser().edit().putBoolean("autoLogin", true).putString("psw", savedPassword).commit();
        // Clears the manager singleton and the activity list; shareInstance then rebuilds the
        // manager from the stored preferences, as at process start.
        forgetProcessState();
        LocalUserManager.shareInstance(RuntimeEnvironment.getApplication());
        // The welcome screen performs the auto-login with the saved phone and password.
        start(WelcomActivity.class, null);
        return token;
    }

    @Test
    public void autoLoginAtLaunchOpensMain() throws Exception {
        String oldToken = relaunchWithSavedUser(PASSWORD);
        follow(MainActivity.class);
        User user = LocalUserManager.getInstance().getLocalUser();
        // A fresh login issues a new token, so a different token shows the app really logged in
        // again.
        assertNotEquals(oldToken, user.token);
        assertEquals(user.imtoken, RongIM.getInstance().getRongIMClient().getCurrentUserId());
    }

    @Test
    public void autoLoginWithStalePasswordOpensLogin() throws Exception {
        relaunchWithSavedUser("654321");
        // The saved password is wrong, so the auto-login fails with the same toast as a manual
        // login and falls back to the login screen.
        waitToast("账号或密码错误");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerNewPhoneThenLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.right_btn);
        RegistActivity regist = follow(RegistActivity.class);
        click(regist, R.id.user_protocol);
        assertTrue(texts(follow(UserProtocalActivity.class).getWindow().getDecorView()).contains("用户协议"));
        type(regist, R.id.input_telephone, "13700000000");
        click(regist, R.id.send_message);
        // Types back the code the screen received, as a user would copy it from the SMS.
        type(regist, R.id.text_field, smsCode(regist));
        type(regist, R.id.input_password, "abc123");
        type(regist, R.id.confirm_password, "abc123");
        click(regist, R.id.regist);
        waitUntil(regist::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The new account must then work for a normal login.
        logIn("13700000000", "abc123", false, null);
    }

    @Test
    public void registerRefusesBadPhoneCodeMismatchAndTakenPhone() throws Exception {
        RegistActivity regist = start(RegistActivity.class, null);
        // Five digits fail the phone check before any request is sent, so the toast is there at
        // once.
        type(regist, R.id.input_telephone, "12345");
        click(regist, R.id.send_message);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.input_telephone, "13900000000");
        click(regist, R.id.send_message);
        String code = smsCode(regist);
        // Appending a digit guarantees a code that differs from the one received.
        type(regist, R.id.text_field, code + "9");
        type(regist, R.id.input_password, "abc123");
        type(regist, R.id.confirm_password, "abc123");
        click(regist, R.id.regist);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.text_field, code);
        type(regist, R.id.confirm_password, "abc124");
        click(regist, R.id.regist);
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.confirm_password, "abc123");
        click(regist, R.id.regist);
        // Every local check passes here, so only the server refuses; its reply comes later, which
        // is why waitToast is used.
        waitToast("该手机号已注册，请直接登录");
        assertFalse(regist.isFinishing());
    }

    @Test
    public void registerAfterTheCodeRequestFailedIsRefused() throws Exception {
        RegistActivity regist = start(RegistActivity.class, null);
        type(regist, R.id.input_telephone, "13700000000");
        // With BASE_URL on a closed port the code request fails, and the screen's failure path
        // shows the phone-number toast.
        offline();
        click(regist, R.id.send_message);
        waitToast("请输入正确的手机号码"); // the failure is shown on the main thread
        online();
        // No code was received, so whatever is typed here must be refused.
        type(regist, R.id.text_field, "123456");
        type(regist, R.id.input_password, "abc123");
        type(regist, R.id.confirm_password, "abc123");
        click(regist, R.id.regist);
        waitToast("验证码错误");
        assertFalse(regist.isFinishing());
    }

    @Test
    public void resetForgottenPasswordThenLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.forget_password);
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
        type(forget, R.id.input_telephone, PHONE);
        click(forget, R.id.send_message);
        // On this screen the code field is input_valid, unlike text_field on the registration
        // screen.
        type(forget, R.id.input_valid, smsCode(forget));
        type(forget, R.id.input_password, "654321");
        type(forget, R.id.confirm_password, "654321");
        click(forget, R.id.confirm);
        waitUntil(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // After the reset, the old password must fail and the new one must succeed.
        logIn(PHONE, PASSWORD, false, "账号或密码错误");
        logIn(PHONE, "654321", false, null);
    }

    @Test
    public void resetRefusesWrongCodeAndUnknownPhone() throws Exception {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, null);
        // A phone the reset is expected to refuse; a code is still received, so the failure only
        // comes at confirm.
        type(forget, R.id.input_telephone, "13600000000");
        click(forget, R.id.send_message);
        String code = smsCode(forget);
        type(forget, R.id.input_valid, code + "9");
        type(forget, R.id.input_password, "654321");
        type(forget, R.id.confirm_password, "654321");
        click(forget, R.id.confirm);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.input_valid, code);
        click(forget, R.id.confirm);
        waitToast("密码修改失败，请重试");
        assertFalse(forget.isFinishing());
        // the code was sent to another phone
        type(forget, R.id.input_telephone, PHONE);
        // Counting toasts detects a new toast even when its text equals the previous one.
        int shown = ShadowToast.shownToastCount();
        click(forget, R.id.confirm);
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("密码修改失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        // Logs in through the API so the change screen has a current user.
        login();
        SettingActivity setting = start(SettingActivity.class, null);
        click(setting, R.id.change_password);
        ChangePasswordActivity change = follow(ChangePasswordActivity.class);
        type(change, R.id.origin_password, PASSWORD);
        type(change, R.id.input_password, "abc123");
        type(change, R.id.input_password_again, "abc123");
        click(change, R.id.confirm);
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password is stored where auto-login reads it.
        assertEquals("abc123", localUser().getString("psw", ""));
        logIn(PHONE, "abc123", false, null);
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOldPassword() throws Exception {
        login();
        ChangePasswordActivity change = start(ChangePasswordActivity.class, null);
        type(change, R.id.origin_password, "654321");
        type(change, R.id.input_password, "abc123");
        type(change, R.id.input_password_again, "abc124");
        click(change, R.id.confirm);
        // The mismatch is caught locally, so the toast is already there without waiting.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.input_password_again, "abc123");
        click(change, R.id.confirm);
        waitToast("原密码错误");
        assertFalse(change.isFinishing());
        // The refused change leaves no password stored.
        assertEquals("", localUser().getString("psw", ""));
    }

    @Test
    public void logoutClearsUserAndRelaunches() throws Exception {
        login();
        // Set here so the test can see logout clear it.
        localUser().edit().putBoolean("autoLogin", true).commit();
        // A second open screen under settings checks that logout finishes every tracked activity,
        // not only the current one.
        WelcomActivity welcome = start(WelcomActivity.class, null);
        SettingActivity setting = start(SettingActivity.class, null);
        click(setting, R.id.logout);
        assertTrue(LocalUserManager.getInstance().needLogin());
        assertEquals("", localUser().getString("user", "x"));
        assertFalse(localUser().getBoolean("autoLogin", true));
        assertTrue(welcome.isFinishing() && setting.isFinishing());
        Intent next = nextStarted();
        assertEquals(WelcomActivity.class.getName(), next.getComponent().getClassName());
        // The relaunch clears the task, so back cannot return to the logged-out screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
